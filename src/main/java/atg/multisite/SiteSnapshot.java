package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>Class used to wrap item data snapshots taken from a site context.</p>
 */

public class SiteSnapshot implements Site {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteSnapshot.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------
  // property: SnapshotItem
  private SnapshotItem mSnapshotItem;

  //-------------------------------------
  // property: SiteDisplayNamePropertyName
  private String mSiteDisplayNamePropertyName;

  //-------------------------------------
  /**
   * Constructor.
   * @param pSnapshotItem    the item snapshot data.
   * @param pDisplayNamePropertyName The qualified property name from where
   * the display name is derived.
   * @exception RepositoryException if an error occurs.
   */
  public SiteSnapshot (SnapshotItem pSnapshotItem,
                        String pDisplayNamePropertyName) throws RepositoryException {
    // Both values are kept as given and may be null. Every accessor below answers null, true or an
    // empty list instead of failing when the snapshot item is missing.
    mSnapshotItem = pSnapshotItem;
    mSiteDisplayNamePropertyName = pDisplayNamePropertyName;
  } // Constructor

  //-------------------------------------
  /**
   * Retrieves the identifier of the site.
   * @return The identifier value.
   */
  @Override
  public String getId () {
    // The site id is the snapshot item's repository id, so both are null together.
    return getRepositoryId();
  } // getId

  //-------------------------------------
  /**
   * Retrieves the identifier of the site.
   * @return The identifier value.
   */
  @Override
  public String getRepositoryId () {
    if (mSnapshotItem==null) return null;

    return mSnapshotItem.getRepositoryId();
  } // getRepositoryId

  //-------------------------------------
  /**
   * Obtains the site display name from the snapshot item.
   * @return The site display name from the snapshot item.
   */

  @Override
  public String getItemDisplayName(){
    if ((mSnapshotItem==null)||(mSiteDisplayNamePropertyName==null)) return null;
    // The property value is cast to String. A non-String value under this property name throws
    // ClassCastException.
    return (String)mSnapshotItem.getPropertyValue(mSiteDisplayNamePropertyName);
  } // getItemDisplayName

  //-------------------------------------
  /**
   * Retrieves a property value from the snapshot item.
   * @param pPropertyName The qualified property name from where the
   * value is retrieved.
   * @return The property value.
   */

  @Override
  public Object getPropertyValue(String pPropertyName){
    if ((mSnapshotItem==null)||(pPropertyName==null)) return null;
    return mSnapshotItem.getPropertyValue(pPropertyName);
  } // getPropertyValue

  //-------------------------------------
  /**
   * Retrieves the exported repository/snapshot.
   * @return The exported repository.
   */

  @Override
  public Repository getRepository(){
    if (mSnapshotItem==null) return null;
    return mSnapshotItem.getRepository();
  } // getRepository

  //-------------------------------------
  /**
   * Obtains the site repository item descriptor.
   * @return The item descriptor for the site repository item.
   * @exception RepositoryException if an error occurs.
   */
  @Override
  public RepositoryItemDescriptor getItemDescriptor ()
    throws RepositoryException {
    if (mSnapshotItem==null) return null;
    return mSnapshotItem.getItemDescriptor();
  } // getItemDescriptor

  //-------------------------------------
  /**
   * Method that indicates whether the object is transient, or actually came from
   * a repository.
   *
   * @return True if it is a transient item, or if there is no snapshot item.
   */
  @Override
  public boolean isTransient(){
    // With no snapshot item there is no repository data behind the site, so it counts as
    // transient.
    if (mSnapshotItem == null)
      return true;

    return mSnapshotItem.isTransient();
  } // isTransient

  //-------------------------------------
  /**
   * Method that returns the site group id's that this site is a part of.
   * @return The collection of site group ids that this site is part of.
   * @exception RepositoryException if an error occurs.
   */
  @Override
  public Collection<String> getContextMemberships() throws RepositoryException{
    // Returns an empty list rather than null so callers can iterate without a check. This list
    // cannot be modified.
    if (mSnapshotItem==null) {
      return Collections.emptyList();
    }

    return mSnapshotItem.getContextMemberships();
  } // getContextMemberships

} // class SiteSnapshot
