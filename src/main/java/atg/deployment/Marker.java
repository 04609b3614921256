/*
 * Shared constants and accessors for deployment markers. The status strings pick which markers
 * DeploymentReporter reads: Pending markers supply the item lists, and the other statuses decide
 * which of them count as modified. The action strings are compared with each marker's "action"
 * property to choose add, update or delete handling.
 */
package atg.deployment;

import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

//--------------------------------------------------------------------------------------------------
/**
 * This interface represents a deployment marker
 */
//--------------------------------------------------------------------------------------------------
public interface Marker
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/Marker.java#3 $$Change: 1174377 $";

  // status of the transactional deployment item
  public static final String PENDING = "Pending";
  /**
   * File markers in this status are skipped for Add and Update in getModifiedItems, but
   * getModifiedCount still counts Add and Update markers that are in it.
   */
  public static final String INITIATED = "Initiated";
  public static final String ADD_UPDATE_COMMITTED = "AddUpdateCommitted";
  public static final String REFERENCES_COMMITTED = "ReferencesCommitted";
  public static final String COMMITTED = "Committed";
  public static final String FAILURE = "Failure";

  // types of operations that can be applied to a data item,
  // as strings and as integers
  public static final String ADD_STR = "Add";
  public static final String UPDATE_STR = "Update";
  /**
   * Delete markers are reported or counted only when they are also found among the Committed or
   * Failure markers.
   */
  public static final String DELETE_STR = "Delete";

  /**
   * The integer codes follow the order of the string forms, so Add is 0, Update is 1 and Delete is
   * 2.
   */
  public static final int ADD_INT = 0;
  public static final int UPDATE_INT = 1;
  public static final int DELETE_INT = 2;

  public static final String TYPE_REPOSITORY = "repositoryMarker";
  public static final String TYPE_FILE = "fileMarker";

  public static final String DEPLOYMENT_MARKER_KEY = "__DeploymentMarkerKey__";

  // method defs
  public void persist(MutableRepository pRepository, RepositoryItem pItem) throws RepositoryException;
  public RepositoryItem getRepositoryItem();
  public void setIndex(long pIndex);
  public int getAction();
  public String getForwardSourceDevelopmentLineID();
  public String getRollbackSourceDevelopmentLineID();

} // end of class
