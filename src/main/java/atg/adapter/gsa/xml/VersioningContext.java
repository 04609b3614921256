package atg.adapter.gsa.xml;

import atg.adapter.version.VersionRepository;

import java.util.HashSet;
import java.util.Set;

/**
 *   This class is used to hold key information need for
 *   versioning in one object.
 */

public class VersioningContext
{
  
  /**
     Class version string
  */
  public static final String  CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/xml/VersioningContext.java#1 $$Change: 1179550 $";

  //-------------------------------------
  // Data members
  //-------------------------------------
  protected String          mProcessName;     
  protected String          mWorkflowName;    
  protected String          mActivityId;    
  protected String          mWorkspaceName;   
  protected String          mDevelopmentLineID;
  protected String          mUser;
  protected String          mComment;
  protected Set    mRepositoriesToCheckin;
  protected boolean         mCheckin;
  
  //-------------------------------------
  /**
   *  Constructor
   */
  public VersioningContext(String pProcessName,
			   String pWorkflowName,
			   String pActivityId,
			   String pUser,
			   String pComment,
			   boolean pCheckin)
  {
    // This constructor and the next one create an empty repository set, so addRepository can be
    // called at once. Fields a constructor does not take stay null, and the checkin flag is only
    // as given.
    mProcessName = pProcessName;
    mWorkflowName = pWorkflowName;
    mActivityId = pActivityId;
    mUser = pUser;
    mComment = pComment;
    mCheckin = pCheckin;
    mRepositoriesToCheckin = new HashSet();
  }

  //-------------------------------------
  /**
   * Constructor
   */
  public VersioningContext(String pProcessName,
			   String pWorkflowName,
			   String pUser,
			   String pComment,
			   boolean pCheckin)
  {
    // The activity ID is left null.
    mProcessName = pProcessName;
    mWorkflowName = pWorkflowName;
    mUser = pUser;
    mComment = pComment;
    mCheckin = pCheckin;
    mRepositoriesToCheckin = new HashSet();
  }

  //-------------------------------------
  /**
   *
   * Constructor
   */
  public VersioningContext(String pWorkspaceName,
			   String pComment,
			   boolean pCheckin)
  {
    // This constructor and the one below leave the repository set null. Until setRepositories is
    // called, getRepositories returns null and addRepository throws a NullPointerException.
    mWorkspaceName = pWorkspaceName;
    mComment = pComment;
    mCheckin = pCheckin;
  }

  //-------------------------------------
  /**
   *
   * Constructor
   *
   * @param pDevelopmentLineID String that represents the development line ID
   *
   */
  public 
    VersioningContext(String pDevelopmentLineID)
  {
    // Only the development line ID is set; every other field is null and the checkin flag is
    // false.
    mDevelopmentLineID = pDevelopmentLineID;
  }

  // -- Methods

  //-------------------------------------  
  /**
   *  Add a repository to the VersioningContext object.
   */
  public void addRepository(VersionRepository pRepository){
    // The set ignores a repository that is already present, judged by its equals and hashCode.
    mRepositoriesToCheckin.add(pRepository);
  }

  //-------------------------------------  
  /**
   *  Return the set of repositories to check in.
   */
  public Set getRepositories(){
    // The live set is returned, so callers that change it change this context.
    return mRepositoriesToCheckin;
  }

  //-------------------------------------  
  /**
   *
   * Set the set of repositories to check in.
   */
  public void setRepositories(Set pRepositories){
    // The given set is stored as is, so later changes by the caller show here. A null leaves
    // addRepository throwing.
    mRepositoriesToCheckin = pRepositories;
  }

  //-------------------------------------  
  /**
   *
   * Return the process name.
   */
  public String getProcessName(){
    return mProcessName;
  }

  //-------------------------------------  
  /**
   *
   * Set the process name.
   */
  public void setProcessName(String pProcessName){
    mProcessName = pProcessName;
  }

  //-------------------------------------  
  /**
   *
   * Return the workflow name.
   */
  public String getWorkflowName(){
    return mWorkflowName;
  }

  //-------------------------------------  
  /**
   *
   * Set the workflow name.
   */
  public void setWorkflowName(String pWorkflowName){
    mWorkflowName = pWorkflowName;
  }

  //-------------------------------------  
  /**
   *
   * Return the activity ID.
   */
  public String getActivityId(){
    return mActivityId;
  }

  //-------------------------------------  
  /**
   *
   * Set the activity ID.
   */
  public void setActivityId(String pActivityId){
    mActivityId = pActivityId;
  }

  //-------------------------------------  
  /**
   *
   * Return the workspace name.
   */
  public String getWorkspaceName(){
    return mWorkspaceName;
  }

  //-------------------------------------  
  /**
   *
   * Set the workspace name.
   */
  public void setWorkspaceName(String pWorkspaceName){
    mWorkspaceName = pWorkspaceName;
  }

  //-------------------------------------
  /**
   *
   * Return the development line ID.
   */
  public String getDevelopmentLineID(){
    return mDevelopmentLineID;
  }

  //-------------------------------------
  /**
   *
   * Set the development line ID.
   */
  public void setDevelopmentLineID(String pDevelopmentLineID){
    mDevelopmentLineID = pDevelopmentLineID;
  }

  //-------------------------------------  
  /**
   *
   * Return the user.
   */
  public String getUser(){
    return mUser;
  }

  //-------------------------------------  
  /**
   *
   * Set the user.
   */
  public void setUser(String pUser){
    mUser = pUser;
  }

  //-------------------------------------  
  /**
   *
   * Return the comment.
   */
  public String getComment(){
    return mComment;
  }

  //-------------------------------------  
  /**
   *
   * Set the comment.
   */
  public void setComment(String pComment){
    mComment = pComment;
  }

  //-------------------------------------  
  /**
   *
   * Return a boolean indicating if the repositories are to be checked in
   * or not.
   */
  public boolean isCheckin(){
    return mCheckin;
  }

  //-------------------------------------  
  /**
   *
   * Set a boolean indicating if the repositories are to be checked in
   * or not.
   */
  public void setCheckin(boolean pCheckin){
    mCheckin = pCheckin;
  }
  
}
