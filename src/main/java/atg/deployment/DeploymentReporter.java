package atg.deployment;

import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//--------------------------------------------------------------------------------------------------
/**
 * This class is used to derive information about the deployments held on the deployment server.
 */
//--------------------------------------------------------------------------------------------------
public class DeploymentReporter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentReporter.java#3 $$Change: 1174377 $";


  //----------------------------------------
  /**
   * Constructor
   */
  public DeploymentReporter(DeploymentManager pManager)
  {
    // The failure helper is created first so the constructor can hand it the manager's deployment
    // repository once the manager is stored.
    mFailureInfo = new FailureInfo();

    mManager = pManager;

    // This takes the repository from the manager passed to the constructor; getFailures depends on
    // it being set here.
    mFailureInfo.setDeploymentRepository(mManager.getDeploymentRepository());
  }

  //-----------------------------------
  // get the items that have been committed
  //-----------------------------------
  public Object[] getCommittedItems(String pId)
    throws DistributedDeploymentException
  {
    return Deployment.getMarkers(pId, getManager(), new String[]{Marker.COMMITTED}, false, null);
  }

  //--------------------------------------------------------------------------------------------------
  /**
   * Returns the deployment data objects holding the items that have been modified so far
   * for this deployment.
   */
  public DeploymentData[] getModifiedItems(String pId)
    throws DistributedDeploymentException
  {
    DeploymentManager manager = this.getManager();

    if (manager.isLoggingDebug() && manager.isLoggingThreadDebug())
      manager.logDebug("DeploymentReporter: getting modified items for id " + pId);

    try
    {
      /*
      * We first load the Deployment Data objects. These contain the source/destination
      * information. Once they are loaded, we loop through the markers and add the items
      * to these objects. Finally we combine these objects into one group of deployment
      * data objects.
      */
      List deploymentDatas = new ArrayList();
      RepositoryItem[] dd = Deployment.getDeploymentDataItems(pId, manager);

      // A null result from getDeploymentDataItems skips the loop, so the method returns an empty
      // array, never null.
      for (int i = 0; dd != null && i < dd.length; i++)
      {
        if (manager.isLoggingDebug() && manager.isLoggingThreadDebug())
          manager.logDebug("DeploymentReporter: getModifiedItems() checking DeploymentData " + dd[i]);

        int fileCounter = 0;
        int repItemCounter = 0;
        // The data item's id limits both marker queries below to markers of this deployment data
        // only.
        String id = (String) dd[i].getPropertyValue("id");
        String type = (String) dd[i].getPropertyValue("type");
        RepositoryDeploymentData rd = null;
        FileDeploymentData fd = null;
        // 1 = repository deployment data, 0 = file deployment data, -1 = unknown type
        int isRepository = -1;

        // A type other than "Repository" or "File" leaves isRepository at -1. Its markers are
        // still fetched but none are added, and no deployment data is appended for it.
        if ("Repository".equals(type))
        {
          isRepository = 1;

          String source = (String) dd[i].getPropertyValue("source");
          String destination = (String) dd[i].getPropertyValue("destination");
          // Source and destination hold Nucleus component names. The casts fail if the resolved
          // component is not a Repository or a MutableRepository.
          Repository sourceRepository = (Repository) Nucleus.getGlobalNucleus().resolveName(source);
          MutableRepository destinationRepository = (MutableRepository) Nucleus.getGlobalNucleus().resolveName(destination);

          rd = new RepositoryDeploymentData(sourceRepository, destinationRepository);
          deploymentDatas.add(rd);
        }
        else if ("File".equals(type))
        {
          isRepository = 0;

          String vfsName = (String) dd[i].getPropertyValue("source");

          // Both a missing source name and an unresolvable VFS stop the whole report, not just
          // this deployment data.
          if (vfsName == null)
            throw new DistributedDeploymentException("null VFS for file deployment data");

          VirtualFileSystem vfs = (VirtualFileSystem) Nucleus.getGlobalNucleus().resolveName(vfsName);

          if (vfs == null)
            throw new DistributedDeploymentException("null VFS for file deployment data");

          fd = new FileDeploymentData(
                    vfs,
                    new FileDeploymentDestination((String) dd[i].getPropertyValue("destinationServer")),
                    (String) dd[i].getPropertyValue("destination"));

          deploymentDatas.add(fd);
        }

        // ADD and UPDATE items are taken from the pending markers, while
        // DELETE items are only taken if they are also among the committed
        // and failure markers.

        // first, Get all of the pending items
        RepositoryItem[] items = Deployment.getMarkers(pId, getManager(), new String[]{Marker.PENDING}, true, id);

        // Then get all of the committed and failure items
        RepositoryItem[] committedAndFailures = Deployment.getMarkers(pId, getManager(), new String[]{Marker.COMMITTED, Marker.FAILURE}, false, id);
        List committedAndFailuresList = new ArrayList();

        // With no committed or failure markers the list stays empty, so no delete marker of this
        // deployment data is reported.
        if (committedAndFailures != null)
          committedAndFailuresList = Arrays.asList(committedAndFailures);

        for (int j = 0; items != null && j < items.length; j++)
        {
          String action = (String) items[j].getPropertyValue("action");
          String forwardSrcDevline = (String) items[j].getPropertyValue("forwardSourceDevelopmentLineID");
          String rollbackSrcDevline = (String) items[j].getPropertyValue("rollbackSourceDevelopmentLineID");

          // If we have a repository item, inject the info directly
          if (isRepository == 1)
          {
            String itemDes = (String) items[j].getPropertyValue("itemDescriptorName");
            String itemId = (String) items[j].getPropertyValue("itemId");

            if (Marker.ADD_STR.equals(action))
            {
              rd.addNewItem(itemDes, itemId, forwardSrcDevline, rollbackSrcDevline);
              repItemCounter++;
            }
            else if (Marker.UPDATE_STR.equals(action))
            {
              rd.addItemForUpdate(itemDes, itemId, forwardSrcDevline, rollbackSrcDevline);
              repItemCounter++;
            }
            else if (Marker.DELETE_STR.equals(action))
            {
              // only interested in the removed items that have been committed
              if (committedAndFailuresList.contains(items[j]))
              {
                rd.addItemForDelete(itemDes, itemId, forwardSrcDevline, rollbackSrcDevline);
                repItemCounter++;
              }
            }
          }
          else if (isRepository == 0)
          {
            String status = (String) items[j].getPropertyValue("status");

            // If we have a file item, inject the info directly
            if (Marker.ADD_STR.equals(action) && !Marker.INITIATED.equals(status))
            {
              fd.addNewFileByFileString((String) items[j].getPropertyValue("filePath"), forwardSrcDevline, rollbackSrcDevline);
              fileCounter++;
            }
            else if (Marker.UPDATE_STR.equals(action) && !Marker.INITIATED.equals(status))
            {
              fd.addFileForUpdateByFileString((String) items[j].getPropertyValue("filePath"), forwardSrcDevline, rollbackSrcDevline);
              fileCounter++;
            }
            else if (Marker.DELETE_STR.equals(action))
            {
              // again, only want the remove markers that have been committed
              if (committedAndFailuresList.contains(items[j]))
              {
                fd.addFileForDeleteByFileString((String) items[j].getPropertyValue("filePath"), forwardSrcDevline, rollbackSrcDevline);
                fileCounter++;
              }
            }
          }
        }

        if (manager.isLoggingDebug() && manager.isLoggingThreadDebug())
          manager.logDebug("DeploymentReporter: getModifiedItems() added " + repItemCounter + " repository items " +
                           "and " + fileCounter + " file items for deployment data " + dd[i]);
      }

      // Entries follow the order of the deployment data items, one per Repository or File item.
      return (DeploymentData[]) (deploymentDatas.toArray(new DeploymentData[0]));
    }
    catch (RepositoryException e)
    {
      // Repository errors are wrapped so callers see only DistributedDeploymentException.
      throw new DistributedDeploymentException(e);
    }
  }

  //-----------------------------------
  // get the number of items that have been committed
  //-----------------------------------
  public int getCommittedCount(String pDeploymentId)
    throws DistributedDeploymentException
  {
    return Deployment.getMarkerCount(pDeploymentId, getManager(), new String[]{Marker.COMMITTED});
  }

  //-----------------------------------
  // get the number of items that were touched
  //-----------------------------------
  public int getModifiedCount(String pDeploymentId)
    throws DistributedDeploymentException
  {
    // get all of the adds and updates
    int addedUpdatedModified = Deployment.getMarkerCount(
       pDeploymentId,
       getManager(),
       new String[]{Marker.INITIATED, Marker.ADD_UPDATE_COMMITTED, Marker.REFERENCES_COMMITTED, Marker.COMMITTED, Marker.FAILURE},
       new String[]{Marker.ADD_STR, Marker.UPDATE_STR});

    // only interested in the removed items that have been committed
    int deletedModified = Deployment.getMarkerCount(
       pDeploymentId,
       getManager(),
       new String[]{Marker.COMMITTED, Marker.FAILURE},
       new String[]{Marker.DELETE_STR});

    // Adds and updates count in any listed status except Pending, while deletes count only once
    // committed or failed. For example, 3 such adds or updates plus 1 committed delete gives 4.
    return addedUpdatedModified + deletedModified;
  }

  //-----------------------------------
  // get the number of items that failed
  //-----------------------------------
  public int getFailedCount(String pDeploymentId) throws DistributedDeploymentException
  {
    return Deployment.getMarkerCount(pDeploymentId, getManager(), new String[]{Marker.FAILURE});
  }

  //-----------------------------------
  // get the failures array
  //-----------------------------------
  public DeploymentFailure[] getFailures(String pDeploymentId) throws DistributedDeploymentException
  {
    return mFailureInfo.getFailures(pDeploymentId);
  }


  // ========================================
  // property: Manager

  DeploymentManager mManager = null;

  /**
   * Gets property Manager
   **/
  public DeploymentManager getManager()
  {
    return mManager;
  }

  public void setManager(DeploymentManager pManager)
  {
    // This does not change the repository held by mFailureInfo, which still comes from the manager
    // given to the constructor.
    mManager = pManager;
  }



  // type members
  private FailureInfo mFailureInfo = null;

} // end of class
