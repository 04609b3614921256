package atg.service.resourcepool;

/**
 * A resource checked out of a pool, with the tag it was checked out under.
 */
public class ResourceObject {

  Object mResource;
  String mCheckoutTag;
  long mCheckoutTime;

  /**
   * @param pResource the pooled resource
   */
  public ResourceObject(Object pResource) {
    mResource = pResource;
  }

  /** @return the pooled resource */
  public Object getResource() { return mResource; }

  /** @return the tag of the current check-out, or null */
  public String getCheckoutTag() { return mCheckoutTag; }

  /** @return when the resource was last checked out, in ms */
  public long getCheckoutTime() { return mCheckoutTime; }

  void checkedOut(String pTag) {
    mCheckoutTag = pTag;
    mCheckoutTime = System.currentTimeMillis();
  }
}
