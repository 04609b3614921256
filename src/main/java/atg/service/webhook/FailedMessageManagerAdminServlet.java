/*
 * Renders an HTML admin page for the failed-message manager and runs bulk or per-message actions
 * on the failed sends it stores. printAdmin chooses between a counts view and a message-details
 * view based on the adminView request parameter. The counts view first carries out a confirmed
 * deleteAll, requeueAll or dequeueAll operation, then prints counts per server type, or per
 * message type when serverType is given, with action links that turn into confirm buttons after a
 * first click. The details view first applies delete, requeue or dequeue to the checked message
 * ids, then prints one page of messages with page navigation. Both views do their repository reads
 * and output inside a TransactionUtil action, wrapping IOExceptions in RepositoryException and
 * unwrapping them afterwards.
 */
package atg.service.webhook;

import atg.core.util.StringUtils;
import atg.dtm.TransactionUtil;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryException;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * This servlet makes it much easier to see (and manipulate) the status of failed message send attempts.
 */
public class FailedMessageManagerAdminServlet extends ServiceAdminServlet {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/FailedMessageManagerAdminServlet.java#1 $";

  /**
   * Request parameter naming a bulk operation; the values acted on are deleteAll, requeueAll and
   * dequeueAll, and any other value only triggers the confirmation prompt.
   */
  public static final String PARAM_OPERATION = "adminOp";
  
  /**
   * Any non-blank value marks the operation as confirmed; the confirm buttons are submit inputs
   * named confirmed, so posting one supplies it.
   */
  public static final String PARAM_CONFIRMED = "confirmed";
  
  /**
   * Only the value VIEW_MESSAGE_DETAILS selects the details page; any other value, or none, shows
   * the counts table.
   */
  public static final String PARAM_VIEW = "adminView";
  
  public static final String PARAM_QUEUED = "queued";
  
  /**
   * If specified only print details for the specified server type.
   */
  public static final String PARAM_SERVER_TYPE = "serverType";

  /**
   * Server type a bulk operation targets; the counts table also uses it to pick the row that shows
   * the confirm button. When serverType is present as well, serverType takes precedence through
   * or.
   */
  public static final String PARAM_SERVER_TYPE_FOR_OPERATION = "serverTypeForOp";
  
  /**
   * If specified only perform the operations for the specified message type.
   */
  public static final String PARAM_MESSAGE_TYPE_FOR_OPERATION = "msgTypeForOp";
  
  /**
   * Set to "true" if requesting queued messages.
   */
  public static final String PARAM_QUEUED_FLAG = "queuedFlag";
  
  /**
   * Message type filter for the details view; in the counts view it takes precedence over
   * msgTypeForOp for bulk operations.
   */
  public static final String PARAM_MESSAGE_TYPE = "msgType";

  /**
   * One-based page number as the user sees it; printMessageDetails converts it to a zero-based
   * index and clamps it.
   */
  public static final String PARAM_PAGE_NUM = "pageNum";
  
  /**
   * Only the exact value "true" adds the JSON content column to the details table.
   */
  public static final String PARAM_SHOW_MSG_CONTENT = "showMsgContent";
  
  public static final String VIEW_MESSAGE_DETAILS = "msgDetails";
  
  /**
   * Source of counts, message pages, the bulk and per-id operations, logging and the transaction
   * manager for both views.
   */
  FailedMessageManager mFailedMessageManager;
  
  /**
   * The manager is handed to the superclass as the administered service, along with its Nucleus.
   */
  public FailedMessageManagerAdminServlet(FailedMessageManager pFailedMessageManager) {
    super(pFailedMessageManager, pFailedMessageManager.getNucleus());
    mFailedMessageManager = pFailedMessageManager;
  }
  
  /**
   * Both view methods run their repository reads and page output in a transaction obtained from
   * this manager.
   */
  public TransactionManager getTransactionManager() {
    return mFailedMessageManager.getTransactionManager();
  }
  
  @Override
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException {    
    String strView = pRequest.getParameter(PARAM_VIEW);
    // Any view value other than the details value, including null, falls through to the counts
    // table.
    if(VIEW_MESSAGE_DETAILS.equals(strView)) {
      printMessageDetails(pRequest, pResponse, pOut);
    }
    else {
      printFailedCountsTable(pRequest, pResponse, pOut);      
    }
  }
  
  /**
   * Prints out the table of failed message counts by server type, or by message type when a server type
   * is given -- with links to see the failed messages in detail.
   * 
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @throws ServletException
   * @throws IOException
   */
  protected void printFailedCountsTable(final HttpServletRequest pRequest, final HttpServletResponse pResponse, final ServletOutputStream pOut )
  throws ServletException, IOException {
    
    // Null selects the top-level table over all known server types; a value switches to the
    // per-message-type table for that server type and also narrows bulk operations.
    final String strServerType = pRequest.getParameter(PARAM_SERVER_TYPE);

    final String strServerTypeOp = pRequest.getParameter(PARAM_SERVER_TYPE_FOR_OPERATION);
    
    final String strBaseURL = formatServiceName(pRequest.getPathInfo(), pRequest);

    // The form posts back to the same URL with the original query string, so the pending operation
    // parameters survive and the confirm button adds confirmed. String.valueOf turns a missing
    // query string into the text "null".
    final String strFullUrl = strBaseURL+"?"+escapeHtml(String.valueOf(pRequest.getQueryString()));
    
    final String strOperation = StringUtils.trimToNull(pRequest.getParameter(PARAM_OPERATION));

    final String strMessageType = StringUtils.trimToNull(pRequest.getParameter(PARAM_MESSAGE_TYPE));
    
    final String strMessageTypeOp = StringUtils.trimToNull(pRequest.getParameter(PARAM_MESSAGE_TYPE_FOR_OPERATION));

    // All three flags compare the same operation string, so at most one of them is true.
    final boolean bDelete = "deleteAll".equals(strOperation);
    
    final boolean bRequeue = "requeueAll".equals(strOperation);
    
    final boolean bDequeue = "dequeueAll".equals(strOperation);
    
    final boolean bConfirmed = null != StringUtils.trimToNull(pRequest.getParameter(PARAM_CONFIRMED));

    // Only "true" selects queued (waiting for requeue) messages; otherwise idle messages are
    // meant.
    final boolean bQueuedFlag = "true".equals(StringUtils.trimToNull(pRequest.getParameter(PARAM_QUEUED_FLAG)));
    
    String strMessage = null;
    
    // Operations run only on the second request: clicking an action link renders a confirm button,
    // and submitting that button posts confirmed along with the original query.
    if(bConfirmed && (bDelete || bRequeue || bDequeue)) {
      
      try {
        
        if(bDelete) {
          // or prefers serverType over serverTypeForOp and msgType over msgTypeForOp; for example
          // serverType=A with msgTypeForOp=B deletes the B messages of server type A.
          int cTotalDeleted = mFailedMessageManager.deleteFailedMessagesAcrossTransactions(or(strMessageType, strMessageTypeOp), bQueuedFlag, or(strServerType, strServerTypeOp));
          strMessage = "Deleted "+cTotalDeleted+"  messages.";
          if(mFailedMessageManager.isLoggingInfo()) mFailedMessageManager.logInfo(strMessage);
        }
        else if(bRequeue || bDequeue) {
          // The resend flag is true for requeue and false for dequeue; the queued flag is not
          // passed to this call.
          int cTotalMarked = mFailedMessageManager.setResendOnMessagesAcrossTransactions(or(strMessageType, strMessageTypeOp), or(strServerType, strServerTypeOp), bRequeue);
          if(bRequeue) strMessage = "Marked "+cTotalMarked+" messages for requeueing.";
          else strMessage = "Unmarked "+cTotalMarked+" messages for requeueing.";
          if(mFailedMessageManager.isLoggingInfo()) mFailedMessageManager.logInfo(strMessage);
        }
        
      } catch (RepositoryException e) {
        // A repository failure here aborts the request before any table output is written.
        throw new ServletException(e);
      }
        
    }
    else if((strMessage == null) && (strOperation != null) && !bConfirmed) {
      // An operation link clicked without confirmation shows this prompt; the matching row then
      // renders a submit button in place of its link.
      strMessage = "Please confirm operation below.";
    }
    
    // Final copy so the anonymous transaction action can read the message.
    final String strOpMessage = strMessage;

    try {

      // Counts and table output all happen in one transaction; IOExceptions from writing are
      // wrapped as RepositoryException so they pass through doInTransaction, and the catch at the
      // end unwraps them.
      new TransactionUtil.RepositoryTransactionAction<Void>() {
        public Void doInTransaction() throws RepositoryException {
          try {
            if(strServerType == null) {
              
              pOut.println("<h1>Failed Messages</h1>");
              
              if(strOpMessage != null) {
                pOut.println("<b>"+strOpMessage+"</b><p>");
              }
              
              // The #confirm fragment makes the browser scroll to the confirm button, which
              // carries id confirm.
              pOut.println("<form action=\""+strFullUrl+"#confirm\" method=\"POST\">");
              
              // Print table of counts per server type
              // With links to drill down to message types
              pOut.println("<table>");
              pOut.println("  <tr>");
              pOut.println("    <th>Server Type</th>");
              pOut.println("    <th>Idle</th>");
              pOut.println("    <th>Idle Message Actions</th>");
              pOut.println("    <th>Waiting for Requeue</th>");
              pOut.println("    <th>Waiting for Requeue Message Actions</th>");
              pOut.println("  <tr>");
              
              int rowcount = 0;
              
              // Rows alternate class even and odd, beginning with even.
              for(String strServerTypeCur : mFailedMessageManager.getKnownServerTypes()) {
                String tableRowClass = (rowcount++ % 2 == 0 ? "even": "odd");
                pOut.println("  <tr class='"+tableRowClass+"'>");
                
                try {
                  pOut.println("    <td><a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_SERVER_TYPE, strServerTypeCur)+"\">"+strServerTypeCur+"</a></td>");
                
                  // The idle count links to the details view for this server type across all
                  // message types, since the message type passed is null.
                  pOut.println("    <td><a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_VIEW, VIEW_MESSAGE_DETAILS, PARAM_SERVER_TYPE, strServerTypeCur)+"\">"+mFailedMessageManager.getFailedMessagesCount(null, false, strServerTypeCur)+"</a></td>");
                  pOut.println("    <td>");
                  // The confirm button replaces the link only in the row named by serverTypeForOp
                  // and only when the queued flag fits the operation: false for requeue and
                  // delete, which act on idle messages, and true for dequeue.
                  if(bRequeue && !bConfirmed && !bQueuedFlag && strServerTypeCur.equals(strServerTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Requeue All Idle'/></a>");
                  }
                  else {
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_OPERATION, "requeueAll", PARAM_SERVER_TYPE_FOR_OPERATION, strServerTypeCur)+"\">"+"Requeue All Idle</a>");
                  }

                  if(bDelete && !bConfirmed && !bQueuedFlag && strServerTypeCur.equals(strServerTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Delete All Idle'/></a>");
                  }
                  else {
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_OPERATION, "deleteAll", PARAM_SERVER_TYPE_FOR_OPERATION, strServerTypeCur)+"\">"+"Delete All Idle</a>");
                  }
                  pOut.println("    </td>");
                  
                  // The waiting-for-requeue count uses the queued flag, and its details link
                  // carries queuedFlag=true.
                  pOut.println("    <td><a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_VIEW, VIEW_MESSAGE_DETAILS, PARAM_SERVER_TYPE, strServerTypeCur, PARAM_QUEUED_FLAG, "true")+"\">"+mFailedMessageManager.getFailedMessagesCount(null, true, strServerTypeCur)+"</a></td>");
                  pOut.println("    <td>");
                  if(bDequeue && !bConfirmed && bQueuedFlag && strServerTypeCur.equals(strServerTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Dequeue All'/></a>");
                  }
                  else {
                    // The dequeue link carries queuedFlag=true so that, on the next request, the
                    // dequeue confirm check matches this row.
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_OPERATION, "dequeueAll", PARAM_SERVER_TYPE_FOR_OPERATION, strServerTypeCur, PARAM_QUEUED_FLAG, "true")+"\">"+"Dequeue All</a>");
                  }
                  pOut.println("    </td>");
                }
                catch(IOException e) {
                  // Wrapped so the IOException can leave doInTransaction; it is unwrapped after
                  // the transaction.
                  throw new RepositoryException(e);
                }
                pOut.println("  </tr>");
              }
            }
            else {
              
              // The requested server type is HTML-escaped before it goes into the heading.
              pOut.println("<h1>Failed "+escapeHtml(strServerType)+" Messages</h1>");
              
              if(strOpMessage != null) {
                pOut.println("<b>"+strOpMessage+"</b><p>");
              }
              
              pOut.println("<form action=\""+strFullUrl+"#confirm\" method=\"POST\">");

              // Print table of counts per message type for this server type
              // with links to drill down to message details
              pOut.println("<table>");
              pOut.println("  <tr>");
              pOut.println("    <th>Message Type</th>");
              pOut.println("    <th>Idle</th>");
              pOut.println("    <th>Idle Message Actions</th>");
              pOut.println("    <th>Waiting For Requeue</th>");
              pOut.println("    <th>Waiting for Requeue Message Actions</th>");
              pOut.println("  <tr>");

              // Message types come from the sending filter's set and are sorted alphabetically so
              // the row order is the same on every request.
              Set<String> setMessageTypes = mFailedMessageManager.getWebHookSendingFilter().getMessageTypes();
              String[] messageTypes = setMessageTypes.toArray(new String[] {});
              Arrays.sort(messageTypes);
              
              // Starting at 1 makes the first row odd here, unlike the server-type table.
              int rowcount = 1;
              
              for(String strMessageType : messageTypes) {
                try {
                  String tableRowClass = (rowcount++ % 2 == 0 ? "even": "odd");
                  pOut.println("  <tr class='"+tableRowClass+"'>");
                  pOut.println("    <td>"+strMessageType+"</td>");
                  pOut.println("    <td><a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_VIEW, VIEW_MESSAGE_DETAILS, PARAM_MESSAGE_TYPE, strMessageType, PARAM_SERVER_TYPE, strServerType)+"\">"+mFailedMessageManager.getFailedMessagesCount(strMessageType, false, strServerType)+"</td>");
                  pOut.println("    </a><td>");
                  // In this table the confirm button depends only on the pending operation and
                  // msgTypeForOp; the queued flag is not checked.
                  if(bRequeue && !bConfirmed && strMessageType.equals(strMessageTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Requeue All'/></a>");
                  }
                  else {
                    // Each link keeps serverType, so the confirmed operation is limited to this
                    // server type as well as this message type.
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_SERVER_TYPE, strServerType, PARAM_OPERATION, "requeueAll", PARAM_MESSAGE_TYPE_FOR_OPERATION, strMessageType)+"\">"+"Requeue All</a>");
                  }

                  if(bDelete && !bConfirmed && strMessageType.equals(strMessageTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Delete All Idle'/></a>");
                  }
                  else {
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_SERVER_TYPE, strServerType, PARAM_OPERATION, "deleteAll", PARAM_MESSAGE_TYPE_FOR_OPERATION, strMessageType)+"\">"+"Delete All Idle</a>");
                  }
                  pOut.println("    </td>");
                  pOut.println("    <td><a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_VIEW, VIEW_MESSAGE_DETAILS, PARAM_QUEUED_FLAG, "true", PARAM_MESSAGE_TYPE, strMessageType, PARAM_SERVER_TYPE, strServerType)+"\">"+mFailedMessageManager.getFailedMessagesCount(strMessageType, true, strServerType)+"</td>");
                  pOut.println("    </a><td>");
                  if(bDequeue && !bConfirmed && strMessageType.equals(strMessageTypeOp)) {
                    pOut.println("    <a id='confirm'><input type='submit' name='confirmed' value='Confirm Dequeue All'/></a>");
                  }
                  else {
                    // Unlike the server-type table, this dequeue link does not add queuedFlag.
                    pOut.println("      <a href=\""+appendToUrlAndEscape(strBaseURL, PARAM_SERVER_TYPE, strServerType, PARAM_OPERATION, "dequeueAll", PARAM_MESSAGE_TYPE_FOR_OPERATION, strMessageType)+"\">"+"Dequeue All</a>");
                  }
                  pOut.println("    </td>");
                  pOut.println("  </tr>");
                }
                catch(IOException e) {
                  throw new RepositoryException(e);
                }
              }
            }
            // These closing tags are shared by both branches.
            pOut.println("</table>");
            pOut.println("</form>");
          }
          catch(IOException e) {
            throw new RepositoryException(e);
          }
          
          return null;
        }
      }.doWithTransaction(getTransactionManager());
      
    }
    catch(RepositoryException e) {
      // An IOException cause is rethrown unchanged, a ServletException cause is rethrown as
      // itself, and any other cause is wrapped in a new ServletException.
      Throwable cause = e.getCause();
      if(cause instanceof IOException) throw (IOException)cause;
      if(cause instanceof ServletException) throw (ServletException)e.getCause();
      throw new ServletException(cause);
    }
  }
  
  /**
   * Print a page of the failed messages for the given message type, or lump all types
   * if msgType is null, with actions on the selected messages.
   * 
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @throws ServletException
   * @throws IOException
   */
  protected void printMessageDetails(final HttpServletRequest pRequest, final HttpServletResponse pResponse, final ServletOutputStream pOut )
    throws ServletException, IOException {
    // Each flag is set by the name of the submit button pressed in the details form, posted along
    // with the checked msgId values.
    boolean bRequeue = null != StringUtils.trimToNull(pRequest.getParameter("requeueSelected"));
    boolean bDequeue = null != StringUtils.trimToNull(pRequest.getParameter("dequeueSelected"));
    boolean bDelete = null != StringUtils.trimToNull(pRequest.getParameter("deleteSelected"));
    boolean bShowContent = "true".equals(StringUtils.trimToNull(pRequest.getParameter(PARAM_SHOW_MSG_CONTENT)));
    boolean bQueued = "true".equals(StringUtils.trimToNull(pRequest.getParameter(PARAM_QUEUED_FLAG)));
        
    // Requeue and delete in one request are rejected; dequeue is not checked against either.
    if(bRequeue && bDelete) throw new ServletException("Cannot both requeue and delete selected. ");
    
    if(bRequeue || bDelete || bDequeue) {
      // msgId values are the repository ids from the checked boxes; with none checked, the action
      // is silently skipped.
      String[] msgIds = pRequest.getParameterValues("msgId");
      
      if((msgIds != null) && (msgIds.length != 0)) {
        try {
          // These calls run before, and outside, the transaction that renders the page, so the
          // counts and listing shown afterwards reflect them.
          if(bDelete) mFailedMessageManager.deleteFailedMessages(msgIds);
          if(bRequeue) mFailedMessageManager.setResend(msgIds, true);
          if(bDequeue) mFailedMessageManager.setResend(msgIds, false);
          
        }
        catch(RepositoryException e) {
          throw new ServletException(e);
        }
      }
    }
    
    try {
      new TransactionUtil.RepositoryTransactionAction<Void>() {      
        public Void doInTransaction() throws RepositoryException {
          try {
            
            String strServerType = pRequest.getParameter(PARAM_SERVER_TYPE);
            String strMessageType = pRequest.getParameter(PARAM_MESSAGE_TYPE);
            String strPageNum = pRequest.getParameter(PARAM_PAGE_NUM);
            boolean bQueuedFlag = "true".equals(StringUtils.trimToNull(pRequest.getParameter(PARAM_QUEUED_FLAG)));
            
            String strBaseURL = formatServiceName(pRequest.getPathInfo(), pRequest);
            String strFullUrl = strBaseURL+"?"+escapeHtml(String.valueOf(pRequest.getQueryString()));
            
            StringBuilder strbuf = new StringBuilder();
            
            // The heading is built from the filters; serverType A, msgType B and idle messages
            // give Server Type "A" , Object Type "B" Idle Message Details.
            if(strServerType != null) {
              strbuf.append("Server Type \"").append(escapeHtml(strServerType)).append("\" ");
            }
  
            if(strMessageType != null) {
              if(strbuf.length() != 0) strbuf.append(", ");
              strbuf.append("Object Type \"").append(escapeHtml(strMessageType)).append("\" ");
            }
            
            strbuf.append((bQueuedFlag ? "Queued " : "Idle "));
            
            strbuf.append("Message Details");
            
            pOut.println("<h1>"+strbuf+"</h1>");
            
            int cAllMessages = mFailedMessageManager.getFailedMessagesCount(strMessageType, bQueuedFlag, strServerType);
            
            // The page size must be positive, because it is used as a divisor below.
            int cPageSize = mFailedMessageManager.getAdminMessageViewPageSize();
            
            int idxLastPageRemainder = cAllMessages % cPageSize; 
            
            int idxLastPageStart;
            
            // Start of the last page: 45 messages at page size 20 leave remainder 5 and start 40;
            // 40 messages give remainder 0 and start 20; up to 20 messages, including none, give
            // start 0.
            if(cAllMessages <= cPageSize) idxLastPageStart = 0;
            else if(idxLastPageRemainder == 0) idxLastPageStart = cAllMessages-cPageSize;
            else idxLastPageStart = cAllMessages-idxLastPageRemainder;
            
            // The user's one-based page number becomes zero-based; unparsable or non-positive
            // input falls back to the first page.
            int cPageNum = 0;
            if(strPageNum != null) {
              try {
                cPageNum = Integer.parseInt(strPageNum)-1;
              }
              catch(NumberFormatException e) {
                cPageNum = 0;
              }
              if(cPageNum <= 0) cPageNum = 0;
            }
            // From the last page start: 40/20+1 gives 3 pages for 45 messages, and an empty result
            // still counts as one page. Requests past the end are clamped to the last page.
            int cNumPages = (idxLastPageStart/cPageSize)+1;
            if(cPageNum > (cNumPages - 1)) cPageNum = cNumPages-1;
            
            // Page index 2 at size 20 starts at item 40; the clamp keeps the start within the last
            // page.
            int idxStart = (cPageNum*cPageSize);
            if(idxStart > idxLastPageStart) idxStart = idxLastPageStart;

            // Requests the range from idxStart to idxStart plus the page size for the current
            // filters and queued flag.
            FailedMessageManager.FailedMessage[] msgs = mFailedMessageManager.getFailedMessages(strMessageType, bQueuedFlag, strServerType, idxStart, idxStart+cPageSize, null);
            
            // The link base carries the view and filters so that navigation stays on the same
            // listing. strLinkBaseNoShow leaves out showMsgContent for the hide link, while
            // strLinkBase keeps it for page navigation.
            StringBuilder strbufLinkBase = appendToUrlAndEscape(new StringBuilder(strBaseURL),
              PARAM_VIEW, VIEW_MESSAGE_DETAILS);
            if(strServerType != null) appendToUrlAndEscape(strbufLinkBase, PARAM_SERVER_TYPE, strServerType);
            if(strMessageType != null) appendToUrlAndEscape(strbufLinkBase, PARAM_MESSAGE_TYPE, strMessageType);
            // bQueued is read from the same queuedFlag parameter as bQueuedFlag.
            if(bQueued) appendToUrlAndEscape(strbufLinkBase, PARAM_QUEUED_FLAG, "true");
            
            String strLinkBaseNoShow = strbufLinkBase.toString();
            
            if(bShowContent) appendToUrlAndEscape(strbufLinkBase, PARAM_SHOW_MSG_CONTENT, "true");            
            
            String strLinkBase = strbufLinkBase.toString();
            
            // A null result prints only this line, with no navigation or form.
            if(msgs == null) {
              pOut.println("No messages.");
            }
            else {
              if(bShowContent){
                pOut.println("<a href='"+strLinkBaseNoShow+"'>Hide JSON Message Content</a><p>");
              }
              else{
                pOut.println("<a href='"+appendToUrlAndEscape(strLinkBaseNoShow, PARAM_SHOW_MSG_CONTENT, true)+"'>Show JSON Message Content</a><p>");
              }
                
              printPageNav(pRequest, pResponse, pOut, strLinkBase, cPageNum, cNumPages);
              pOut.println("<br>");
              // Start 40 with 5 returned messages prints Items 41 to 45 of 45.
              pOut.println("Items "+(idxStart+1)+" to "+(idxStart+msgs.length)+" of "+cAllMessages+":");
              // The form posts back to the current URL and query, so filters and page stay the
              // same while the pressed button and checked ids drive the actions at the top of this
              // method.
              pOut.println("<form action=\""+strFullUrl+"\" method=\"POST\">");
              pOut.println("<table>");
              pOut.println("  <tr>");
              pOut.println("    <th>Selected</th>");
              pOut.println("    <th>Message Type</th>");
              pOut.println("    <th>Saved Time</th>");
              pOut.println("    <th>Server Type</th>");
              pOut.println("    <th>Last Error</th>");
              pOut.println("    <th>Pending Destination URLs</th>");
              if(bShowContent) pOut.println("    <th>Content</th>");
              pOut.println("  </tr>");
              
              int rowcount = 0;
              
              for(FailedMessageManager.FailedMessage msgCur : msgs) {
                String tableRowClass = (rowcount++ % 2 == 0 ? "even": "odd");
                pOut.println("<tr class='"+tableRowClass+"'>");
                // The checkbox value is the message's repository id, which comes back as a msgId
                // parameter.
                pOut.println("<td><input type=\"checkbox\" name=\"msgId\" value=\""+msgCur.getRepositoryId()+"\"/>"+"</td>");
                pOut.println("<td>"+msgCur.getMessageType()+"</td>");
                pOut.println("<td>"+msgCur.getSavedTime()+"</td>");
                pOut.println("<td>"+msgCur.getServerType()+"</td>");
                pOut.println("<td>"+escapeHtml(msgCur.getLastErrorMessage())+"</td>");
                try {
                  // Failures building the URL or JSON cells are logged at debug level and shown
                  // inline, so a single bad message does not abort the whole page.
                  URL[] urls = msgCur.getRemainingTargetUrls();
                  pOut.println("<td>"+toHtmlString(urls)+"</td>");
                }
                catch(Exception e) {
                  if(mFailedMessageManager.isLoggingDebug()) mFailedMessageManager.logDebug(e);
                  pOut.println("Error: <td>"+e.toString()+"</td>");
                }
                if(bShowContent) {
                  try {
                    pOut.println("<td>"+escapeHtml(msgCur.getAsJson())+"</td>");
                  }
                  catch(Exception e) {
                    if(mFailedMessageManager.isLoggingDebug()) mFailedMessageManager.logDebug(e);
                    pOut.println("Error: <td>"+e.toString()+"</td>");
                  }
                }
                pOut.println("</tr>");
              }
              pOut.println("</table>");
              // The queued view offers dequeue and the idle view offers requeue; delete is offered
              // in both.
              if(bQueuedFlag) {
                pOut.println("<input type=\"submit\" name=\"dequeueSelected\" value=\"Dequeue Selected\">");
              }
              else {
                pOut.println("<input type=\"submit\" name=\"requeueSelected\" value=\"Requeue Selected\">");
              }
              pOut.println("<input type=\"submit\" name=\"deleteSelected\" value=\"Delete Selected\">");
              pOut.println("</form>");
              pOut.println("<p/>");
              // Navigation is printed both above and below the table.
              printPageNav(pRequest, pResponse, pOut, strLinkBase, cPageNum, cNumPages);
            }
            return null;
          }
          catch(IOException e) {
            throw new RepositoryException(e);
          }
        }      
      }.doWithTransaction(getTransactionManager());
    }
    catch(RepositoryException e) {
      Throwable cause = e.getCause();
      if(cause instanceof IOException) throw (IOException)cause;
      if(cause instanceof ServletException) throw (ServletException)e.getCause();
      throw new ServletException(cause);
    }
  }
  
  /**
   * Returns "none" for null or empty input; otherwise each URL is HTML-escaped and separated by a
   * line break.
   */
  protected String toHtmlString(URL[] pUrls) {
    if((pUrls == null) || (pUrls.length == 0)) return "none";
    
    StringBuilder strbuf = new StringBuilder();
    
    for(URL urlCur : pUrls) {
      if(strbuf.length() != 0) strbuf.append("<br>");
      strbuf.append(escapeHtml(urlCur.toString()));
    }
    return strbuf.toString();
  }
  
  /**
   * Print the page navigation: links to the first and previous pages, a page number
   * input field, the total number of pages and links to the next and last pages.
   *  
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @param pBaseHref
   * @param pCurrentPage The zero-based index of the current page.
   * @param pNumPages The total number of pages possible to display for these messages.
   * @throws IOException
   */
  protected void printPageNav(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut, String pBaseHref, int pCurrentPage, int pNumPages)
    throws IOException {
    // The form posts the typed pageNum field to the base href, while the arrow links put one-based
    // page numbers in the URL. On page index 1 of 3, first links to 1, previous to 1, the field
    // shows 2, and next and last both link to 3.
    pOut.println("<form action='"+pBaseHref+"' method='POST'>");
    pOut.println("<table><tr><td>");
    
    String strLinkBase = pBaseHref;
    
    pOut.println("</td>");
    pOut.println("<td>");
    // On the first page the first and previous markers are plain text rather than links.
    if(pCurrentPage <= 0) {
      pOut.println("&lt;&lt; ");
    }
    else {
      pOut.println("<a href=\""+appendToUrlAndEscape(strLinkBase, PARAM_PAGE_NUM, 1)+"\">&lt;&lt;</a> ");
    }
    if(pCurrentPage == 0) {
      pOut.println("&lt; ");
    }
    else {
      int idxPrev = pCurrentPage-1;
      if(idxPrev < 0) idxPrev = 0;
      pOut.println("<a href=\""+appendToUrlAndEscape(strLinkBase, PARAM_PAGE_NUM, (idxPrev+1))+"\">&lt;</a> ");
    }
    pOut.println("</td>");
    pOut.println("<td>");
    pOut.println(" Page ");
    pOut.println("</td>");
    pOut.println("<td>");
    pOut.println("<input type='text' name='pageNum' size='3' value='"+(pCurrentPage+1)+"'/>");
    pOut.println("</td>");
    pOut.println("<td>");
    pOut.println(" of "+pNumPages);
    pOut.println("</td>");
    pOut.println("<td>");
    // On the last page, or past it, next and last are printed as plain text.
    if((pCurrentPage+1) >= pNumPages) {
      pOut.println("&gt; &gt;&gt;");
    }
    else {
      int idxNext = (pCurrentPage+1);
      pOut.println("<a href=\""+appendToUrlAndEscape(strLinkBase, PARAM_PAGE_NUM, (idxNext+1))+"\">&gt;</a> ");
      pOut.println("<a href=\""+appendToUrlAndEscape(strLinkBase, PARAM_PAGE_NUM, pNumPages)+"\">&gt;&gt;</a>");
    }
    pOut.println("</td></tr></table>");

    pOut.println("</form>");
  }
  
  /**
   * Returns the first non-null argument, or null when there are no arguments or all are null;
   * blank strings count as present.
   */
  protected String or(String... pStrings) {
    if(pStrings != null) {
      for(String strCur : pStrings) {
        if(strCur != null) return strCur;
      }
    }
    return null;
  }
  
  /**
   * Delegates to StringUtils.escapeHtmlString; used here for the query string, headings, filter
   * values, error messages, URLs and JSON content.
   */
  protected String escapeHtml(String pString) {
    return StringUtils.escapeHtmlString(pString);
  }
}
