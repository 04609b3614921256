package atg.adapter.gsa.sqlimport;

/**
 * The state of an import: running until it completes, fails or is canceled.
 */
public enum ImportState {
  /** The import is under way */
  RUNNING,
  /** The import finished without errors */
  COMPLETE,
  /** The import stopped on an error */
  FAILED,
  /** The import was canceled */
  CANCELED
}
