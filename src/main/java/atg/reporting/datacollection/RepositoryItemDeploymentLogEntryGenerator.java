package atg.reporting.datacollection;

import atg.deployment.RepositoryChangeEvent;
import atg.service.datacollection.DataCollector;
import atg.service.datacollection.GenericDataListenerService;

import java.util.Map;

/**
 * Generates events for repository item changes during a deployment event
 * <p>
 */

public class RepositoryItemDeploymentLogEntryGenerator
  extends GenericDataListenerService
  implements DataCollector
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/RepositoryItemDeploymentLogEntryGenerator.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Members

  /**
   * Add action type 
   * @see atg.deployment.RepositoryChangeEvent
   */
  public static final String Add = "Add";
  /**
   * These values are written back into the event's action before it is forwarded.
   */
  public static final String INSERT = "Insert";
  public static final String UPDATE = "Update";

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------------
  // property: Enabled

  boolean mEnabled;

  /** Set enabled
   */
  public void setEnabled (boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /** Get Enabled
   * @return - boolean indicates whether component is enabled
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  @Override
  public void addDataItem(Object pDataItem) {

    // While disabled, items are dropped silently.
    if (! isEnabled ()) {
      return;
    }

    // We only handle RepositoryChangeEvents
    if (pDataItem instanceof RepositoryChangeEvent) {      
      RepositoryChangeEvent event = (RepositoryChangeEvent)pDataItem;
      
      String action = event.getAction();             
      Map deploymentOptions = event.getDeploymentOptions();

      // is this a full deployment
      boolean fullDeployment = false;
      // DeploymentOptions may be null
      if (deploymentOptions != null) {
        // Only the presence of the key matters. Any non-null value, even Boolean.FALSE, marks a
        // full deployment.
        Object fullDep = deploymentOptions.get("Full Deployment");
        if (fullDep != null) {
          fullDeployment = true;
        }
      }

      // A full deployment turns every action into UPDATE, including Add. Otherwise only Add
      // becomes INSERT, and other actions pass unchanged.
      if (fullDeployment) {
        // set the event type to UPDATE for this event
        event.setAction(UPDATE);
      }
      else if (Add.equals(action)) {
        // set the event type to INSERT for this event
        event.setAction(INSERT);        
      }

      // The incoming event itself is changed and forwarded, so any other holder of it sees the new
      // action.
      sendDataItem(event);
    }
    else {
      // Items of any other type are logged and not forwarded.
      if (isLoggingError ())
        logError ("dataItem: " + pDataItem + " is not a RepositoryChangeEvent object");
      return;
    }
  }
      
  /**
   * Nothing to flush.
   */
  @Override
  public void flush() {
  }  

}
