/*
 * Renders an HTML admin page for one zNode, chosen by the zkPath request parameter, which defaults
 * to the root. The page shows a heading, optional content, stat fields, and a table of children
 * whose links point back to this page with the child's path. Content is offered only when the node
 * has data, and shown only when showContent is "true". It is first shown as the toString of
 * ZkClient.readData; if that throws, it falls back to raw bytes mapped one per character. The
 * client comes from ZooKeeperClientServiceImpl, and when there is none the page prints "Not
 * connected." after the heading.
 */
package atg.service.zookeeper.impl;

import atg.core.io.EscapedUnicodeFilterWriter;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.zookeeper.data.Stat;

/**
 * Provides an easy way to view the current zNode-tree of the zookeeper server.
 **/
public class ZooKeeperClientAdminServlet<T extends ZooKeeperClientServiceImpl> extends ServiceAdminServlet<T> {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperClientAdminServlet.java#1 $";
    /**
     * the name of the parameter for the zookeeper path to show.
     */
    public static final String PARAM_NAME_ZKPATH = "zkPath";
    /**
     * the name of the parameter for whether to show content.
     */
    public static final String PARAM_NAME_SHOW_CONTENT = "showContent";

    /** @see atg.nucleus.ServiceAdminServlet#printAdmin(HttpServletRequest, HttpServletResponse, ServletOutputStream) */
    @Override
    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException {
        // get the file path to describe
        String strPath = pRequest.getParameter(PARAM_NAME_ZKPATH);
        String strShowContent = pRequest.getParameter(PARAM_NAME_SHOW_CONTENT);
        // With no parameter the page starts at the root node.
        if (strPath == null) {
            strPath = "/";
        }
        // The base URL for every link on the page; appendToUrlAndEscape adds the zkPath and
        // showContent parameters to it.
        String strBaseURL = formatServiceName(pRequest.getPathInfo(), pRequest);
        final ZkClientWrapper client = ((ZooKeeperClientServiceImpl) getService()).getClient();

        pOut.println("<h3>Node " + StringUtils.escapeHtmlString(strPath) + "</h3>");
        if (client == null) {
            // we have no connection and therefore cannot check for the path
            pOut.println("Not connected.");
            return;
        }

        // A null stat means the node does not exist, which skips the content block and ends the
        // page at "Does not exist."
        Stat stat = client.getStat(strPath);

        // print out the contents of this node.
        if (stat != null && 0 != stat.getDataLength()) { // only show content if there is actual content
            // The link is a toggle: while content is hidden it adds showContent=true, and while
            // content is shown it leaves that parameter out.
            if (!"true".equals(strShowContent)) {
                final String strUrl = appendToUrlAndEscape(strBaseURL, PARAM_NAME_ZKPATH, strPath, PARAM_NAME_SHOW_CONTENT, "true");
                pOut.println("<a href=\"" + strUrl + "\">Show Content</a><P>");
            } else {
                final String strUrl = appendToUrlAndEscape(strBaseURL, PARAM_NAME_ZKPATH, strPath);
                pOut.println("<a href=\"" + strUrl + "\">Hide Content</a><P>");

                pOut.println("<h5>Content:</h3>");

                boolean bWritten = false;
                // try to show as text

                try {
                    // readData decodes through the client's serializer; if that throws, bWritten
                    // stays false and the raw-byte view below is tried.
                    Object objData = client.readData(strPath);
                    pOut.println("<pre>");
                    if (objData == null) {
                        pOut.println("null");
                    } else {
                        pOut.println(StringUtils.escapeHtmlString(objData.toString()));
                    }
                    pOut.println("</pre>");

                    bWritten = true;
                } catch (ThreadDeath e) {
                    throw e;
                } catch (Exception e) {
                    // The trace goes to standard error and nothing is written to the page, so the
                    // raw-byte path runs next.
                    e.printStackTrace();
                }

                // try to show raw bytes
                if (!bWritten) {
                    try {
                        byte[] bytes = client.getBytes(strPath);

                        if (bytes == null) {
                            pOut.println("null<p>");
                        } else {
                            if (bytes.length == 0) {
                                pOut.println("(empty)<p>");
                            } else {
                                // copy byte to char
                                char[] chars = new char[bytes.length];
                                for (int i = 0; i < bytes.length; i++) {
                                    // Each byte is masked to 0..255 and used as one character, so
                                    // byte -61 (0xC3) becomes U+00C3, and a multi-byte UTF-8
                                    // sequence shows as several characters.
                                    chars[i] = (char) (bytes[i] & 0xff);
                                }

                                // The writer wraps the same servlet stream. The flush before the
                                // next println pushes its buffered text out ahead of the closing
                                // pre tag.
                                final EscapedUnicodeFilterWriter writer =
                                        new EscapedUnicodeFilterWriter(new OutputStreamWriter(pOut, "utf8"));
                                pOut.println("<pre>");
                                writer.write(StringUtils.escapeHtmlString(new String(chars)));
                                writer.flush();
                                pOut.println("</pre>");
                            }
                        }
                        bWritten = true;
                    } catch (ThreadDeath e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // print out the stat of this node.
        if (stat == null) {
            // Returning here leaves out the stat and children sections for a missing node.
            pOut.println("Does not exist.");
            return;
        }

        pOut.println("Stat");
        pOut.println("<b>Version</b>:" + stat.getVersion() + "<br>");
        pOut.println("<b>Data length</b>:" + stat.getDataLength() + "<br>");
        // Zero timestamps print as a non-breaking space, not as the epoch date.
        pOut.println("<b>Creation time</b>:" + getDateOrNonBreakingSpace(stat.getCtime()) + "<br>");
        pOut.println("<b>Last modified time</b>:" + getDateOrNonBreakingSpace(stat.getMtime()) + "<br>");
        pOut.println("<p>");

        // write out a table of the children, if any
        List<String> children = client.getChildren(strPath);
        // The children table is built only when the node has at least one child; otherwise the
        // page says so.
        if (children != null && !children.isEmpty()) {

            pOut.println("<h5>Children</h5>");
            pOut.println("<table>");
            pOut.println("<tr><th>Name</th><th>Version</th><th>Data Length</th><th>Number of Children</th><th>Creation Time</th><th>Modification Time</th></tr>");
            int rowcount = 0;
            for (String strChild : children) {
                // Avoids a double slash: at "/" the child "a" gives "/a", and at "/a" the child
                // "b" gives "/a/b".
                String strChildPath = strPath + (strPath.endsWith("/") ? "" : "/") + strChild;
                final String strUrl = appendToUrlAndEscape(strBaseURL, PARAM_NAME_ZKPATH, strChildPath);

                // Rows alternate between even and odd, starting with even for the first child.
                final String tableRowClass = rowcount++ % 2 == 0 ? "even" : "odd";
                pOut.println("<tr class=\"" + tableRowClass + "\">");
                pOut.println("<td><a href=\"" + strUrl + "\">" + StringUtils.escapeHtmlString(strChild) + "</a>" + "<BR>" + "</td>");

                // This is null if the child is deleted between listing and lookup, and then the
                // row has only the name cell.
                Stat statChild = client.getStat(strChildPath);

                if (statChild != null) {
                    pOut.println("<td>" + statChild.getVersion() + "</td>");
                    pOut.println("<td>" + statChild.getDataLength() + "</td>");
                    pOut.println("<td>" + statChild.getNumChildren() + "</td>");
                    pOut.println("<td>" + getDateOrNonBreakingSpace(statChild.getCtime()) + "</td>");
                    pOut.println("<td>" + getDateOrNonBreakingSpace(statChild.getMtime()) + "</td>");
                }

                pOut.println("</tr>");
            }
            pOut.println("</table>");
        } else {
            pOut.println("No children.");
        }
        pOut.println("<p>");
    }

    /**
     * Convert a long representing milliseconds to be a string with format "EEE MMM dd HH:mm:ss zzz yyyy". If the long <code>pDate</code> is zero, return a
     * &amp;nbsp; string
     * 
     * @param pDate the time stamp to convert
     * @return the formatted string output
     */
    protected String getDateOrNonBreakingSpace(long pDate) {
        // Zero is treated as an unset time and becomes "&nbsp;" so table cells keep their shape.
        // Any other value is formatted by Date.toString in the JVM's default time zone.
        if (pDate == 0) {
            return "&nbsp;";
        }

        return new Date(pDate).toString();
    }

    /**
     * Passes the service and Nucleus to ServiceAdminServlet, whose getService supplies the client
     * that printAdmin uses.
     */
    public ZooKeeperClientAdminServlet(T pService, Nucleus pNucleus) {
        super(pService, pNucleus);
    }
}
