package atg.repository.servlet;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.rql.RqlStatement;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * Runs a named query of an item descriptor's view and renders the <code>output</code> open
 * parameter once for each item found (with <code>index</code>, <code>count</code>,
 * <code>size</code> and <code>element</code> set), between <code>outputStart</code> and
 * <code>outputEnd</code>; <code>empty</code> if none is found, and <code>error</code> (with
 * <code>repositoryException</code> set) if the query cannot be found or run. The values of the
 * query's parameters come from <code>inputParams</code>: comma-separated values, where
 * <code>:name</code> stands for the request parameter of that name.
 */
public class NamedQueryForEach extends DynamoServlet
{
  public static final String QUERY_NAME = "queryName";
  public static final String INPUT_PARAMS = "inputParams";
  public static final String REPOSITORY = "repository";
  public static final String ITEM_DESCRIPTOR = "itemDescriptor";
  public static final String TRANSACTION_MANAGER = "transactionManager";
  public static final String OUTPUT_START = "outputStart";
  public static final String OUTPUT_END = "outputEnd";
  public static final String OUTPUT = "output";
  public static final String EMPTY = "empty";
  public static final String ERROR = "error";
  public static final String INDEX = "index";
  public static final String COUNT = "count";
  public static final String SIZE = "size";
  public static final String ELEMENT = "element";
  public static final String REPOSITORY_EXCEPTION = "repositoryException";

  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    RepositoryItem[] items;
    try {
      items = executeQuery(pRequest);
    }
    catch (RepositoryException e) {
      if (isLoggingDebug())
        logDebug("named query failed", e);
      pRequest.setParameter(REPOSITORY_EXCEPTION, e);
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
      return;
    }
    if (items == null || items.length == 0) {
      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      return;
    }
    pRequest.setParameter(SIZE, Integer.valueOf(items.length));
    pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);
    for (int i = 0; i < items.length; i++) {
      pRequest.setParameter(INDEX, Integer.valueOf(i));
      pRequest.setParameter(COUNT, Integer.valueOf(i + 1));
      pRequest.setParameter(ELEMENT, items[i]);
      pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
    }
    pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
  }

  /**
   * Finds the named query of the view and runs it with the input parameters, in a transaction
   * of the transaction manager parameter when there is one.
   */
  RepositoryItem[] executeQuery(DynamoHttpServletRequest pRequest) throws RepositoryException {
    String queryName = pRequest.getParameter(QUERY_NAME);
    String descriptorName = pRequest.getParameter(ITEM_DESCRIPTOR);
    Object repository = pRequest.getObjectParameter(REPOSITORY);
    if (repository instanceof String)
      repository = pRequest.resolveName((String) repository);
    if (!(repository instanceof Repository))
      throw new RepositoryException(MessageFormat.format("No repository {0} for the named query {1}",
                                                         pRequest.getObjectParameter(REPOSITORY), queryName));
    RepositoryView view = ((Repository) repository).getView(descriptorName);
    RqlStatement statement = (view instanceof RepositoryViewImpl)
      ? ((RepositoryViewImpl) view).getNamedQuery(queryName) : null;
    if (statement == null)
      throw new RepositoryException(MessageFormat.format("Item descriptor {0} has no named query {1}",
                                                         descriptorName, queryName));
    Object[] params = getInputParams(pRequest);
    Object tm = pRequest.getObjectParameter(TRANSACTION_MANAGER);
    if (tm instanceof String)
      tm = pRequest.resolveName((String) tm);
    if (!(tm instanceof TransactionManager))
      return statement.executeQuery(view, params);
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin((TransactionManager) tm, TransactionDemarcation.REQUIRED);
      return statement.executeQuery(view, params);
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError(e);
      }
    }
  }

  /** Returns the values of the query's parameters; <code>:name</code> reads a request parameter. */
  Object[] getInputParams(DynamoHttpServletRequest pRequest) {
    Object value = pRequest.getObjectParameter(INPUT_PARAMS);
    if (value == null)
      return null;
    String[] raw = (value instanceof String[]) ? (String[]) value : value.toString().split(",");
    List<Object> params = new ArrayList<Object>(raw.length);
    for (String p : raw) {
      String v = p.trim();
      params.add(v.startsWith(":") ? pRequest.getObjectParameter(v.substring(1)) : v);
    }
    return params.toArray();
  }
}
