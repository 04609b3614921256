/*
 * Renders an HTML admin page listing the component configurations held by the managed service,
 * sorted by a sortBy request parameter. printAdmin hands off to printConfigurations, which opens a
 * repository transaction demarcation and fetches the configurations from the manager with the
 * chosen sort directives. It then writes one table row per configuration with escaped columns, a
 * settings cell and an Edit link carrying the repository id. writeOutSettings prints the stored
 * content and then the manager's name, operator and value map in name order. RepositoryException
 * is rethrown as ServletException.
 */
package atg.service.configuration.db;

import atg.core.net.URLParamUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryTransactionDemarcation;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

public class ComponentConfigurationAdminServlet 
    extends ServiceAdminServlet<ComponentConfigurationManager> 
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/db/ComponentConfigurationAdminServlet.java#2 $$Change: 1174377 $";

    /**
     * Request parameter whose recognized values are path, serverType, template and lastModified;
     * see getSortDirectives.
     */
    public static final String PARAM_SORT_BY = "sortBy";
    
    /**
     * Each directive set sorts by its chosen column first and uses the other two as tie-breakers,
     * so this one orders by path, then server type, then template name.
     */
    static final SortDirectives SORT_BY_PATH = new SortDirectives(
            new SortDirective(ComponentConfiguration.PROPNAME_PATH), 
            new SortDirective(ComponentConfiguration.PROPNAME_SERVER_TYPE),
            new SortDirective(ComponentConfiguration.PROPNAME_TEMPLATE_NAME));
    
    static final SortDirectives SORT_BY_TEMPLATE = new SortDirectives(
            new SortDirective(ComponentConfiguration.PROPNAME_TEMPLATE_NAME), 
            new SortDirective(ComponentConfiguration.PROPNAME_PATH), 
            new SortDirective(ComponentConfiguration.PROPNAME_SERVER_TYPE));
    
    static final SortDirectives SORT_BY_SERVER_TYPE = new SortDirectives(
            new SortDirective(ComponentConfiguration.PROPNAME_SERVER_TYPE), 
            new SortDirective(ComponentConfiguration.PROPNAME_TEMPLATE_NAME),
            new SortDirective(ComponentConfiguration.PROPNAME_PATH));
    
    /**
     * Sorting by last modified falls back on path and then template name when dates are equal.
     */
    static final SortDirectives SORT_BY_LAST_MODIFIED = new SortDirectives(
            new SortDirective(ComponentConfiguration.PROPNAME_LAST_MODIFIED), 
            new SortDirective(ComponentConfiguration.PROPNAME_PATH),
            new SortDirective(ComponentConfiguration.PROPNAME_TEMPLATE_NAME));
    //-------------------------------------------------------------------
    
    public TransactionManager getTransactionManager() {
        // The transaction manager comes from the managed service and is used by createTD for each
        // page render.
        return getService().getTransactionManager();
    }
    
    //-------------------------------------------------------------------
    
    @Override
    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException 
    {
        printConfigurations(pRequest, pResponse, pOut);
    }
    
    //-------------------------------------------------------------------
    
    SortDirectives getSortDirectives(HttpServletRequest pRequest) {
        // A missing or blank value sorts by path, and so does any unrecognized value, through the
        // default branch. The match is case-sensitive, so "Template" also gives path order.
        String strSortBy = StringUtils.trimToNull(pRequest.getParameter(PARAM_SORT_BY));
        if(strSortBy == null)
            return SORT_BY_PATH;
        
        switch(strSortBy) {
        case "template" :
            return SORT_BY_TEMPLATE;
        case "serverType" : 
            return SORT_BY_SERVER_TYPE;
        case "lastModified" : 
            return SORT_BY_LAST_MODIFIED;
        case "path" : 
        default :    
            return SORT_BY_PATH;
            
        }
    }
    
    //-------------------------------------------------------------------
    protected void printConfigurations(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException 
    {
        pOut.println ("<h1>Component Configurations</h1>");
                
        // Normalizes the context root so the relative admin paths below can be appended directly:
        // "/" becomes "", "/dyn" becomes "/dyn/", and "" stays "".
        String strContextRoot = pRequest.getContextPath();
        if (strContextRoot.equals("/"))
            strContextRoot = "";
        else if (strContextRoot.length() > 0 && !strContextRoot.endsWith("/"))
            strContextRoot += "/";
        
                               
        ComponentConfigurationManager mgr = getService();
        try {
            // try-with-resources ends the demarcation in every case, and success is flagged only
            // after all output has been written.
            try (RepositoryTransactionDemarcation td = createTD()) {
                SortDirectives sd = getSortDirectives(pRequest);
                // Asks the manager for configurations with a null Query, 0, -1 and the chosen sort
                // directives. A null result prints "(none)" instead of a table.
                ComponentConfiguration [] configs = mgr.getComponentConfigurations((Query) null, 0, -1, getSortDirectives(pRequest));
                if (configs == null) {
                    pOut.print("(none)<p>");
                } else {
                    pOut.println("<table>");
                    pOut.println("  <tr>");
                    // Each header links back to this same page with a sortBy value that
                    // getSortDirectives recognizes, so clicking a column re-sorts by it.
                    pOut.println("    <th><a href=\"" + formatServiceName(pRequest.getPathInfo(), pRequest)  + "?sortBy=path" + "\">Path</a></th>");
                    pOut.println("    <th><a href=\"" + formatServiceName(pRequest.getPathInfo(), pRequest)  + "?sortBy=serverType" + "\">Server Type</a></th>");
                    pOut.println("    <th><a href=\"" + formatServiceName(pRequest.getPathInfo(), pRequest)  + "?sortBy=template" + "\">Template Name</a></th>");
                    pOut.println("    <th><a href=\"" + formatServiceName(pRequest.getPathInfo(), pRequest)  + "?sortBy=lastModified" + "\">Last Modified</a></th>");
                    pOut.println("    <th>Settings</th>");
                    pOut.print  ("      <th>Action</th>");
                    pOut.println("  </tr>");
                        
                    int rowcount = 0;
                    for (ComponentConfiguration configCur : configs) {
                        // Row classes alternate, starting from zero: row 0 is even, row 1 is odd,
                        // row 2 is even again.
                        String tableRowClass = ((rowcount++ % 2) == 0)?"even":"odd";
                        
                        pOut.println("  <tr class='" + tableRowClass + "'>");
                        pOut.println("    <td>" + escapeHtml(configCur.getPath()) + "</td>");
                        pOut.println("    <td>" + escapeHtml(configCur.getServerType()) + "</td>");
                        pOut.println("    <td>" + escapeHtml(configCur.getTemplateName()) + "</td>");
                        // A null date leaves the cell empty; other dates use Date.toString,
                        // escaped.
                        pOut.println("    <td>" + (configCur.getLastModified() == null ? "" : escapeHtml(configCur.getLastModified().toString())) + "</td>");
                        pOut.print  ("     <td>");
                        writeOutSettings(pOut, configCur);
                        pOut.print  ("     </td>");
                        // The Edit URL is the context root plus the configfromdb admin page with a
                        // repositoryId parameter, passed through encodeURL so the servlet
                        // container can add a session id when needed.
                        pOut.print ("     <td><a href=\"" + 
                                pResponse.encodeURL(strContextRoot + appendQueryParams("atg/dynamo/admin/en/configfromdb/index.jhtml", "repositoryId", configCur.getRepositoryId())) + "\">Edit</a></td>");
                        pOut.println("  </tr>");
                    }
                    pOut.println("</table>");
                }
                
                // create link
                pOut.println("<p><a href=\"" + strContextRoot + "atg/dynamo/admin/en/configfromdb/index.jhtml\">Create New Component Configuration</a><p>");
                
                // This is reached only when no exception was thrown while fetching or printing.
                td.setSuccess(true);
            }
        } catch (RepositoryException e) {
            // Repository failures are wrapped so callers see only the servlet's declared exception
            // types.
            throw new ServletException(e);
        }       
    }

    protected String appendQueryParams(String pURL, Object... pKeyValuePairs) {
        StringBuilder strbuf = new StringBuilder(pURL);
        // Key-value pairs are passed alternately, for example ("repositoryId", id), and appended
        // to the URL text in the buffer.
        URLParamUtils.appendKeyValuePairsByType(strbuf, true, pKeyValuePairs);
        return strbuf.toString();
    }
    
    protected String escapeHtml(String pString) {
        return StringUtils.escapeHtmlString(pString);
    }
    
    public void writeOutSettings(ServletOutputStream pOut, ComponentConfiguration pConfig) throws IOException {
        // Content is escaped before newlines become "<br>", so the inserted tags survive while any
        // markup in the content is neutralized. A trailing "<br>" is added unless the content
        // already ends with one, so the property list starts on a new line.
        if (pConfig.getContent() != null) {
            String strContent = escapeHtml(pConfig.getContent());
            strContent = strContent.replace("\n", "\n<br>");
            pOut.println(strContent);
            if (!strContent.trim().endsWith("<br>"))
                pOut.println("<br>");
        }
        
        Map<String, OperatorAndValue> valuesMap = getService().getValuesMap(pConfig);
        
        // Property names are sorted so the output order is stable. Each entry is printed as name,
        // operator and value with no spaces, escaped as a whole, and entries are separated by ",
        // ".
        String[] propNames = valuesMap.keySet().toArray(new String[] {});
        Arrays.sort(propNames);
        
        boolean bFirst = true;
        
        for (String strProp : propNames) {
            OperatorAndValue opAndVal = valuesMap.get(strProp);
            
            if (bFirst)
                bFirst = false;
            else
                pOut.print(", ");
        
            pOut.print(escapeHtml(strProp + opAndVal.getOperator() + opAndVal.getValue()));      
        }
    }
    //--------------------------------------------
    
    RepositoryTransactionDemarcation createTD() 
    throws RepositoryException 
    {
        // A new demarcation is created for each call, using the service's transaction manager.
        return new RepositoryTransactionDemarcation(getTransactionManager());
    }

    //---------------------------------------------------------------------------
    
    public ComponentConfigurationAdminServlet(ComponentConfigurationManager pService, Nucleus pNucleus)
    {
        // The managed service and the Nucleus are handed to ServiceAdminServlet, and getService
        // later returns that service.
        super (pService, pNucleus);
    }

}
