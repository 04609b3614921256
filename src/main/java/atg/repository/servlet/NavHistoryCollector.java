/*
 * Records one visited item per request in the NavHistory component named by navHistoryPath.
 * service reads the item, the navigation action and the page count from request parameters. It
 * runs the back-button check when a count is present and then passes the item and action to
 * NavHistory.navigate. It renders nothing, and it returns without changes when the component or
 * the item is missing.
 */
package atg.repository.servlet;

import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class NavHistoryCollector extends DynamoServlet 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/servlet/NavHistoryCollector.java#3 $$Change: 1174377 $";


  public final static ParameterName NAV_ACTION = ParameterName.getParameterName("navAction");
  public final static ParameterName NAV_COUNT  = ParameterName.getParameterName("navCount");
  public final static ParameterName ITEM_NAME  = ParameterName.getParameterName("itemName");
  public final static ParameterName ITEM       = ParameterName.getParameterName("item");
  
  //-------------------------------------
  // property: navHistoryPath
   protected ComponentName mNavHistoryPath;
    
  /**
   * Kept as a ComponentName so that service can resolve it on each request; a null path clears it.
   */
  public void setNavHistoryPath(String pNavHistoryPath) {
    if (pNavHistoryPath != null)
      mNavHistoryPath =  ComponentName.getComponentName(pNavHistoryPath); 
    else
      mNavHistoryPath = null;
  }
  public String getNavHistoryPath() {
    if (mNavHistoryPath != null)
      return mNavHistoryPath.getName();
    return null;
  }  
  
  
  

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException 
  {
    String navCountString = pRequest.getParameter(NAV_COUNT);
    String itemName = pRequest.getParameter(ITEM_NAME);    
    Object itemObject = pRequest.getObjectParameter(ITEM);
    
    
    // resolve the NavHistory component
    NavHistory navHistory = 
      (NavHistory) pRequest.resolveName(mNavHistoryPath);
    
    // Without a history component there is nothing to update, so the request is left as it is.
    if (navHistory == null) 
    {
      if (isLoggingDebug())
        logDebug("No NavHistory object is available.  Cannot continue.");
      return;
    }
    
    if (itemName == null && itemObject == null) 
    {
      if (isLoggingDebug())
        logDebug("No item was passed in to add to the NavHistory.  Cannot continue.");
      return;
    }

    
    Object item = null;
    
    // A plain name takes precedence over an item object. The name is wrapped with the current
    // request URI so the trail can point back to this page.
    if (itemName != null) {
      item = new NavHistoryItem(itemName,pRequest.getRequestURI()); 
    }
    else {
      item = itemObject;
    }

    // An absent or empty count skips checkBackButton, so the stored count is not incremented for
    // this request.
    if (navCountString == null || navCountString.length() == 0) 
    {
      if (isLoggingDebug())
        logDebug("No nav_count param was passed in.  Cannot check back button.");        
    }
    else {
      navHistory.checkBackButton(navCountString);
    }
    
    // now lets mess with the nav history!
    
    navHistory.navigate(item,pRequest.getParameter(NAV_ACTION));
  }

   
}
