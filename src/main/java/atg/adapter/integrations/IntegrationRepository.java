package atg.adapter.integrations;

import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.HashMap;
import java.util.Map;

/**
 * A repository of items kept in sync with an external system. The items live in its local
 * repository, which reads, queries and writes go to; the item descriptors name the property
 * that holds each item's id in the external system (externalIdProperties: item descriptor
 * name to property name).
 */
public class IntegrationRepository extends RepositoryImpl implements MutableRepository
{
  MutableRepository mLocalRepository;
  Map<String, String> mExternalIdProperties = new HashMap<String, String>();
  IntegrationRepositoryTools mIntegrationRepositoryTools = new IntegrationRepositoryTools();

  /** Sets the repository that holds the items. */
  public void setLocalRepository(MutableRepository pLocalRepository) { mLocalRepository = pLocalRepository; }
  public MutableRepository getLocalRepository() { return mLocalRepository; }

  /** Returns the repository that holds the items. */
  public MutableRepository getLocalMutableRepository() { return mLocalRepository; }

  /** Sets the external id property of each item descriptor. */
  public void setExternalIdProperties(Map<String, String> pProps) { mExternalIdProperties = pProps; }
  public Map<String, String> getExternalIdProperties() { return mExternalIdProperties; }

  /** Sets the tools told of external id changes. */
  public void setIntegrationRepositoryTools(IntegrationRepositoryTools pTools) { mIntegrationRepositoryTools = pTools; }
  public IntegrationRepositoryTools getIntegrationRepositoryTools() { return mIntegrationRepositoryTools; }

  /** Builds an item descriptor for each item descriptor of the local repository. */
  public void doStartService() throws ServiceException {
    if (mLocalRepository == null)
      throw new ServiceException("No localRepository for " + getAbsoluteName());
    try {
      for (String name : mLocalRepository.getItemDescriptorNames())
        addItemDescriptor(new IntegrationRepositoryItemDescriptor
          (this, mLocalRepository.getItemDescriptor(name), mExternalIdProperties.get(name)));
    }
    catch (RepositoryException e) {
      throw new ServiceException(e);
    }
  }

  public String getDefaultViewName() { return mLocalRepository.getDefaultViewName(); }
  public String[] getViewNames() { return mLocalRepository.getViewNames(); }

  /** Returns the local repository's view: queries run on the local items. */
  public RepositoryView getView(String pName) throws RepositoryException {
    return mLocalRepository.getView(pName);
  }

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return mLocalRepository.getItem(pId);
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return mLocalRepository.getItem(pId, pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return mLocalRepository.createItem(pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    return mLocalRepository.createItem(pId, pDescriptorName);
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    return mLocalRepository.addItem(pItem);
  }

  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    return mLocalRepository.getItemForUpdate(pId);
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return mLocalRepository.getItemForUpdate(pId, pDescriptorName);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    return mLocalRepository.getItemsForUpdate(pIds);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException {
    return mLocalRepository.getItemsForUpdate(pIds, pDescriptorName);
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    mLocalRepository.updateItem(pItem);
  }

  public void removeItem(String pId) throws RepositoryException {
    mLocalRepository.removeItem(pId);
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    mLocalRepository.removeItem(pId, pDescriptorName);
  }
}
