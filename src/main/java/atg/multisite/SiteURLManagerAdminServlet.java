package atg.multisite;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.net.IDN;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//----------------------------------------------------------------------------
// class SiteURLManagerAdminServlet
//----------------------------------------------------------------------------

/**
 * 
 * This servlet displays a table of URLs and Site Ids. The order of the list
 * will match the order that would be used for an incoming URL for which we
 * are trying to match a site. The incoming URL would be matched against each
 * row in order and the associated site would be the first match. This list
 * is generated from the ordered site URL info of the registered rule filter
 * and SiteURLManager.
 *
 */
public class SiteURLManagerAdminServlet
  extends ServiceAdminServlet
  implements URLPatternMatchingRuleFilter.URLPatternMatchingRuleFilterRegistrar
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteURLManagerAdminServlet.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /** localization key for title of page */
  public static final String TITLE_KEY = "siteURLManagerAdminServletTitle";
  //-------------------------------------
  /** localization resources */
  static final String MY_RESOURCES = "atg.multisite.Resources";
  //-------------------------------------
  /** missing resources error */
  static final String MISSING_RESOURCE_ERROR = "Missing ResourceBundle: " + MY_RESOURCES;

 //-------------------------------------------------------------------------
  // private / protected data members
  //-------------------------------------------------------------------------
  
  // localized resources
  // (null if not available)

  private ResourceBundle mResources;
  
  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  private boolean mStaleOrderedData = true;

  /**
   * Both are set through the registrar callbacks, not the constructor, and either may stay null. A
   * later registration replaces the earlier one.
   */
  private SiteURLManager mSiteURLManager;
  private URLPatternMatchingRuleFilter mRuleFilter;
  
  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------
  public SiteURLManagerAdminServlet (SiteURLManager pService, Nucleus pNucleus)
  {
    super(pService, pNucleus);
    
    try
    {
      // A missing bundle does not fail construction. Instead, every later call to printAdmin
      // throws a ServletException.
      mResources = ResourceBundle.getBundle(MY_RESOURCES, LangLicense.getLicensedDefault());
    }
    catch (MissingResourceException exc)
    {
      // resources are not available
      // (reported when the admin page is printed)
    }
  }
  
  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------
   
  public void registerSiteURLManager(SiteURLManager pSiteURLManager)
  {
    mSiteURLManager = pSiteURLManager;
  }
  
  public void registerRuleFilter(URLPatternMatchingRuleFilter pRuleFilter)
  {
    mRuleFilter = pRuleFilter;
  }
  
  /**
   * Prints administration interface.
   * 
   * @param pRequest is an HTTP servlet request.
   * @param pResponse is an HTTP servlet response.
   * @param pOut is an output stream for writing HTML.
   */
  protected void printAdmin( HttpServletRequest pRequest,
                             HttpServletResponse pResponse,
                             ServletOutputStream pOut )
    throws ServletException, IOException
  {    
    if (mResources == null)
      throw new ServletException(MISSING_RESOURCE_ERROR);
    
    Set<String> orderedURLs = null;
    Map<String, String> urlToSiteIdMap = null;
    SiteURLManager.OrderedSiteURLInfo info = null; 
    
    // get the ordered urls and map from the URLManager if available
    if (mSiteURLManager != null)
    {
      info = mSiteURLManager.getOrderedSiteURLInfo();
      if (info != null)
      {
        orderedURLs = info.getOrderedURLs();
        urlToSiteIdMap = info.getURLToSiteIdMap();
      }
    }
    
    Set<String> ruleFilterOrderedURLs = null;
    Map<String, String> ruleFilterURLToSiteIdMap = null;
    
    // get the ordered urls and map from the rule filter if available
    if (mRuleFilter != null)
    {
      // info is reused here. The manager's URLs and map were already read out of it above.
      info = mRuleFilter.getOrderedSiteURLInfo();
      if(info != null)
      {
        ruleFilterOrderedURLs = info.getOrderedURLs();
        ruleFilterURLToSiteIdMap = info.getURLToSiteIdMap();
      }
    }    
    

    boolean hasManagerURLs = false;
    boolean hasRuleFilterURLs = false;
    
    // A source counts only with at least one URL and a non-null map. A null map hides the whole
    // source.
    if(orderedURLs != null && orderedURLs.size()>0 && urlToSiteIdMap != null)
    {
      hasManagerURLs = true;
    }
    if(ruleFilterOrderedURLs != null && ruleFilterOrderedURLs.size()>0 && ruleFilterURLToSiteIdMap != null)
    {
      hasRuleFilterURLs = true;
    }
    
    // Make sure we actually have some URLs to display...
    // If we don't just leave now
    if(!hasManagerURLs && !hasRuleFilterURLs)
    {
      // With nothing to show, neither the title nor an empty table is written.
      return;
    }
    
    // title of page
    ServletOutputStream pw = pOut;
    pw.println("<h2>" + mResources.getString(TITLE_KEY) + "</h2>");
    pw.println("<table border=\"1\" rules=\"all\" cellpadding=\"2\">");

    // Rule filter rows are written before manager rows, in one table.
    if (hasRuleFilterURLs)
    {
      generateHtmlTable(ruleFilterOrderedURLs, ruleFilterURLToSiteIdMap, pw);
    }
    if (hasManagerURLs)
    {
      generateHtmlTable(orderedURLs, urlToSiteIdMap, pw);
    }
    pw.println("</table>");
    
    pw.flush();

  } // printAdmin()
  
  protected void generateHtmlTable(Set<String> pOrderedURLs, Map<String, String> pURLToSiteIdMap, ServletOutputStream pOut)
    throws IOException    
  {
    String unicodeURL = null;
    
    for (String url : pOrderedURLs)
    {
      // Blank URLs, and URLs with no site id in the map, are skipped. The table can have fewer
      // rows than the set has entries.
      if (!StringUtils.isBlank(url))
      {
        String siteId = pURLToSiteIdMap.get(url);
  
        if (!StringUtils.isBlank(siteId))
        {
          pOut.println("<tr>");
          
          // IDN.toUnicode turns ASCII-encoded internationalized labels into Unicode. When that
          // changes the URL, both forms are shown, with the encoded one in parentheses.
          unicodeURL = IDN.toUnicode(url);
          if(url.equals(unicodeURL))
          {
            pOut.println("<td>" + url + "</td>");
          }
          else
          {
            pOut.println("<td>" + unicodeURL + "<br>(" + url + ")" + "</td>");            
          }

          pOut.println("<td>" + siteId + "</td>");
          pOut.println("</tr>");
        }
      }
    }    
  }
}
