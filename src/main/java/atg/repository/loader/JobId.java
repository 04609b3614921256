package atg.repository.loader;

/**
 * Identifies a loader job: the string handed out by the loader manager and read back by
 * remote clients (RLClient).
 */
public class JobId implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private final String mId;

  /**
   * Creates the id.
   * @param pId the id string (not null)
   */
  public JobId(String pId) {
    if (pId == null)
      throw new IllegalArgumentException("null job id");
    mId = pId;
  }

  /** Returns the id as a string. */
  public String idString() { return mId; }

  @Override
  public boolean equals(Object pOther) {
    return (pOther instanceof JobId) && mId.equals(((JobId) pOther).mId);
  }

  @Override
  public int hashCode() { return mId.hashCode(); }

  @Override
  public String toString() { return mId; }
}
