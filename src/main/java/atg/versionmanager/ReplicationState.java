package atg.versionmanager;

/**
 * The states a replication passes through, as kept by ReplicationStatus.
 */
public enum ReplicationState {
  /** The replication is running. */
  RUNNING,
  /** The replication stopped on an error. */
  FAILED,
  /** The replication was canceled. */
  CANCELED
}
