package atg.deployment.repository;

import atg.deployment.DeploymentData;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.Marker;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items of one deployment data item: items of a source repository to add, update or delete
 * in a destination repository.
 */
public class RepositoryDeploymentData
  implements DeploymentData, Cloneable
{
  /** One item of the deployment. */
  public static class RepositoryMarker
    implements Marker
  {
    String mItemDescriptorName;
    String mItemId;
    int mAction;
    String mForwardSourceDevelopmentLineID;
    String mRollbackSourceDevelopmentLineID;
    long mIndex;
    RepositoryItem mRepositoryItem;

    public RepositoryMarker(String pItemDescriptorName, String pItemId, int pAction,
                            String pForward, String pRollback)
    {
      mItemDescriptorName = pItemDescriptorName;
      mItemId = pItemId;
      mAction = pAction;
      mForwardSourceDevelopmentLineID = pForward;
      mRollbackSourceDevelopmentLineID = pRollback;
    }

    public String getItemDescriptorName() { return mItemDescriptorName; }
    public String getItemId() { return mItemId; }
    public int getAction() { return mAction; }
    public String getForwardSourceDevelopmentLineID() { return mForwardSourceDevelopmentLineID; }
    public String getRollbackSourceDevelopmentLineID() { return mRollbackSourceDevelopmentLineID; }
    public long getIndex() { return mIndex; }
    public void setIndex(long pIndex) { mIndex = pIndex; }
    public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

    static final String[] ACTIONS = { ADD_STR, UPDATE_STR, DELETE_STR };

    /**
     * Writes the item's descriptor name, id, action and development lines into the marker item.
     */
    public void persist(MutableRepository pRepository, RepositoryItem pItem)
      throws RepositoryException
    {
      MutableRepositoryItem item = (MutableRepositoryItem) pItem;
      item.setPropertyValue("itemDescriptorName", mItemDescriptorName);
      item.setPropertyValue("itemId", mItemId);
      item.setPropertyValue("action", ACTIONS[mAction]);
      item.setPropertyValue("forwardSourceDevelopmentLineID", mForwardSourceDevelopmentLineID);
      item.setPropertyValue("rollbackSourceDevelopmentLineID", mRollbackSourceDevelopmentLineID);
      pRepository.updateItem(item);
      mRepositoryItem = pItem;
    }
  }

  Repository mSourceRepository;
  MutableRepository mDestinationRepository;
  List<RepositoryMarker> mMarkers = new ArrayList<RepositoryMarker>();
  RepositoryItem mRepositoryItem;

  /**
   * Creates the deployment data of items deployed from pSourceRepository to
   * pDestinationRepository.
   */
  public RepositoryDeploymentData(Repository pSourceRepository,
                                  MutableRepository pDestinationRepository)
  {
    mSourceRepository = pSourceRepository;
    mDestinationRepository = pDestinationRepository;
  }

  public Repository getSourceRepository() { return mSourceRepository; }
  public MutableRepository getDestinationRepository() { return mDestinationRepository; }

  RepositoryMarker add(String pItemDescriptorName, String pItemId, int pAction,
                       String pForward, String pRollback)
  {
    RepositoryMarker m = new RepositoryMarker(pItemDescriptorName, pItemId, pAction, pForward, pRollback);
    m.setIndex(mMarkers.size());
    mMarkers.add(m);
    return m;
  }

  /** Adds an item that the destination does not have yet. */
  public void addNewItem(String pItemDescriptorName, String pItemId, String pForward, String pRollback)
  {
    add(pItemDescriptorName, pItemId, Marker.ADD_INT, pForward, pRollback);
  }

  /** Adds an item whose destination copy is updated. */
  public void addItemForUpdate(String pItemDescriptorName, String pItemId, String pForward, String pRollback)
  {
    add(pItemDescriptorName, pItemId, Marker.UPDATE_INT, pForward, pRollback);
  }

  /** Adds an item that is removed from the destination. */
  public void addItemForDelete(String pItemDescriptorName, String pItemId, String pForward, String pRollback)
  {
    add(pItemDescriptorName, pItemId, Marker.DELETE_INT, pForward, pRollback);
  }

  //---------------------------------------
  // DeploymentData
  //---------------------------------------

  public void persist(MutableRepository pRepository, MutableRepositoryItem pDataHolder)
    throws DistributedDeploymentException
  {
    pDataHolder.setPropertyValue("type", "Repository");
    pDataHolder.setPropertyValue("source", absoluteName(mSourceRepository));
    pDataHolder.setPropertyValue("destination", absoluteName(mDestinationRepository));
    try {
      pRepository.updateItem(pDataHolder);
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    mRepositoryItem = pDataHolder;
  }

  static String absoluteName(Repository pRepository)
  {
    return pRepository instanceof GenericService ? ((GenericService) pRepository).getAbsoluteName() : null;
  }

  public RepositoryItem getRepositoryItem()
  {
    return mRepositoryItem;
  }

  public Collection getNextSetOfMarkers(int pCurrentPosition, int pNumberOfMarkers)
  {
    int from = Math.min(Math.max(0, pCurrentPosition), mMarkers.size());
    int to = Math.min(mMarkers.size(), from + Math.max(0, pNumberOfMarkers));
    return new ArrayList<RepositoryMarker>(mMarkers.subList(from, to));
  }

  public int getMarkerCount()
  {
    return mMarkers.size();
  }

  public Object clone()
  {
    RepositoryDeploymentData copy = new RepositoryDeploymentData(mSourceRepository, mDestinationRepository);
    for (RepositoryMarker m : mMarkers)
      copy.add(m.mItemDescriptorName, m.mItemId, m.mAction, m.mForwardSourceDevelopmentLineID,
               m.mRollbackSourceDevelopmentLineID);
    copy.mRepositoryItem = mRepositoryItem;
    return copy;
  }

  /**
   * Turns the items into their rollback: the rollback development line becomes the source, added
   * items are deleted and deleted items added.
   */
  public void convertToRollbackData()
  {
    for (RepositoryMarker m : mMarkers) {
      String forward = m.mForwardSourceDevelopmentLineID;
      m.mForwardSourceDevelopmentLineID = m.mRollbackSourceDevelopmentLineID;
      m.mRollbackSourceDevelopmentLineID = forward;
      if (m.mAction == Marker.ADD_INT)
        m.mAction = Marker.DELETE_INT;
      else if (m.mAction == Marker.DELETE_INT)
        m.mAction = Marker.ADD_INT;
    }
  }
}
