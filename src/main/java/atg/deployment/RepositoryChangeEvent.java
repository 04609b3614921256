package atg.deployment;

import java.io.Serializable;
import java.util.Map;

/**
 * Tells of one repository item that a deployment added, updated or deleted, with the options of
 * that deployment; data collectors log it.
 */
public class RepositoryChangeEvent implements Serializable {

  private String mAction;
  private final String mRepositoryName;
  private final String mItemDescriptorName;
  private final String mRepositoryId;
  private final Map mDeploymentOptions;

  /**
   * Create an event for the given action on the item.
   */
  public RepositoryChangeEvent(String pAction, String pRepositoryName, String pItemDescriptorName,
                               String pRepositoryId, Map pDeploymentOptions) {
    mAction = pAction;
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mDeploymentOptions = pDeploymentOptions;
  }

  /** The action done on the item. */
  public String getAction() { return mAction; }

  /** Change the action, as a collector does when it maps actions to its own. */
  public void setAction(String pAction) { mAction = pAction; }

  /** The name of the repository of the item. */
  public String getRepositoryName() { return mRepositoryName; }

  /** The item descriptor name of the item. */
  public String getItemDescriptorName() { return mItemDescriptorName; }

  /** The repository id of the item. */
  public String getRepositoryId() { return mRepositoryId; }

  /** The options of the deployment, or null. */
  public Map getDeploymentOptions() { return mDeploymentOptions; }
}
