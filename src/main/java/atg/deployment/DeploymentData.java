package atg.deployment;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.util.Collection;

//------------------------------------------------------------------------------
/**
 * This interface helps ensure that persisted data can be correctly reloaded at
 * a later time, for example, in the event of life-cycle operations such as a reboot.
 * An object that can persist into a repository will implement this interface so
 * that when it is reloaded, the object knows what data was persisted in offline
 * mode.  A class that implements this interface will have the concept of online
 * and offline data which is synchronized when persist is called.
 */
//------------------------------------------------------------------------------
public interface DeploymentData
{
  /**
   * Class version string
   */
  String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentData.java#3 $$Change: 1174377 $";

    //----------------------------------------
    /**
     * Writes the data from the object into the repository using the given
     * repository item.
     */
  void persist(MutableRepository pRepository, MutableRepositoryItem pDataHolder)
       throws DistributedDeploymentException;

    //----------------------------------------

    /**
     * returns the repository item used to represent this data object in the repository.
     */
  RepositoryItem getRepositoryItem();

    //----------------------------------------
    /**
     * returns the next set of marker for this object.
     */
  Collection getNextSetOfMarkers(int pCurrentPosition, int pNumberOfMarkers);

    //----------------------------------------
    /**
     * returns the number of markers contained in this object.
     */
  int getMarkerCount();

    //----------------------------------------
    /**
     * returns a clone of this deployment data.
     */
  Object clone();

    //----------------------------------------
    /**
     * takes all the current targets and writes them as rollback targets.
     */
  void convertToRollbackData();

}
