/*
 * Creates a version-manager branch with a unique name. construct reads the base name and an
 * optional parent. execute resolves the parent branch, falling back to the main branch, creates
 * the branch under the base name with the current time appended, and returns that actual name.
 * This class and CreateWorkspaceAction both accept a context map that maps a base branch name to
 * such a returned actual name.
 */
package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CreateBranchAction extends GenericRepositoryAction {
    public String getBranchName() { return mBranchName; }
    
    public void setBranchName(String pBranchName) { 
        this.mBranchName = pBranchName; 
    }
    
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/CreateBranchAction.java#3 $$Change: 1174377 $";
    
    public CreateBranchAction(Node pNode, Test pTest) throws Exception {
        construct(pNode, pTest);
    }
    
    public void construct(Node pNode, Test pTest)
    throws Exception {
        NamedNodeMap map = pNode.getAttributes();
        setBranchName(ValidatedTestParser.getAttribute(map, NAME));
        setParentBranchName(ValidatedTestParser.getAttribute(map, PARENT));
        super.construct(pNode, pTest);
    }
    
    public Object execute(Object pMap)
    throws RepositoryException {
        // Requires a VersionRepository; other repositories fail on the cast.
        VersionRepository repository = (VersionRepository)getRepository();
        VersionManager manager = repository.getVersionManager();
        Branch branch = null;
        String actualBranchName = null;
        try {
            Branch parentBranch = null;
            if (getParentBranchName() != null) {
                // The parent name is first tried as a key into the context map, whose value must
                // be a String branch name. If that gives no branch, the parent name itself is
                // looked up.
                if (pMap instanceof Map && ((Map)pMap).containsKey(getParentBranchName()))
                    parentBranch = manager.getBranchByName((String)((Map)pMap).get(getParentBranchName()));
                if (parentBranch == null)
                    parentBranch = manager.getBranchByName(getParentBranchName());
            }
            // No parent attribute, or no branch found under either name, means the new branch
            // hangs off the main branch.
            if (parentBranch == null)
                parentBranch = manager.getMainBranch();            
            
            Date createDate = new Date();
            // Appending epoch milliseconds lets a script run again without a name clash; for
            // example, base rel at time 42 gives rel42. Two calls within the same millisecond
            // would produce the same name.
            actualBranchName = getBranchName() + createDate.getTime();
            branch = manager.createBranch(actualBranchName, parentBranch);
        }catch(VersionException ve ) {
            ve.printStackTrace();
            throw new RepositoryException(ve);
        }
        
        // The actual timestamped name is returned rather than the Branch, so callers can store it
        // under the base name.
        return actualBranchName;
    }

    public String getParentBranchName() {
        return mParentBranchName;
    }

    public void setParentBranchName(String pParentBranchName) {
        this.mParentBranchName = pParentBranchName;
    }    
    
    private String mBranchName;
    private String mParentBranchName;
}
