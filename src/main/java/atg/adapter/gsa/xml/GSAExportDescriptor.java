package atg.adapter.gsa.xml;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryException;

/**
 * One item type to export (export-items, or the order in which the repository writes its
 * item types), ordered by TemplateParser.sortExportList after the types it refers to.
 */
public class GSAExportDescriptor {

  /** The repository. */
  protected GSARepository mRepository;

  /** The item descriptor name. */
  protected String mItemDescriptorName;

  /** Creates the export descriptor of the named item type of the repository. */
  public GSAExportDescriptor(GSARepository pRepository, String pItemDescriptorName) {
    mRepository = pRepository;
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Returns the item descriptor, or null if the repository has none of that name. */
  public GSAItemDescriptor getItemDescriptor() {
    try {
      return (GSAItemDescriptor) mRepository.getItemDescriptor(mItemDescriptorName);
    }
    catch (RepositoryException exc) {
      return null;
    }
  }

  /** Returns the item descriptor name. */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  public String toString() {
    return mItemDescriptorName;
  }
}
