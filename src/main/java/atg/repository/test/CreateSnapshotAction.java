/*
 * Creates a named version-manager snapshot. construct reads the name attribute, and execute asks
 * the repository's version manager for a snapshot with exactly that name and returns the Snapshot.
 */
package atg.repository.test;

import atg.adapter.version.VersionRepository;
import atg.repository.RepositoryException;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CreateSnapshotAction extends GenericRepositoryAction {
    public String getSnapshotName() { return mSnapshotName; }
    
    public void setSnapshotName(String pSnapshotName) { 
        this.mSnapshotName = pSnapshotName; 
    }
    
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/CreateSnapshotAction.java#3 $$Change: 1174377 $";
    
    public CreateSnapshotAction(Node pNode, Test pTest) throws Exception {
        construct(pNode, pTest);
    }
    public void construct(Node pNode, Test pTest)
    throws Exception {
        NamedNodeMap map = pNode.getAttributes();
        setSnapshotName(ValidatedTestParser.getAttribute(map, NAME));
        super.construct(pNode, pTest);
    }
    
    public Object execute(Object pMap)
    throws RepositoryException {
        // Only works on a VersionRepository; the cast fails for any other repository.
        VersionRepository repository = (VersionRepository)getRepository();
        VersionManager manager = repository.getVersionManager();
        Snapshot snapshot = null;
        try {
            snapshot = manager.createSnapshot(getSnapshotName());
        } catch(VersionException ve) {
            // The snapshot name gets no time suffix, unlike branches and workspaces, so whether a
            // repeated name is accepted is up to the version manager. Its VersionException is
            // wrapped to fit the RepositoryException signature.
            throw new RepositoryException(ve);
        }
        return snapshot;
        
    }
    
    private String mSnapshotName;
}
