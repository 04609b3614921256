package atg.adapter.gsa;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

/**
 * The admin page of a GSARepository: the cache mode and the item cache of each item
 * descriptor, with an action that invalidates the caches (parameter invalidate=true, or
 * invalidate=NAME for one item descriptor).
 */
public class GSAAdminServlet extends ServiceAdminServlet<GSARepository> {

  static final long serialVersionUID = 1L;

  /** the repository whose caches are shown */
  transient GSARepository mRepository;

  /** the transaction manager of the repository */
  transient TransactionManager mTransactionManager;

  /**
   * @param pService the component shown
   * @param pRepository the repository whose caches are shown
   * @param pNucleus the Nucleus
   * @param pTransactionManager the repository's transaction manager
   */
  public GSAAdminServlet(GSARepository pService, GSARepository pRepository, Nucleus pNucleus,
                         TransactionManager pTransactionManager) {
    super(pService, pNucleus);
    mRepository = pRepository;
    mTransactionManager = pTransactionManager;
  }

  @Override
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {
    String invalidate = pRequest.getParameter("invalidate");
    String[] names = mRepository.getItemDescriptorNames();
    if (invalidate != null && names != null) {
      for (String name : names) {
        if (invalidate.equals("true") || invalidate.equals(name)) {
          GSAItemDescriptor desc = descriptor(name);
          if (desc != null)
            desc.invalidateCaches();
        }
      }
      pOut.println("<p>Caches invalidated: " + escape(invalidate) + "</p>");
    }
    pOut.println("<h2>Item caches</h2>");
    pOut.println("<table border=\"1\"><tr><th>item descriptor</th><th>cache mode</th><th>cache size</th><th>items</th></tr>");
    for (int i = 0; names != null && i < names.length; i++) {
      GSAItemDescriptor desc = descriptor(names[i]);
      if (desc == null)
        continue;
      ItemCache cache = desc.getItemCache();
      pOut.println("<tr><td>" + escape(names[i]) + "</td><td>" + escape(String.valueOf(desc.getCacheMode())) +
                   "</td><td>" + desc.getItemCacheSize() + "</td><td>" +
                   (cache == null ? 0 : cache.getItemIds().size()) + "</td></tr>");
    }
    pOut.println("</table>");
    pOut.println("<p><a href=\"" + escape(formatServiceName(getNucleus() == null ? null : getNucleus().getAbsoluteName(getService()), pRequest)) +
                 "?invalidate=true\">invalidate all caches</a></p>");
  }

  /** @return the GSA item descriptor of the name, or null */
  GSAItemDescriptor descriptor(String pName) {
    try {
      RepositoryItemDescriptor d = mRepository.getItemDescriptor(pName);
      return (d instanceof GSAItemDescriptor) ? (GSAItemDescriptor) d : null;
    }
    catch (RepositoryException exc) {
      return null;
    }
  }
}
