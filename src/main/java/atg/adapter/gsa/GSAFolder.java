package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transaction;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepositoryFolder;

/**
 * An item of a folder item descriptor (a ContentRepositoryFolder): a content item without
 * content whose children are the folders and content items whose folder property names it.
 */
public class GSAFolder extends GSAContentItem implements ContentRepositoryFolder {

  static final long serialVersionUID = 1L;

  /**
   * @param pItemDescriptor the item descriptor
   * @param pId the raw id
   * @param pTransient true if the item is not stored yet
   * @param pTransaction the transaction the item is created in, or null
   */
  public GSAFolder(GSAItemDescriptor pItemDescriptor, GSAId pId, boolean pTransient, Transaction pTransaction) {
    super(pItemDescriptor, pId, pTransient, pTransaction);
  }

  /** @return the id of the folder, as its children's folder property holds it */
  public String getFolderId() {
    return getRepositoryId();
  }

  /** @return the paths of the folders in this folder */
  public String[] getChildFolderPaths() {
    List<String> paths = new ArrayList<String>();
    GSAItemDescriptor fid = getGSAItemDescriptor().getGSARepository().getFolderItemDescriptor();
    if (fid != null)
      addChildPaths(fid, paths);
    return paths.toArray(new String[paths.size()]);
  }

  /** @return the paths of the content items in this folder */
  public String[] getChildContentPaths() {
    List<String> paths = new ArrayList<String>();
    GSARepository repository = getGSAItemDescriptor().getGSARepository();
    String[] names = repository.getItemDescriptorNames();
    for (int i = 0; names != null && i < names.length; i++) {
      try {
        RepositoryItemDescriptor d = repository.getItemDescriptor(names[i]);
        if (d instanceof GSAItemDescriptor && ((GSAItemDescriptor) d).isContent()
            && !((GSAItemDescriptor) d).isFolder())
          addChildPaths((GSAItemDescriptor) d, paths);
      }
      catch (RepositoryException exc) {
        throw new IllegalStateException(exc.toString(), exc);
      }
    }
    return paths.toArray(new String[paths.size()]);
  }

  /** Adds the paths of the items of the descriptor whose folder is this one. */
  void addChildPaths(GSAItemDescriptor pDescriptor, List<String> pPaths) {
    if (pDescriptor.getFolderIdProperty() == null)
      return;
    try {
      RepositoryView view = pDescriptor.getRepositoryView();
      QueryBuilder qb = view.getQueryBuilder();
      Object value = (pDescriptor.getFolderIdProperty().getPropertyItemDescriptor() != null) ? this : (Object) getInternalId();
      Query q = qb.createComparisonQuery(qb.createPropertyQueryExpression(pDescriptor.getFolderIdProperty().getName()),
                                         qb.createConstantQueryExpression(value), QueryBuilder.EQUALS);
      RepositoryItem[] items = view.executeQuery(q);
      for (int i = 0; items != null && i < items.length; i++) {
        if (items[i] instanceof GSAContentItem && items[i] != this)
          pPaths.add(((GSAContentItem) items[i]).getItemPath());
      }
    }
    catch (RepositoryException exc) {
      throw new IllegalStateException(exc.toString(), exc);
    }
  }

  /** @return null: a folder has no content */
  public java.io.InputStream getContentByKey(Object pKey) {
    return null;
  }

  /** @return 0: a folder has no content */
  public long getContentLength(Object pKey) {
    return 0;
  }
}
