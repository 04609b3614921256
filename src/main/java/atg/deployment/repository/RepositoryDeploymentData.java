package atg.deployment.repository;

import atg.deployment.Marker;
import atg.deployment.MarkerDeploymentData;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;

/**
 * The items of one deployment data item: items of a source repository to add, update or delete
 * in a destination repository.
 */
public class RepositoryDeploymentData
  extends MarkerDeploymentData<RepositoryDeploymentData.RepositoryMarker>
{
  /** One item of the deployment. */
  public static class RepositoryMarker
    extends MarkerDeploymentData.DataMarker
  {
    String mItemDescriptorName;
    String mItemId;

    public RepositoryMarker(String pItemDescriptorName, String pItemId, int pAction,
                            String pForward, String pRollback)
    {
      super(pAction, pForward, pRollback);
      mItemDescriptorName = pItemDescriptorName;
      mItemId = pItemId;
    }

    public String getItemDescriptorName() { return mItemDescriptorName; }
    public String getItemId() { return mItemId; }

    /** Writes the item's descriptor name and id into the marker item. */
    protected void persistTarget(MutableRepositoryItem pItem)
    {
      pItem.setPropertyValue("itemDescriptorName", mItemDescriptorName);
      pItem.setPropertyValue("itemId", mItemId);
    }
  }

  Repository mSourceRepository;
  MutableRepository mDestinationRepository;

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
    return addMarker(new RepositoryMarker(pItemDescriptorName, pItemId, pAction, pForward, pRollback));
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

  protected void persistEnds(MutableRepositoryItem pDataHolder)
  {
    pDataHolder.setPropertyValue("type", "Repository");
    pDataHolder.setPropertyValue("source", absoluteName(mSourceRepository));
    pDataHolder.setPropertyValue("destination", absoluteName(mDestinationRepository));
  }

  static String absoluteName(Repository pRepository)
  {
    return pRepository instanceof GenericService ? ((GenericService) pRepository).getAbsoluteName() : null;
  }
}
