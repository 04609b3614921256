package atg.multisite;

/**
 * Told when a deployment has changed the site repository, so that it can drop what it keeps
 * of the old sites.
 */
public interface MultisiteSnapshotDeploymentHandler {

  /** Handles the change made by the given deployment. */
  public void handleMultisiteChangeEvent(String pDeploymentId);
}
