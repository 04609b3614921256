package atg.repository;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.logging.LogListener;
import atg.repository.groups.GroupProperties;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.repository.nucleus.RepositorySetup;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 *
  * Abstract implementation of the <code>Repository</code> service.
  * This class provides property and view management.
*/

@SuppressWarnings("rawtypes")
public abstract class RepositoryImpl extends GenericService
  implements Repository, DisplayableRepository, ProxyableRepository
{

  //---------------------------------------------------------------------------
  // STATIC
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryImpl.java#4 $$Change: 1179550 $";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  // repository name (from the configuration file)
  String mRepositoryName;

  /**
   * Set RepositoryName.
   */
  public void setRepositoryName (String pRepositoryName)
  {
    mRepositoryName = pRepositoryName;
  }
  
  /**
   * Get RepositoryName. Falls back to the component name if none is set.
   */

  public String getRepositoryName() {
    // Returns the component name while no name is configured, and setting null again brings that
    // fallback back.
    if(mRepositoryName == null) {
      return getName();
    }
    return mRepositoryName;
  }

  /**
   * Get RepositoryDisplayName. This value is based on properties
   * RepositoryDisplayNameResource and ComponentResourceBundleName values.
   * If there is no value provided by them, repository name will be returned.
   *
   *
   */

  public String getRepositoryDisplayName()
  {
    // A display name from the bundle needs both the bundle name and the resource key. If either is
    // null, the repository name is used instead.
    if ((mComponentResourceBundleName != null) &&
        (mRepositoryDisplayNameResource != null))
      {
        try {
          // The bundle is looked up on every call using the current user's locale, so the display
          // name can differ from one request to the next.
          ResourceBundle b = ResourceUtils.getBundle(mComponentResourceBundleName,
                                            ServletUtil.getUserLocale());
          return ResourceUtils.getMsgResource(mRepositoryDisplayNameResource,
                                            mComponentResourceBundleName,
                                            b);
        } catch (MissingResourceException exc) {
          // A missing bundle or key falls back to the repository name instead of reaching the
          // caller.
          return getRepositoryName();
        }
      }
    else
      {
        return getRepositoryName();
      }
  }

  String mRepositoryDisplayNameResource;

  /**
   * The property mRepositoryDisplayNameResource contains a resource name,
   * which will be used as a resource key for the repository name
   *
   *@beaninfo
   *   description: Resource name.
   */

  public void setRepositoryDisplayNameResource(String pRepositoryDisplayNameResource)
  {
    mRepositoryDisplayNameResource = pRepositoryDisplayNameResource;
  }

  public String getRepositoryDisplayNameResource() {
    return mRepositoryDisplayNameResource;
  }

  String mComponentResourceBundleName;

  /**
   * The property ComponentResourceBundleName contains the name of
   * the bundle where the component(repository) name resource is located.
   *
   *@beaninfo
   *   description: Component Resource Bundle Name.
   */
  public void setComponentResourceBundleName(String pComponentResourceBundleName)
  {
    mComponentResourceBundleName = pComponentResourceBundleName;
  }
  
  /**
   * Get Component Resource Bundle Name.
   *
   *
   */
  
  public String getComponentResourceBundleName() {
    return mComponentResourceBundleName;
  }

  private boolean mDisableRepositoryGroupsCache;
  
  public void setDisableRepositoryGroupsCache ( boolean pDisableRepositoryGroupsCache ) {
    mDisableRepositoryGroupsCache = pDisableRepositoryGroupsCache;
  }

  public boolean isDisableRepositoryGroupsCache () {
    return mDisableRepositoryGroupsCache;
  }
  
  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  //-------------------------------------
  // RepositoryItem management

  public abstract RepositoryItem getItem(String pId)
    throws RepositoryException;

  /**
   * This one array is returned by every call that finds nothing. A zero-length array has no
   * elements to change, so a single instance serves all callers.
   */
  static final RepositoryItem [] EMPTY_ITEM_ARRAY = new RepositoryItem[0];

  /**
   * Returns all existing items in the repository with the specified ids.
   * Null ids are not allowed in the
   * list. Duplicated ids will be found twice.
   *
   * @param pIds List of repository ids to find in the repository
   * @return List of items found in the repository
   * @exception RepositoryException if there has been an error
   * in the repository
   */

  public RepositoryItem[] getItems(String[] pIds)
    throws RepositoryException 
  {
    // A null array is rejected with an exception, while an empty array yields the shared empty
    // result.
    if (pIds == null) {
      throw new RepositoryException (ResourceUtils.getMsgResource("nullIds","atg.repository.RepositoryResources",null));
    }
    // -- Collect the existing objects
    ArrayList items = null;
    for (int i = 0; i < pIds.length; ++i) {
      // Ids for which getItem returns null are dropped, so positions in the result do not line up
      // with pIds. For example, ids {a, b, c} with b absent give a two-element array.
      RepositoryItem item = getItem(pIds[i]);
      if (item != null) {
        // The list is created only on the first hit and is sized to pIds.length, which is the most
        // it can hold.
        if (items == null) {
          items = new ArrayList(pIds.length);
        }
        items.add(item);
      }
    }
    // When nothing is found, the shared empty array is returned and never null.
    if (items == null) {
      return EMPTY_ITEM_ARRAY;
    }
    // -- return array of the found objects
    RepositoryItem[] itemsArray = new RepositoryItem[items.size()];
    itemsArray = (RepositoryItem[]) items.toArray(itemsArray);
    return itemsArray;
  }

  /**
   * Returns all existing items in the specified descriptor in the repository
   * with the specified ids. Null ids are not allowed in the
   * list. Duplicated ids will be found twice
   *
   * @param pIds List of repository ids to find in the repository
   * @param pDescriptorName The descriptor to find the ids in
   * @return List of items found in the repository
   * @exception RepositoryException if there has been an error
   * in the repository
   */

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName )
    throws RepositoryException 
  {
    if (pIds == null) {
      throw new RepositoryException (ResourceUtils.getMsgResource("nullIds","atg.repository.RepositoryResources",null));
    }
    // -- Collect the existing objects
    ArrayList items = null;
    for (int i = 0; i < pIds.length; ++i) {
      // This follows the same rules as getItems(String[]), except that each id is looked up within
      // pDescriptorName.
      RepositoryItem item = getItem(pIds[i], pDescriptorName);
      if (item != null) {
        if (items == null) {
          items = new ArrayList(pIds.length);
        }
        items.add(item);
      }
    }
    if (items == null) {
      return EMPTY_ITEM_ARRAY;
    }
    // -- return array of the found objects
    RepositoryItem[] itemsArray = new RepositoryItem[items.size()];
    itemsArray = (RepositoryItem[]) items.toArray(itemsArray);
    return itemsArray;
  }


  //-------------------------------------
  // view management

  String mDefaultViewName;

  /*
   *@beaninfo
   *   description: The default view name
   */
  public void setDefaultViewName(String pDefaultViewName) {
    mDefaultViewName = pDefaultViewName;
  }
  
  public String getDefaultViewName() {
    // -- provide a default view if necessary
    if (mDefaultViewName == null && mViewNames.length > 0) {
      // With no default configured, the first view added serves as the default. Removing that view
      // moves the default to the next one, and with no views the result is null.
      return mViewNames[0];
    }
    return mDefaultViewName;
  }

  // list of all view names
  String[] mViewNames = new String[0];
  
  // list of all view classes - parallels view names
  RepositoryView[] mViews = new RepositoryView[0];

  // table of all views
  Map mViewTable = new HashMap();

  
  /**
   * Returns a list of view names managed by the repository.
   *
   * @return the list of view names
   */
  public String[] getViewNames() {
    // This returns the internal array, not a copy. addView and removeView swap in a new array
    // instead of editing this one.
    return mViewNames;
  }
  
  /**
   * Returns the RepositoryView instance for the named view.
   *
   * @param pName the name of the view
   * @return the RepositoryView instance for the named view
   * @exception RepositoryException if there has been an error in the repository
   */
  public RepositoryView getView(String pName) throws RepositoryException
  {
    // An unknown name yields null, not an exception.
    return (RepositoryView)mViewTable.get(pName);
  }

  /**
   * Returns the RepositoryView instance for the descriptor.
   *
   * @param pDesc the item descriptor
   * @return the RepositoryView instance for the named view
   * @exception RepositoryException if there has been an error in the repository
   */
  public RepositoryView getView(RepositoryItemDescriptor pDesc) throws RepositoryException
  {
    // The view is found by the descriptor's name, so it must have been added under that same name.
    return getView(pDesc.getItemDescriptorName());
  }

  public void addView(RepositoryView pView) {
    // Writers serialize on mViewTable, which guards the map and both arrays. mViewNames[i] must
    // always name mViews[i].
    synchronized (mViewTable) {
      mViewTable.put(pView.getViewName(), pView);
      // -- add name and view to view lists
      String[] tn = new String[mViewNames.length + 1];
      // Both arrays are rebuilt one longer, and the loop leaves i at the old length, so the new
      // view is appended. For example, with 2 views it lands at index 2 of a 3-element array.
      RepositoryView[] tv = new RepositoryView[mViewNames.length + 1];
      int i;
      for (i = 0; i < mViewNames.length; i++) {
        tn[i] = mViewNames[i];
        tv[i] = mViews[i];
      }
      tn[i] = pView.getViewName();
      tv[i] = pView;
      // Both fields are replaced together so the names and views stay parallel.
      mViewNames = tn;
      mViews = tv;
    }
  }

  public void removeView(RepositoryView pView) {
    synchronized (mViewTable) {
      String name = pView.getViewName();
      // The map entry is removed first, so it goes even when the arrays are empty or hold no
      // matching name.
      mViewTable.remove(name);
      // no views left
      if(mViews.length == 0 || mViewNames.length == 0) {
        return;
      }

      // The arrays are allocated before the search and discarded if no name matches.
      String [] tn = new String[mViews.length-1];
      RepositoryView[] ti = new RepositoryView[mViews.length-1];
      
      // find the matching index
      int index = -1;
      for(int i=0; i<mViewNames.length; i++) {
        // Only the first entry with this name is removed.
        if(name.equals(mViewNames[i])) {
          index = i;
          break;
        }
      }
      // no match, do nothing
      if(index < 0) {
        return;
      }
      // remove the entry from the definition array
      System.arraycopy (mViewNames, 0, tn, 0, index);
      // The tail is shifted down over the removed slot. For example, with length 4 and index 1,
      // element 0 is copied first, then elements 2 and 3 move into slots 1 and 2.
      System.arraycopy (mViewNames, index+1, tn, index, mViewNames.length-index-1);
      System.arraycopy (mViews, 0, ti, 0, index);
      System.arraycopy (mViews, index+1, ti, index, mViews.length-index-1);
      // reference the new definition set
      mViewNames = tn;
      // The names were swapped on the line above, and the views here, keeping the two arrays
      // parallel.
      mViews = ti;
    }
  }



  //-------------------------------------
  // item descriptor management

  // list of all item names
  String[] mItemDescriptorNames = new String[0];

  // list of all item descriptors
  RepositoryItemDescriptor[] mItemDescriptors = new
  RepositoryItemDescriptor[0];

  // table of all item descriptors
  Map mItemDescriptorTable = new HashMap();


  /**
   * Return an array of strings containing the names of the Item Descriptors
   * in this repository.
   *
   * @return an array of descriptor names
   */
  public String[] getItemDescriptorNames ()
  {
    // This returns the internal array, not a copy. Additions and removals swap in a new array.
    return mItemDescriptorNames;
  }

  /**
   * Gets a named RepositoryItemDescriptor from a Repository.
   *
   * @param pName -- the name of the RepositoryItemDescriptor
   * @returns the named RepositoryItemDescriptor
   *
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName)
    throws RepositoryException
  {
    // An unknown name yields null, not an exception.
    return (RepositoryItemDescriptor)mItemDescriptorTable.get(pName);
  }

  /**
   * Gets the descriptor in this repository which has the same name as the
   * item descriptor argument.
   *
   * @param pDesc -- a currently active RepositoryItemDescriptor
   * @returns a RepositoryItemDescriptor
   *
   */
  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pDesc)
    throws RepositoryException
  {
   return getItemDescriptor(pDesc.getItemDescriptorName());
  }

  public void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    // Writers serialize on mItemDescriptorTable, which guards the map and both arrays.
    // mItemDescriptorNames[i] must always name mItemDescriptors[i].
    synchronized (mItemDescriptorTable) {
      mItemDescriptorTable.put(pItemDescriptor.getItemDescriptorName(),
                               pItemDescriptor);

      // -- add name and descriptor to descriptor lists
      String[] tn = new String[mItemDescriptors.length + 1];
      // Both arrays are sized from mItemDescriptors.length, which relies on the two arrays always
      // having the same length.
      RepositoryItemDescriptor[] ti = new RepositoryItemDescriptor[mItemDescriptors.length + 1];
      int i;
      for (i = 0; i < mItemDescriptors.length; i++) {
        tn[i] = mItemDescriptorNames[i];
        ti[i] = mItemDescriptors[i];
      }
      // The loop leaves i at the old length, so the new descriptor is appended after the existing
      // ones.
      tn[i] = pItemDescriptor.getItemDescriptorName();
      ti[i] = pItemDescriptor;
      mItemDescriptorNames = tn;
      mItemDescriptors = ti;
    }
  }

  public void removeItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    synchronized (mItemDescriptorTable) {
      String name = pItemDescriptor.getItemDescriptorName();
      // The map entry is removed first, so it goes even when the arrays are empty or hold no
      // matching name.
      mItemDescriptorTable.remove(name);

      // no itemDescriptors left
      if(mItemDescriptors.length == 0 || mItemDescriptorNames.length == 0) {
        return;
      }

      String [] tn = new String[mItemDescriptors.length-1];
      RepositoryItemDescriptor[] ti = new RepositoryItemDescriptor[mItemDescriptors.length-1];
      
      // find the matching index
      int index = -1;
      // Only the first entry with this name is removed. When nothing matches, the arrays built
      // above are discarded.
      for(int i=0; i<mItemDescriptorNames.length; i++) {
        if(name.equals(mItemDescriptorNames[i])) {
          index = i;
          break;
        }
      }
      // no match, do nothing
      if(index < 0) {
        return;
      }
      // remove the entry from the definition array
      System.arraycopy (mItemDescriptorNames, 0, tn, 0, index);
      // The tail is shifted down over the removed slot in both arrays at the same index, keeping
      // them parallel.
      System.arraycopy (mItemDescriptorNames, index+1, tn, index, mItemDescriptorNames.length-index-1);
      System.arraycopy (mItemDescriptors, 0, ti, 0, index);
      System.arraycopy (mItemDescriptors, index+1, ti, index, mItemDescriptors.length-index-1);
      // reference the new definition set
      mItemDescriptorNames = tn;
      mItemDescriptors = ti;
    }
  }

  RepositoryGroupContainer mGroupContainer;

  GroupProperties mGroupProperties;

  /**
   * Get method for the repository's group container.
   *
   * @beaninfo
   *   description: The group container of the repository.
   */
  public RepositoryGroupContainer getGroupContainer() {
    return mGroupContainer;
  }

  /**
   * Set method for the repository's group container. Also refreshes the
   * cached group properties from the container.
   *
   * @beaninfo
   *   description: The group container of the repository.
   */
  public void setGroupContainer(RepositoryGroupContainer pGroupContainer) {
    mGroupContainer = pGroupContainer;
    // Group properties are looked up under the exposed repository's name. setExposedRepository
    // must therefore be called before this setter for a proxy's name to be used.
    String strRepositoryName = ( getExposedRepository ()==null ) ? getRepositoryName () : getExposedRepository().getRepositoryName ();
    // A null container clears the cached group properties.
    mGroupProperties = ( pGroupContainer == null ) ? null : pGroupContainer.getGroupProperties(strRepositoryName);
  }

  /**
   * This defaults to this instance, so name lookups use this repository until a proxy is set.
   */
  Repository mExposedRepository = this;
  /**
   * Get method for the repository proxy held by the user of the repository impl
   *
   * @beaninfo
   *   description: The repository proxy
   */
  public Repository getExposedRepository() {
    return mExposedRepository;
  }

  /**
   * Set method for the repository proxy held by the user of the repository impl.
   *
   * @beaninfo
   *   description: The repository proxy instance for this repository impl.
   */
  public void setExposedRepository(Repository pExposedRepository) {
    mExposedRepository = pExposedRepository;
  }

  TransactionManager mTransactionManager;

  /**
   * Set method for the repository's transaction manager.
   *
   * @beaninfo
   *   description: The TransactionManager used by this repository.
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Get method for the repository's transaction manager.
   * @beaninfo
   *   description: The TransactionManager used by this repository.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }


  /**
   * Get method for the repository group properties. When the groups cache
   * is disabled, the properties are looked up from the group container.
   * 
   * @beaninfo
   *          description: The group properties of the repository.
   */
  public GroupProperties getGroupProperties () {
    if (isDisableRepositoryGroupsCache()) {
      String strRepositoryName = ( getExposedRepository ()==null ) ? getRepositoryName () : getExposedRepository().getRepositoryName ();
      // With the cache disabled, every call goes to the container. Without a container, the last
      // cached value is returned.
      return mGroupContainer == null ? mGroupProperties : mGroupContainer.getGroupProperties(strRepositoryName);
    }
    return mGroupProperties;
  }

  /**
   * Set method for the repository's group properties.
   *
   * @beaninfo
   *   description: The group properties of the repository.
   */
  public GroupProperties setGroupProperties (GroupProperties pGroupProperties) {
    // The value set here is overwritten by the next call to setGroupContainer.
    mGroupProperties = pGroupProperties;
    return pGroupProperties;
  }

  /**
   * Invalidates caches. Does nothing here; repository
   * implementations that cache information should provide an implementation.
   */
  public void invalidateCaches () { }

  /**
   * Invalidates caches. Does nothing here; repository implementations
   * that cache information should provide an implementation.
   *
   *@param pGlobal whether the caches should be flushed completely
   */
  public void invalidateCaches (boolean pGlobal) { }

  /*------------------------------------------------------------
   * utilities
   ------------------------------------------------------------*/

  public synchronized void copyFromOtherRepository(RepositoryImpl pSrc) {
    // The container, group properties and transaction manager are shared with pSrc, not
    // duplicated.
    mGroupContainer = pSrc.mGroupContainer;
    mGroupProperties = pSrc.mGroupProperties;
    mTransactionManager = pSrc.mTransactionManager;
    // The raw field is copied, not getRepositoryName(), so a null name keeps falling back to this
    // component's own name.
    mRepositoryName = pSrc.mRepositoryName;
    mItemDescriptorNames = pSrc.mItemDescriptorNames.clone();
    // The maps and arrays are new containers holding the same descriptors and views. Later adds or
    // removes on either repository do not reach the other.
    mItemDescriptorTable = new HashMap(pSrc.mItemDescriptorTable);
    mItemDescriptors = pSrc.mItemDescriptors.clone();
    mViewTable = new HashMap(pSrc.mViewTable);
    mViewNames = pSrc.mViewNames.clone();
    // keep the view list parallel to the view names
    mViews = pSrc.mViews.clone();
    mDefaultViewName = pSrc.mDefaultViewName;
    mDebugLevel = pSrc.mDebugLevel;

    LogListener listeners[] = pSrc.getLogListeners();
    // The loop runs to getLogListenerCount() instead of the array length. The listeners are
    // appended to any already registered here.
    for(int i=0; i<pSrc.getLogListenerCount(); i++) {
      addLogListener(listeners[i]);
    }
  }

  //-------------------------------------
  // *member* - Logging

  int mDebugLevel = 5;

  static {
      // This runs once, when the class is loaded and before any instance exists.
      RepositorySetup.initialize();
  }
  
  /**
   * @beaninfo description: Repository debugging level. This level determines
   *   how much console output is produced by this component.
   * @param pDebugLevel the new debugging level.
   **/
  public void setDebugLevel (int pDebugLevel) {
    mDebugLevel = pDebugLevel;
  }

  /**
   * @return current debugging level.
   **/
  public int getDebugLevel () {
    return mDebugLevel;
  }

  //-------------------------------------
  // *member* - Concurrent Caching
  
  private boolean mUseConcurrentCaching;

  
  /**
   * Sets the current value for useConcurrentCaching.
   * This property controls whether the repository should 
   * use concurrent caching or not (the default is false).
   * 
   * @param pUseConcurrentCaching -- indicates whether repository should
   *                                 use concurrent caching or not
   **/
  public void setUseConcurrentCaching (boolean pUseConcurrentCaching) {
    mUseConcurrentCaching = pUseConcurrentCaching;
  }
  

  /**
   * @return the current value for useConcurrentCaching. This property indicates 
   *         whether the repository should use concurrent caching or not
   **/
  public boolean isUseConcurrentCaching () {
    return mUseConcurrentCaching;
  }
  
  //----------------------------------------
  // debug

  public void debug (String pMsg, int pLevel)
  {
    // A message is logged when the configured level is at least pLevel. With the default of 5,
    // debug(msg, 5) logs and debug(msg, 6) does not.
    if (getDebugLevel() >= pLevel) {
      logDebug(pMsg);
    }
  }

}
