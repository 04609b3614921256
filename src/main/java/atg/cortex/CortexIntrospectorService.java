/*
 * A Nucleus service that answers CortexIntrospector calls by handing them to one private
 * CortexIntrospectorImpl, so lookups and registrations share that object's cache. It adds an admin
 * page that lists every class and Cortex pair currently held in that cache, including the pairs
 * that getCortex cached on its own through a factory or a named class.
 */
package atg.cortex;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CortexIntrospectorService
  extends GenericService
  implements CortexIntrospector {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospectorService.java#3 $$Change: 1174377 $";

  /**
   * One per service; getCortex, registerCortex and the admin page all read or write this same
   * cache.
   */
  CortexIntrospectorImpl mIntrospector = new CortexIntrospectorImpl();




  public Cortex getCortex(Class pClass) {
    return mIntrospector.getCortex(pClass);
  }



  public void registerCortex(Class pClass, Cortex pCortex) {
    mIntrospector.registerCortex(pClass, pCortex);
  }



  protected Servlet createAdminServlet() {
    // Declared inside the method so it can reach mIntrospector and the enclosing service's
    // getNucleus.
    class AdminServlet extends ServiceAdminServlet {
      public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospectorService.java#3 $$Change: 1174377 $";

      
      public AdminServlet(Object pService) {
        super(pService, CortexIntrospectorService.this.getNucleus());
      }

      protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut) 
        throws ServletException, IOException {
        
        pOut.println("<h2>Cached Cortex Objects</h2>");
        pOut.println("<table border>");
        pOut.println("<tr><th>Class</th><th>Cortex</th></tr>");
        // This is the live Hashtable rather than a snapshot, so rows come out in hash order with
        // no sorting.
        Dictionary d = mIntrospector.getCache();
        for (Enumeration e = d.keys(); e.hasMoreElements(); ) {
          Class cl = (Class) e.nextElement();
          Cortex c = (Cortex) d.get(cl);
          pOut.print("<tr><td>");
            pOut.print(formatObject(cl, pRequest));
          pOut.print("</td><td>");
            pOut.print(formatObject(c, pRequest));
          pOut.println("</td></tr>");
        }
        pOut.println("</table>");
      }
    }
    
    return new AdminServlet(this);
  }

  
}
