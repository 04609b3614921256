package atg.servlet.security;

import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PostRequestProcessor;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Set the user associated with the current thread before passing the request along the pipeline.
 * 
 * Clears the user (from the ThreadSecurityManager) after the request has been processed.
 * 
 *  Note that this is a Pipelineable, because this servlet has to run early enough in the servlet pipeline
 *  to ensure that subsequent servlets have the user bound in the thread.  It should probably come
 *  immediately after the session is established.
 * 
 */

public class ThreadUserBinderServlet extends PipelineableServletImpl {
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/ThreadUserBinderServlet.java#3 $$Change: 1174377 $";

    //-------------------------------------
    private String mUserComponentName;
    //-------------------------------------
    public String getUserComponentName() {
        return mUserComponentName;
    }
    //-------------------------------------
    public void setUserComponentName(String pName) {
        mUserComponentName = pName;
    }
    //-------------------------------------
    @Override
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws IOException, ServletException{

        // Looked up in the session scope on every request, so the thread carries the user of the
        // session it is serving now.
        User user = (User)pRequest.resolveSessionName(mUserComponentName);
        ThreadSecurityManager.setThreadUser(user);

        try {
            passRequest(pRequest, pResponse);
        }
        finally {
            // Registered in finally so the clear is queued even when a later servlet throws; the
            // user stays bound until the post-request processors run.
            ServletUtil.addPostRequestProcessor(pRequest, pResponse, new PostRequestProcessor() {
                @Override
                public void afterRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
                        throws ServletException, IOException {
                    
                    // Clearing keeps the next request on this thread from seeing this user.
                    ThreadSecurityManager.clearThreadUser();
                    
                }}, getAbsoluteName());
        }
        
     } // service
}
