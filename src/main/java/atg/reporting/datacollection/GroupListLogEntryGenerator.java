package atg.reporting.datacollection;

import atg.nucleus.ServiceException;
import atg.repository.nucleus.RepositoryGroupList;
import atg.repository.nucleus.RepositoryGroupListManager;
import atg.service.datacollection.DataCollector;
import atg.service.datacollection.GenericDataListenerService;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>
 * GroupListLogEntryGenerator holds configuration information for groups for which to
 * collect data and implements basic functionality shared by its subclasses.
 * It is not intended to be used directly.
 * <p>
 */

public abstract class GroupListLogEntryGenerator
extends GenericDataListenerService
implements DataCollector
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/GroupListLogEntryGenerator.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // properties

  List mRepositoryGroupLists;

  //---------------------------------------------------------------------------
  // property: Enabled

  boolean mEnabled;

  /**
   * Sets whether this component is enabled. When disabled, the service
   * does nothing at startup. Default value is false.
   *
   * @epublic
   */
  public void setEnabled (boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Returns whether this component is enabled. See setEnabled.
   *
   * @epublic
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  //---------------------------------------------------------------------------
  // property: RepositoryGroupListManager

  /**
   * Returns the RepositoryGroupListManager whose lists of RepositoryGroups provides group data collection configuration.
   *
   * @beaninfo description: Returns the RepositoryGroupListManager whose lists of RepositoryGroups provides group data collection configuration.
   */
  protected RepositoryGroupListManager mRepositoryGroupListManager;
  public RepositoryGroupListManager getRepositoryGroupListManager () {
    return mRepositoryGroupListManager;
  }
  public void setRepositoryGroupListManager (RepositoryGroupListManager pRepositoryGroupListManager) {
    mRepositoryGroupListManager = pRepositoryGroupListManager;
  }

  //---------------------------------------------------------------------------
  // property: RepositoryGroupListIds

  /**
   * Returns the RepositoryGroupLists ids used for which group data collection is configured.
   *
   * @beaninfo description: Returns the RepositoryGroupLists ids used for which group data collection is configured.
   */
  protected String[] mRepositoryGroupListIds = null;
  public String[] getRepositoryGroupListIds () {
    return mRepositoryGroupListIds;
  }
  public void setRepositoryGroupListIds (String[] pRepositoryGroupListIds) {
    // The caller's array is kept and trimmed in place, so the caller sees the trimmed values too.
    // Every element must be non-null, since each one is trimmed.
    mRepositoryGroupListIds = pRepositoryGroupListIds;

    // Trim list ids (left and right) to not have typographical
    // differences be treated as a difference in list IDs.
    if (mRepositoryGroupListIds != null) {
      for (int i = 0; i < mRepositoryGroupListIds.length; i ++) {
        mRepositoryGroupListIds[i] = mRepositoryGroupListIds[i].trim();
      }
    }

    // force refresh of list of lists if necessary
    mRepositoryGroupLists = null;
  }

  /**
   * Returns a List of 0 or more RepositoryGroupList objects for which
   * data should be collected.
   */
  public List getRepositoryGroupLists () {
    // Built on the first call and cached until setRepositoryGroupListIds clears it. With no ids
    // set, the result is an empty list, never null.
    if (mRepositoryGroupLists == null) {
      mRepositoryGroupLists = new ArrayList();

      String[] ids = getRepositoryGroupListIds();
      if (ids != null) {
        for (int i = 0; i < ids.length; i ++) {
          // Needs the manager to be set by now. Ids that resolve to no list are logged and left
          // out, so the result can be shorter than the id array.
          RepositoryGroupList list = mRepositoryGroupListManager.getList(ids[i]);
          if (list == null) {
            if (isLoggingWarning()) {
              logWarning("Can't find RepositoryGroupList by id " + ids[i]);
            }
          }
          else {
            mRepositoryGroupLists.add (list);
          }
        }
      }
    }
    return mRepositoryGroupLists;
  }

  //-------------------------------------
  // Methods

  /**
   * If enabled, logs missing configuration and starts the service.
  **/
  @Override
  public void doStartService ()
    throws ServiceException
  {
    if (! isEnabled ()) {
      // leave Enabled false, return immediately
      return;
    }

    // A missing manager or id list is only reported at info level, and startup still goes on.
    if (mRepositoryGroupListManager == null) {
      if (isLoggingInfo())
        logInfo ("RepositoryGroupListManager is null");
    }

    if (mRepositoryGroupListIds == null) {
      if (isLoggingInfo())
        logInfo ("No repository group lists specified, no group data will be logged.");
    }

    // Reached only when enabled, so a disabled component never runs the superclass start.
    super.doStartService ();
  }

  /**
   * Nothing to flush.
  **/
  @Override
  public void flush() {
  }

} // end of class
