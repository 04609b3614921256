/*
 * Creates a workspace on a branch and makes it the thread's current development line. construct
 * reads the base name and an optional branch. execute resolves the branch the same way
 * CreateBranchAction resolves a parent, creates a workspace under a timestamped name, pushes it
 * onto WorkingContext and returns it. CheckinWorkspaceAction pops that line after checking in, so
 * the two actions are paired.
 */
package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CreateWorkspaceAction extends GenericRepositoryAction {
    public String getWorkspaceName() { return mWorkspaceName; }
    
    public void setWorkspaceName(String pWorkspaceName) { 
        this.mWorkspaceName = pWorkspaceName; 
    }
    
    public String getBranchName() { return mBranchName; }
    
    public void setBranchName(String pBranchName) { 
        this.mBranchName = pBranchName; 
    }        
    
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/CreateWorkspaceAction.java#3 $$Change: 1174377 $";
    
    public CreateWorkspaceAction(Node pNode, Test pTest) throws Exception {
        construct(pNode, pTest);
    }
    
    public void construct(Node pNode, Test pTest)
    throws Exception {
        NamedNodeMap map = pNode.getAttributes();
        setWorkspaceName(ValidatedTestParser.getAttribute(map, NAME));
        setBranchName(ValidatedTestParser.getAttribute(map, BRANCH));
        super.construct(pNode, pTest);
    }
    
    public Object execute(Object pMap)
    throws RepositoryException {
        VersionRepository repository = (VersionRepository)getRepository();
        VersionManager manager = repository.getVersionManager();
        Workspace workspace = null;
        try {
            Date createDate = new Date();
            // Current epoch milliseconds are appended so repeated runs do not reuse a name; for
            // example, base ws at time 7 gives ws7.
            String actualWorkspaceName = getWorkspaceName() + createDate.getTime();
            Branch branch = null;
            if (getBranchName() != null) {
                // The branch attribute may be a context-map key whose String value is an actual
                // branch name, such as the one CreateBranchAction returns. Failing that, the
                // attribute is looked up as a branch name directly.
                if (pMap instanceof Map && ((Map)pMap).containsKey(getBranchName()))
                    branch = manager.getBranchByName((String)((Map)pMap).get(getBranchName()));                    
                if (branch == null)
                    branch = manager.getBranchByName(getBranchName());
            }
            
            // With no branch attribute, or no branch found under either name, the workspace goes
            // on the main branch.
            if (branch == null)
                branch = manager.getMainBranch();
            workspace = manager.createWorkspace(actualWorkspaceName, branch);
            // The push happens only after createWorkspace succeeds, so a failed creation leaves
            // WorkingContext unchanged.
            WorkingContext.pushDevelopmentLine(workspace);
        } catch(VersionException ve) {
            throw new RepositoryException(ve);
        }
        
        return workspace;
    }
    
    private String mWorkspaceName;
    private String mBranchName;
}
