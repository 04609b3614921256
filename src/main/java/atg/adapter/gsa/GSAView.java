package atg.adapter.gsa;

import java.util.Set;

import javax.transaction.Transaction;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.Element;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.repository.dp.TranslationContext;
import atg.repository.RepositoryViewImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * The RepositoryView of one item descriptor of a {@link GSARepository}: it
 * hands out a {@link Builder} for queries and runs them through its item
 * descriptor (GSAItemDescriptor.executeQuery ...), with the query cache of
 * RepositoryViewImpl in front.
 */
public class GSAView extends RepositoryViewImpl {

  /** The repository. */
  protected GSARepository mRepository;

  /** The item descriptor. */
  protected GSAItemDescriptor mItemDescriptor;

  /** The query builder, made on first use. */
  protected Builder mQueryBuilder;

  /** Sets the repository. */
  public void setRepository(GSARepository pRepository) {
    mRepository = pRepository;
  }

  /** Returns the repository. */
  public GSARepository getRepository() {
    return mRepository;
  }

  /** Returns the repository, or that of the item descriptor if none was set. */
  GSARepository getGSARepository() {
    return (mRepository != null) ? mRepository : mItemDescriptor.getGSARepository();
  }

  /** Sets the item descriptor. */
  public void setItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the item descriptor. */
  public GSAItemDescriptor getGSAItemDescriptor() {
    return mItemDescriptor;
  }

  @Override
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  @Override
  public synchronized QueryBuilder getQueryBuilder() {
    if (mQueryBuilder == null)
      mQueryBuilder = new Builder(this);
    return mQueryBuilder;
  }

  /** The clause selecting the items of this view's type among those of its table, once built. */
  protected Clause mTypeQuery;

  /** True once mTypeQuery is built (it may be null). */
  protected boolean mTypeQueryBuilt;

  /**
   * Forgets the cached query that selects the items of this view's type (a
   * subtype's view adds a type condition), after the type's subtypes change.
   */
  public synchronized void resetTypeQuery() {
    mTypeQuery = null;
    mTypeQueryBuilt = false;
  }

  /**
   * Returns the clause that selects the items of this view's type and its subtypes by the
   * value of the subtype property, or null if the view's type is not a subtype.
   */
  protected synchronized Clause getTypeQuery() throws RepositoryException {
    if (!mTypeQueryBuilt) {
      GSAItemDescriptor desc = mItemDescriptor;
      GSAPropertyDescriptor typeProperty = desc.getSubTypeProperty();
      mTypeQuery = null;
      if (typeProperty != null && desc.getParentDescriptor() != null) {
        Set<Object> values = desc.getSubTypeValues();
        if (values != null && !values.isEmpty()) {
          QueryBuilder builder = getQueryBuilder();
          mTypeQuery = (Clause) builder.createIncludesQuery
            (builder.createConstantQueryExpression(new java.util.ArrayList<Object>(values)),
             builder.createPropertyQueryExpression(typeProperty.getName()));
        }
      }
      mTypeQueryBuilt = true;
    }
    return mTypeQuery;
  }

  /**
   * Turns a query into one of this view's builder (translating a query of
   * another builder) and adds the type condition of a subtype view.
   */
  public Query prepare(Query pQuery) throws RepositoryException {
    if (!(pQuery instanceof Clause))
      throw new RepositoryException("not a query of the SQL repository: " + pQuery);
    Clause clause = (Clause) pQuery;
    QueryBuilder builder = getQueryBuilder();
    if (clause.getBuilder() != builder)
      clause = (Clause) ((Element) clause).rebuild(new TranslationContext(builder, null));
    Clause typeQuery = getTypeQuery();
    // a query given as SQL is run as it is
    if (typeQuery != null && !(clause instanceof SqlPassthroughQuery) && !(clause instanceof DirectSqlQuery)) {
      boolean filtered = clause.isRQLFilterApplied();
      clause = (Clause) builder.createAndQuery(new Query[] { clause, typeQuery });
      clause.setRQLFilterApplied(filtered);
    }
    return clause;
  }

  /**
   * Counts the items that match the query, in the current transaction or, if there is none,
   * in one of its own.
   */
  @Override
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    Transaction t = null;
    try {
      t = getGSARepository().ensureTransaction();
      return mItemDescriptor.executeCountQuery(prepare(pQuery));
    }
    finally {
      if (t == null)
        getGSARepository().commitTransaction();
    }
  }

  @Override
  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions)
      throws RepositoryException {
    return executeUncachedQuery(pQuery, pOptions, null);
  }

  /**
   * Runs the query through the item descriptor with the range, sort directives and
   * parameter values, in the current transaction or, if there is none, in one of its own;
   * returns null if no item matches.
   */
  @Override
  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions,
                                               Object[] pParameterValues)
      throws RepositoryException {
    int start = (pOptions == null) ? 0 : pOptions.getStartingIndex();
    int end = (pOptions == null) ? END_INDEX_ALL : pOptions.getEndingIndex();
    Transaction t = null;
    try {
      t = getGSARepository().ensureTransaction();
      return mItemDescriptor.executeQuery(prepare(pQuery), start, end,
                                          (pOptions == null) ? null : pOptions.getSortDirectives(),
                                          pParameterValues, pOptions);
    }
    finally {
      if (t == null)
        getGSARepository().commitTransaction();
    }
  }
}
