package atg.common.text;

import atg.core.text.DateFormatter;
import atg.core.text.DateFormatters;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a replica of ATG's DateFormattersAdminServlet such that
 * it will work with an arbitrary service implementing atg.core.text.DateFormatters.
 * In particular, the <code>DateFormatters</code> instance must have a method
 * publicly available named <code>getNameToDateFormatter()</code> that returns
 * an <code>Map&lt;String, DateFormatter&gt;</code>.
 *
 */
public class DateFormattersAdminServlet extends ServiceAdminServlet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/text/DateFormattersAdminServlet.java#3 $$Change: 1174377 $";

    /**
     * Keeps the service typed as DateFormatters so getNameToDateFormatter() can be called without
     * a cast.
     */
    final DateFormatters mDateFormatters;

    /**
     * Constructor for DateFormattersAdminServlet.
     *
     * @param pService the DateFormatters to which this servlet will be attached
     * @param pNucleus the Nucleus holding the provided DateFormatters
     *
     * @see ServiceAdminServlet#ServiceAdminServlet(Service, Nucleus)
     */
    public DateFormattersAdminServlet(DateFormatters pService, Nucleus pNucleus) {
	super(pService, pNucleus);
	mDateFormatters = pService;
    }

    @Override
    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException {
        // The standard service admin output is printed first, so the formatter table comes after
        // it.
        super.printAdmin(pRequest, pResponse, pOut);

        Map<String, DateFormatter> map = mDateFormatters.getNameToDateFormatter();

        pOut.println("<h1>Registered DateFormatter instances</h1>");
        // An empty registry prints a one-line note instead of an empty table.
        if (map.isEmpty()) {
            pOut.println("No named DateFormatter instances registered.<p>");
        } else {
            // The names are sorted so the rows are listed alphabetically, whatever the map's
            // iteration order.
            String[] keys = map.keySet().toArray(new String[0]);
            Arrays.sort(keys);

            pOut.println("<table border>");
            pOut.println("  <tr>");
            pOut.println("    <th>Name</th>");
            pOut.println("    <th>Sample Date</th>");
            pOut.println("  </tr>");
            // Counting starts at 1, so the first row is "odd" and rows then alternate odd, even,
            // odd.
            int rowcount= 1;
            // One timestamp is taken for all rows, so every sample shows the same instant.
            Date dateNow = new Date(System.currentTimeMillis());
            for (String strKey : keys) {
                DateFormatter formatter = map.get(strKey);
                String tableRowClass = ((rowcount++ % 2) == 0) ? "even" : "odd";
                pOut.println("  <tr class=\"" + tableRowClass + "\">");
                // A name mapped to null shows a placeholder instead of throwing.
                String strDate = formatter == null ? "(no formatter)" : formatter.formatDate(dateNow, null);
                pOut.println("    <td>" + strKey + "</td>");
                pOut.println("    <td>" + strDate + "</td>");
                pOut.println("  </tr>");
            }
            pOut.println("</table>");
        }
    }
}
