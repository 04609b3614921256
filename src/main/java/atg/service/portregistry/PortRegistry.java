package atg.service.portregistry;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.service.roster.ServerDataRoster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a central registry for all services that use ports on this machine.
 * It records which port is used by which service.
 * <P>
 * If a roster is set, the ports in use are also kept as roster data.
 */
public class PortRegistry
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/portregistry/PortRegistry.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // member variables
  
  Map<Integer, String> mPortToPath = new ConcurrentHashMap<Integer, String>();

  Dictionary mEntries;
  
  //-------------------------------------
  // properties

  /**
   * <P>If set, this component will write to a data roster
   *
   */
  private ServerDataRoster<Map<String, List<Integer>>> mRoster;
  /**
   * <P>If set, this component will write to a data roster
   *
   */
  public void setRoster(ServerDataRoster<Map<String, List<Integer>>> pRoster) 
  {
    mRoster = pRoster;
  }
  /**
   * <P>If set, this component will write to a data roster
   *
   */
  public ServerDataRoster<Map<String, List<Integer>>> getRoster() 
  {
    return mRoster;
  }



  //-------------------------------------
  // public methods

  /**
   * Called to register that a given port is in use. Only call this method when a 
   * port has definitely been opened.
   */
  public synchronized void addEntry (int pPort, String pServicePathName) {
    // One path per port; adding a port again replaces its earlier path. The roster is rewritten on
    // every change.
    mPortToPath.put(pPort, pServicePathName);
    updateRoster();
  }

  /**
   * Called to register that a given port is no longer in use.
   */
  public synchronized void removeEntry (int pPort, String pServicePathName) {
    // Removal is by port only; the path argument is not compared.
    mPortToPath.remove(pPort);
    updateRoster();
  }

  //-------------------------------------
  // service methods

  public synchronized void doStartService ()
      throws ServiceException 
  {
  }

  public synchronized void doStopService ()
      throws ServiceException 
  {
    // Clears only the roster copy; the in-memory entries stay.
    if (getRoster() != null)
      getRoster().removeDataForThisServer();

    super.doStopService();
  }

  //-------------------------------------
  // roster stuff

  /** 
   * This writes the data roster entry for this port registry. 
   */
  protected synchronized void updateRoster() {
    ServerDataRoster<Map<String, List<Integer>>> roster = getRoster();
    // Without a roster the registry is kept in memory only.
    if (roster == null)
      return;

    //-- build map from path to integer list
    Map<String, List<Integer>> mapReversed = new HashMap<String, List<Integer>>();
    List<Integer> listPorts;
    String strPath;
    int port;

    for (Map.Entry<Integer, String> entryCur : mPortToPath.entrySet()) {
      strPath = entryCur.getValue();
      port = entryCur.getKey().intValue();
      listPorts = mapReversed.get(strPath);

      if (listPorts == null) {
        listPorts = new ArrayList<Integer>(1);
        mapReversed.put(strPath, listPorts);
      }

      listPorts.add(port);
    }

    //-- set
    roster.setDataForThisServer(mapReversed);
  }

  //-------------------------------------
  // admin stuff

  protected Servlet createAdminServlet() {
    class AdminServlet extends ServiceAdminServlet {
      public AdminServlet(Object pService) {
        super(pService, PortRegistry.this.getNucleus());
      }

      protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut) 
        throws ServletException, IOException
      {
        pOut.println("<h2>Ports in use by services</h2>");
        pOut.println("<table border>");
        pOut.println("<tr><th>Port number</th><th>Service name</th></tr>");

        // Reads without the registry lock from a snapshot of the ports, sorted so rows appear in
        // ascending port order.
        Integer[] ports = mPortToPath.keySet().toArray(new Integer[0]);
        Arrays.sort(ports);
        String strPath;
        
        for (Integer port : ports) {
          pOut.print("<tr><td>");
          pOut.print(port.intValue());
          pOut.print("</td><td>");
          strPath = mPortToPath.get(port);
          pOut.print(formatServiceLink(strPath, pRequest));
          pOut.print(strPath);
          pOut.println("</a></td></tr>");
        }

        pOut.println("</table>");
      }
    }
    
    return new AdminServlet(this);
  }
}
