package atg.deployment;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The markers of one deployment data item and what repository and file deployment data share:
 * their order, persisting, paging, copying and turning into their rollback.
 */
public abstract class MarkerDeploymentData<M extends MarkerDeploymentData.DataMarker>
  implements DeploymentData, Cloneable
{
  /** One marker: its action and development lines; subclasses add what it deploys. */
  public abstract static class DataMarker
    implements Marker, Cloneable
  {
    int mAction;
    String mForwardSourceDevelopmentLineID;
    String mRollbackSourceDevelopmentLineID;
    long mIndex;
    RepositoryItem mRepositoryItem;

    protected DataMarker(int pAction, String pForward, String pRollback)
    {
      mAction = pAction;
      mForwardSourceDevelopmentLineID = pForward;
      mRollbackSourceDevelopmentLineID = pRollback;
    }

    public int getAction() { return mAction; }
    public String getForwardSourceDevelopmentLineID() { return mForwardSourceDevelopmentLineID; }
    public String getRollbackSourceDevelopmentLineID() { return mRollbackSourceDevelopmentLineID; }
    public long getIndex() { return mIndex; }
    public void setIndex(long pIndex) { mIndex = pIndex; }
    public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

    static final String[] ACTIONS = { ADD_STR, UPDATE_STR, DELETE_STR };

    /** Writes what this marker deploys into the marker item. */
    protected abstract void persistTarget(MutableRepositoryItem pItem);

    /**
     * Writes what the marker deploys, its action and development lines into the marker item.
     */
    public void persist(MutableRepository pRepository, RepositoryItem pItem)
      throws RepositoryException
    {
      MutableRepositoryItem item = (MutableRepositoryItem) pItem;
      persistTarget(item);
      item.setPropertyValue("action", ACTIONS[mAction]);
      item.setPropertyValue("forwardSourceDevelopmentLineID", mForwardSourceDevelopmentLineID);
      item.setPropertyValue("rollbackSourceDevelopmentLineID", mRollbackSourceDevelopmentLineID);
      pRepository.updateItem(item);
      mRepositoryItem = pItem;
    }

    /** A copy of this marker that is not yet persisted. */
    DataMarker copy()
    {
      try {
        DataMarker copy = (DataMarker) super.clone();
        copy.mRepositoryItem = null;
        return copy;
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  List<M> mMarkers = new ArrayList<M>();
  RepositoryItem mRepositoryItem;

  /** Appends the marker at the next index. */
  protected M addMarker(M pMarker)
  {
    pMarker.setIndex(mMarkers.size());
    mMarkers.add(pMarker);
    return pMarker;
  }

  /** Writes the type, source and destination of this data into its data holder. */
  protected abstract void persistEnds(MutableRepositoryItem pDataHolder);

  //---------------------------------------
  // DeploymentData
  //---------------------------------------

  public void persist(MutableRepository pRepository, MutableRepositoryItem pDataHolder)
    throws DistributedDeploymentException
  {
    persistEnds(pDataHolder);
    try {
      pRepository.updateItem(pDataHolder);
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    mRepositoryItem = pDataHolder;
  }

  public RepositoryItem getRepositoryItem()
  {
    return mRepositoryItem;
  }

  public Collection getNextSetOfMarkers(int pCurrentPosition, int pNumberOfMarkers)
  {
    int from = Math.min(Math.max(0, pCurrentPosition), mMarkers.size());
    int to = Math.min(mMarkers.size(), from + Math.max(0, pNumberOfMarkers));
    return new ArrayList<M>(mMarkers.subList(from, to));
  }

  public int getMarkerCount()
  {
    return mMarkers.size();
  }

  /** A copy with copies of the markers, not yet persisted, and the same data holder. */
  public Object clone()
  {
    try {
      MarkerDeploymentData<M> copy = (MarkerDeploymentData<M>) super.clone();
      copy.mMarkers = new ArrayList<M>();
      for (M m : mMarkers)
        copy.addMarker((M) m.copy());
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Turns the markers into their rollback: the rollback development line becomes the source,
   * additions become deletions and deletions additions.
   */
  public void convertToRollbackData()
  {
    for (M m : mMarkers) {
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
