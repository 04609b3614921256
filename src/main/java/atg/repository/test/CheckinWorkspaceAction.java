/*
 * Checks in a workspace held in the test context. construct reads the workspace name and the
 * optional user and comment. execute fetches the Workspace from the context map under that name,
 * checks in all its changes as the given user with the given comment, then pops the development
 * line. That pop matches the pushDevelopmentLine done by CreateWorkspaceAction, so the two actions
 * are meant to run in that order.
 */
package atg.repository.test;

import atg.repository.RepositoryException;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CheckinWorkspaceAction extends GenericRepositoryAction {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/CheckinWorkspaceAction.java#3 $$Change: 1174377 $";

    public CheckinWorkspaceAction(Node pNode, Test pTest) throws Exception {
        construct(pNode, pTest);
    }

    public void construct(Node pNode, Test pTest)
    throws Exception {
        NamedNodeMap map = pNode.getAttributes();
        setWorkspaceName(ValidatedTestParser.getAttribute(map, NAME));
        // User and comment are replaced only when present, so the field defaults apply otherwise.
        // The workspace name is always overwritten by the result of the name lookup.
        if (ValidatedTestParser.getAttribute(map, USER) != null)
            setUserName(ValidatedTestParser.getAttribute(map, USER));
        if (ValidatedTestParser.getAttribute(map, COMMENT) != null)
            setCheckinComment(ValidatedTestParser.getAttribute(map, COMMENT));
        super.construct(pNode, pTest);
    }

    public Object execute(Object pMap)
            throws RepositoryException {
        Workspace workspace = null;
        // With no map, a non-Map context or no matching entry, nothing is checked in and null is
        // returned.
        if (pMap != null && mWorkspaceName != null)
            if (pMap instanceof Map)
                workspace = (Workspace) ((Map) pMap).get(mWorkspaceName);

        if (workspace != null) {
            try {

                workspace.checkInAll(getUserName(), getCheckinComment());
                // The pop happens only after checkInAll succeeds; if it throws, the development
                // line stays pushed.
                WorkingContext.popDevelopmentLine();

            } catch (VersionException ve) {
                ve.printStackTrace();
                // VersionException is wrapped so execute keeps its RepositoryException signature.
                throw new RepositoryException(ve);
            }
        }

        return workspace;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        this.mUserName = pUserName;
    }

    public String getWorkspaceName() {
        return mWorkspaceName;
    }

    public void setWorkspaceName(String pWorkspaceName) {
        this.mWorkspaceName = pWorkspaceName;
    }

    public String getCheckinComment() {
        return mCheckinComment;
    }

    public void setCheckinComment(String pCheckinComment) {
        this.mCheckinComment = pCheckinComment;
    }

    /**
     * Defaults for the user and comment used in checkInAll when the node omits those attributes.
     */
    private String mUserName = "ARTS";
    private String mWorkspaceName = "ARTS";
    private String mCheckinComment = "Test scenario";


}
