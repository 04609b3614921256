/*
 * Switches the security identity of the current thread for a test step. construct reads the name
 * attribute. execute looks up that persona through the repository's user authority, wraps it in a
 * new User, installs it as the thread user and returns that User.
 */
package atg.repository.test;

import atg.repository.RepositoryException;
import atg.repository.SecuredMutableRepository;
import atg.security.Persona;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ChangeUserAction extends GenericRepositoryAction {


    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/ChangeUserAction.java#3 $$Change: 1174377 $";


    public ChangeUserAction(Node pNode, Test pTest) throws Exception {
        construct(pNode, pTest);
    }

    public Object execute(Object pMap)
    throws RepositoryException {

        User user = new User ();
        // The cast requires the action's repository to be a SecuredMutableRepository; any other
        // repository gives a ClassCastException.
        UserAuthority ua = ((SecuredMutableRepository)getRepository()).getSecurityConfiguration().getUserAuthority();
        Persona persona = ua.getPersona(getUserName());
        user.addPersona(persona);
        ThreadSecurityManager.setThreadUser(user);

        return user;
    }


    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        this.mUserName = pUserName;
    }

    public void construct(Node pNode, Test pTest)
    throws Exception {
        NamedNodeMap map = pNode.getAttributes ();
        setUserName(ValidatedTestParser.getAttribute(map, NAME));
        // The superclass construct then reads the remaining attributes, including the tag.
        super.construct(pNode, pTest);
    }

    private String mUserName;


}
