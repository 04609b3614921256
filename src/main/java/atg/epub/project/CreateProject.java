package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.versionmanager.Workspace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.ejb.ObjectNotFoundException;

/**
 * Creates a process corresponding to a versioned project. The process home is
 * cached and reused for each invocation of the createProcess method.
 */
public class CreateProject {
	// -------------------------------------
	// Class version string

	/**
	 * Class version string
	 * 
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/epub/project/CreateProject.java#4 $$Change: 1179550 $";

	// -------------------------------------
	// Resource bundle for the user interface
	static final String RESOURCE_NAME = "atg.epub.project.CreateProjectResources";
	/**
	 * Loaded once per class in the licensed default locale; every error message in this class
	 * comes from it.
	 */
	private static ResourceBundle sResourceBundle = ResourceBundle
			.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
	private boolean mInitialized = false;

	private UserDirectoryUserAuthority mUserAuthority = null;
	private User mCurrentUser = null;
	private User mPreviousUser = null;

	/**
	 * Shared by all instances; set by the first successful getProcessHome.
	 */
	private static Object sProcessHome = null;

        /** Workflow used when no workflow name is given. */
        public static final String DEFAULT_IMPORT_WORKFLOW_NAME = "/Common/commonWorkflow.wdl";

	/**
	 * This method creates an instance of <code>atg.epub.project.CreateProject</code>
	 * and calls <code>createNewProcess()</code> method on that instance.
	 * @param pProcessName
	 * @param pWorkflowName
	 * @param pActivityId
	 * @param pUser
	 * @throws ProjectException 
	 * @return String workspace id
	 */
	public static String createProcess(String pProcessName,
			String pWorkflowName, String pActivityId, String pUser) throws ProjectException {
		// Fails with PublishingUnavailableException before any work when the publishing module is
		// absent. Each call uses a fresh instance, so the saved users are never shared between
		// calls.
		Publishing.verifyPublishingModule();
		CreateProject cp = new CreateProject();
		return cp.createNewProcess(pProcessName, pWorkflowName, pActivityId, pUser);
	}
	
	/**
	 * This method creates an instance of <code>atg.epub.project.CreateProject</code>
	 * and calls <code>createNewProcess()</code> method on that instance.
	 * @param pProcessName
	 * @param pWorkflowName
	 * @param pUser
	 * @throws ProjectException
	 * @return String workspace id
	 */
	public static String createProcess(String pProcessName,
			String pWorkflowName, String pUser) throws ProjectException {
		Publishing.verifyPublishingModule();
		CreateProject cp = new CreateProject();
		return cp.createNewProcess(pProcessName, pWorkflowName, pUser);
	}
	
	/**
	 * Resolving these names forces the components to exist before a process is made; the returned
	 * objects are not used.
	 */
	private void initialize() {
		if (mInitialized) {
			return;
		}

		Nucleus n = Nucleus.getGlobalNucleus();
		n.resolveName("/atg/dynamo/messaging/Initial");
		n.resolveName("/atg/epub/project/Initial");
		n.resolveName("/atg/epub/workflow/WorkflowManager");
		n.resolveName("/atg/epub/deployment/Initial");
	}

	/**
	 * This is the workhorse who does the actual creation of the process. This
	 * method obtains the process home (cached and reused), creates a process
	 * using that process home and also calls assumeUserIdentity(user).
	 * If an editable process with the same name already exists, its workspace
	 * is returned instead.
	 * Equivalent code in Java will look like this - 
	 * <code><br />
	 * ProcessHome processHome = getProcessHome();<br />
	 * Process process =
	 * ((ProcessHome)processHome).createProcessForImport(pProcessName, pWorkflowName, pActivityId);<br />
	 * Project p = (Project)process.getProject();<br />
	 * String workspaceId = p.getWorkspace();<br />
	 * </code><br />
	 * @param pProcessName
	 * @param pWorkflowName
	 * @param pActivityId
	 * @param pUser
	 * @throws ProjectException 
	 * @return String workspace id
	 */

	protected String createNewProcess(String pProcessName,
			String pWorkflowName, String pActivityId, String pUser) throws ProjectException {
		String workspaceId = null;
		// The name is trimmed before checking, so whitespace-only names are rejected like null.
		// The workflow name below instead falls back to DEFAULT_IMPORT_WORKFLOW_NAME.
		if (pProcessName == null || pProcessName.trim().length() == 0) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"InvalidProcessName", RESOURCE_NAME, sResourceBundle));
		}
		
		if (pWorkflowName == null || pWorkflowName.trim().length() == 0) {
			pWorkflowName = DEFAULT_IMPORT_WORKFLOW_NAME;
		}
		
		// The identity is switched before any lookup, so the finder and the creation run as pUser.
		// The earlier thread user is kept in mPreviousUser and is only put back by
		// unassumeUserIdentity.
		assumeUserIdentity(pUser);
		
		initialize();
		Object processHome = null;
		try {
			processHome = getProcessHome();
			
			//Check if a similar workspace (based on processName) already exists
			Object existedProcess = getProcessByName(pProcessName);
			// An edit-status process with this name short-circuits creation only when its project
			// is editable. If that project is not editable, a new process with the same name is
			// still created.
			if(existedProcess!=null){
				String workspace = getWorkSpaceByProcess(existedProcess);
				if(workspace!= null){
					return workspace;
				}
			}
			
	        	// getDeclaredMethod only sees methods declared by that exact class, so this looks
	        	// one level up, on the superclass of the runtime home class. If
	        	// createProcessForImport is moved into the runtime class or higher up, this lookup
	        	// throws NoSuchMethodException and the call ends in ProcessCreationError.
	        	Method createProcess = processHome.getClass().getSuperclass().getDeclaredMethod(
	        			"createProcessForImport", new Class[]{ String.class, String.class, String.class });
			Object process = createProcess.invoke(processHome,new Object[]{ pProcessName, pWorkflowName, pActivityId });
			// These lookups only match methods declared directly on the runtime class of the
			// process and project; an inherited getProject or getWorkspace is not found.
			Method getProject = process.getClass().getDeclaredMethod("getProject", new Class[]{});
			Object project = getProject.invoke(process, new Object[]{});
			
			Method getWorkspace = project.getClass().getDeclaredMethod("getWorkspace",new Class[]{});
			workspaceId = (String) getWorkspace.invoke(project, new Object[]{});
		}catch (NoSuchMethodException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalAccessException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalArgumentException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		catch (InvocationTargetException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		} finally {
			unassumeUserIdentity();
		}
		return workspaceId;
	}
	
	/**
	 * Same as the other createNewProcess method, without an activityId.
	 * 
	 * @param pProcessName
	 * @param pWorkflowName
	 * @param pUser
	 * @throws ProjectException 
	 * @return String workspace id
	 */
	protected String createNewProcess(String pProcessName,
			String pWorkflowName, String pUser) throws ProjectException {
		return createNewProcess(pProcessName, pWorkflowName, null, pUser);
	}	
	/**
	 * Finds the process with the given name that is in edit status.
	 * Returns null if there is none and throws if there is more than one.
	 * 
	 * @param pProcessName
	 * @throws ProjectException 
	 * @return Process object
	 */
	public Object getProcessByName(String pProcessName)throws ProjectException{
		ArrayList processList = null;
		Object process = null;
		
		try {
			Object processHome = getProcessHome(); //ProcessHome
			Method findProcessesByNameAndStatus = processHome.getClass().getDeclaredMethod("findProcessesByNameAndStatus", new Class[]{ String.class, String.class });
			//get the status as String
			Class processEnumStatus = Class.forName("atg.epub.project.ProcessEnumStatus");
			Method getEdit = processEnumStatus.getDeclaredMethod("getEdit", new Class[] {});
			// For a static method, Method.invoke ignores the receiver, so passing the Class object
			// here is harmless.
			Object editStatus = getEdit.invoke(processEnumStatus, new Object[]{});
			// The finder takes the edit status as its toString text, not as the status object.
			Method toString = editStatus.getClass().getDeclaredMethod("toString", new Class[]{});
			String editStatusValue = (String) toString.invoke(editStatus, new Object[]{});
			
			//Now call the finder.It could return more than one process
			processList = (ArrayList) findProcessesByNameAndStatus.invoke(processHome,new Object[]{pProcessName,editStatusValue});
			
			//More than one match is an error
			if(processList.size() > 1){
				throw new ProjectException(ResourceUtils.getMsgResource(
						"MultipleProcessError", RESOURCE_NAME, sResourceBundle));
			}else if (processList.size() == 0){
				return null;
			}else{
				process = processList.get(0);
				return process;
			}
		 
		}
	catch (NoSuchMethodException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	}catch (IllegalAccessException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	}catch (IllegalArgumentException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	}
	catch (InvocationTargetException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	} catch (SecurityException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	} catch (ClassNotFoundException e) {
		throw new ProjectException(ResourceUtils.getMsgResource(
				"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
				e);
	}
		
	}
	
	/**
	 * Returns the workspace id of the process's project, or null when that project is not
	 * editable. pProcess must be non-null.
	 */
	public String getWorkSpaceByProcess(Object pProcess)throws ProjectException{
		String workspaceId = null;
		
		try {
			Method getProjectbyProcess = pProcess.getClass().getDeclaredMethod("getProject", new Class[]{ });
			Object associatedProject = getProjectbyProcess.invoke(pProcess, new Object[] {  });
			
			Method isEditable = associatedProject.getClass().getDeclaredMethod("isEditable", new Class[]{});
			boolean editable = ((Boolean) isEditable.invoke(associatedProject, new Object[]{}))
					.booleanValue();
			
			// Only an editable project yields its workspace
			if(editable){
				Method getWorkspace =associatedProject.getClass().getDeclaredMethod("getWorkspace",  new Class[]{});
				workspaceId = (String) getWorkspace.invoke(associatedProject, new Object[]{});
			} 
		
	
			return workspaceId;
		} catch (NoSuchMethodException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalAccessException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalArgumentException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		catch (InvocationTargetException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		
	}
	

	/**
	 * Resolves the process home once per JVM and keeps it in a static field for every later call
	 * and instance. A failed lookup leaves the field null, so the next call tries again.
	 */
	private Object getProcessHome() throws ProjectException {
		if (sProcessHome != null) {
			return sProcessHome;
		}

		try {
			// Reflective lookup of the process home from the persistent homes
			 Class projectConstants = Class.forName("atg.epub.project.ProjectConstants");
		      Method getPersistentHomes = projectConstants.getDeclaredMethod("getPersistentHomes", new Class[]{});
		      Object persistentHomes = getPersistentHomes.invoke(projectConstants, new Object[]{});
		      Method getProcessHome = persistentHomes.getClass().getDeclaredMethod("getProcessHome", new Class[]{});
		      sProcessHome = getProcessHome.invoke(persistentHomes, new Object[]{});
		} catch (ClassNotFoundException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (NoSuchMethodException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalAccessException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalArgumentException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		catch (InvocationTargetException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProcessCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}

		return sProcessHome;
	}

	/**
	 * Finds the project whose workspace has the given name. Returns null when no such project
	 * exists; any other failure becomes ProjectCreationError.
	 */
	public static Object getAssociatedProject(String pWorkSpaceName) throws ProjectException {
		Object associatedProject = null;
		
		try {
			// Reflective lookup of the project home, then the project by workspace name
			Class projectConstants = Class.forName("atg.epub.project.ProjectConstants");
		      Method getPersistentHomes = projectConstants.getDeclaredMethod("getPersistentHomes", new Class[]{});
		      Object persistentHomes = getPersistentHomes.invoke(projectConstants, new Object[]{});
		      Method getProjectHome = persistentHomes.getClass().getDeclaredMethod("getProjectHome", new Class[]{});
		      Object projectHome = getProjectHome.invoke(persistentHomes, new Object[]{});
		      
		      Method findProjectByWorkspaceName = projectHome.getClass().getDeclaredMethod("findProjectByWorkspaceName", new Class[] { String.class });
		      associatedProject = findProjectByWorkspaceName.invoke(projectHome, new Object[] { pWorkSpaceName });
		} catch (ClassNotFoundException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProjectCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (NoSuchMethodException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProjectCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalAccessException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProjectCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalArgumentException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"ProjectCreationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The finder's ObjectNotFoundException arrives wrapped in InvocationTargetException.
			// Unwrapping it here turns "no project for this workspace" into a null result instead
			// of an error.
			if ((cause != null) && (cause instanceof ObjectNotFoundException)) {
				return null;
			} else {
				throw new ProjectException(ResourceUtils.getMsgResource(
						"ProjectCreationError", RESOURCE_NAME, sResourceBundle),
						e);
			}
		}

		return associatedProject;
	}

	/**
	 * In order to create a process, its owner has to be of type "atg.security.User" and
	 * must have the "atg.security.Persona" "Profile$login$" followed by the user's login.
	 * This method wraps a user with required Persona and sets it as the current thread user.
	 * unassumeUserIdentity() restores the previous user.
	 * 
	 * @param pUser
	 * @throws ProjectException 
	 * 
	 */

	private void assumeUserIdentity(String pUser) throws ProjectException {
		// A null user fails here with InvalidUser. A blank user passes this check and fails in
		// verifyUser with UserIsNull.
		if (pUser == null) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"InvalidUser", RESOURCE_NAME, sResourceBundle));
		}
		verifyUser( pUser);
		// The user authority is resolved once per instance and reused by later calls on the same
		// instance.
		if( mUserAuthority == null){
			mUserAuthority = (UserDirectoryUserAuthority) Nucleus.getGlobalNucleus()
			.resolveName("/atg/dynamo/security/UserAuthority");
		}
		mCurrentUser = new User();
		// The persona name is the fixed prefix plus the login; for example, login "admin" gives
		// "Profile$login$admin".
		Persona adminPersona = mUserAuthority.getPersona("Profile$login$"+pUser);
		if( adminPersona == null){
			throw new ProjectException(ResourceUtils.getMsgResource(
					"UnableToGetPersona", RESOURCE_NAME, sResourceBundle, new String[] { pUser }));			
		}

		mCurrentUser.addPersona(adminPersona);
		// The current thread user is saved before the switch so unassumeUserIdentity can restore
		// it.
		mPreviousUser = ThreadSecurityManager.currentUser();
		ThreadSecurityManager.setThreadUser(mCurrentUser);
	}
	
	private void verifyUser( String pUser) 
							throws ProjectException{
		if (pUser == null || pUser.trim().length() == 0) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"UserIsNull", RESOURCE_NAME, sResourceBundle));
		}
		try {
			
			// The internal profile repository is preferred. ProfileAdapterRepository is used only
			// when the first name does not resolve.
			Repository profileRep = (Repository) Nucleus.getGlobalNucleus()
			.resolveName("/atg/userprofiling/InternalProfileRepository");
			if( profileRep == null){
				profileRep = (Repository) Nucleus.getGlobalNucleus()
				.resolveName("/atg/userprofiling/ProfileAdapterRepository");
			}
			
			RepositoryView rv = profileRep.getView("user");
			QueryBuilder qb = rv.getQueryBuilder();
			QueryExpression qe1 = qb.createPropertyQueryExpression("login");
			QueryExpression qe2 = qb.createConstantQueryExpression( pUser);
			Query q = qb.createComparisonQuery(qe1, qe2, QueryBuilder.EQUALS);
			RepositoryItem[] results= rv.executeQuery(q);
			// The login must match exactly one profile. Zero matches and several matches both give
			// UserNotFound.
			if( results == null || results.length != 1){
				throw new ProjectException(ResourceUtils.getMsgResource(
						"UserNotFound", RESOURCE_NAME, sResourceBundle));				
			}		
		} catch (RepositoryException r) {
			// Repository failures are wrapped as the cause only, with no bundle message.
			throw new ProjectException(r);
		}
	}

	/**
	 * Runs the publishing checkin validator on the workspace through reflection. The workspace is
	 * required; pLogging is passed on as given.
	 */
	public static void performPreCheckinValidations(Workspace pWorkspace, ApplicationLogging pLogging) 
							throws ProjectException {
		if (pWorkspace == null) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"WorkspaceIsRequired", RESOURCE_NAME, sResourceBundle));
		}
		try {
			Class checkinValidator = Class.forName("atg.epub.deployment.PublishingCheckinValidator");
			Method preCheckingValidatorMethod = checkinValidator.getDeclaredMethod("performPreCheckinValidations", 
				new Class[]{ Workspace.class, ApplicationLogging.class });
			preCheckingValidatorMethod.invoke( checkinValidator, 
				new Object[] { pWorkspace, pLogging } );
			
		} catch (NoSuchMethodException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"PreImportValidationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalAccessException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"PreImportValidationError", RESOURCE_NAME, sResourceBundle),
					e);
		}catch (IllegalArgumentException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"PreImportValidationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		catch (InvocationTargetException e) {
			// An IllegalStateException from the validator is rethrown unwrapped, so callers see
			// the validator's own failure. Every other failure becomes PreImportValidationError.
			if((e.getCause()!=null) && (e.getCause() instanceof IllegalStateException)){
				throw (IllegalStateException) e.getCause();
			} else {
				throw new ProjectException(ResourceUtils.getMsgResource(
						"PreImportValidationError", RESOURCE_NAME, sResourceBundle),
						e);
			}
		}catch (ClassNotFoundException e) {
			throw new ProjectException(ResourceUtils.getMsgResource(
					"PreImportValidationError", RESOURCE_NAME, sResourceBundle),
					e);
		}
		
	}

	/**
	 * Puts back the thread user saved by assumeUserIdentity and clears both saved users.
	 */
	private void unassumeUserIdentity() {
		ThreadSecurityManager.setThreadUser(mPreviousUser);
		mPreviousUser = null;
		mCurrentUser = null;
	}

}
