package atg.adapter.gsa.query;

import java.util.List;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

/**
 * The base of every node of a query tree built by the SQL repository's
 * {@link Builder}: clauses ({@link Clause}) and the atoms on either side of a
 * comparison ({@link Atom}). Each element remembers the builder that made it,
 * through which it reaches the item descriptor and the repository.
 */
public abstract class Element implements QueryExpression {

  /** The builder that created this element. */
  protected Builder mBuilder;

  /** True if this element is a no-op (matches as if absent). */
  protected boolean mNoop;

  /**
   * Returns the builder that created this element.
   */
  public Builder getBuilder() {
    return mBuilder;
  }

  /**
   * Returns the query builder to rebuild this element with in the given
   * translation context.
   */
  public QueryBuilder getBuilder(TranslationContext pContext) throws RepositoryException {
    if (pContext != null && pContext.getBuilder() != null)
      return pContext.getBuilder();
    return mBuilder;
  }

  /**
   * Returns the repository of this element's builder.
   */
  public GSARepository getRepository() {
    return (mBuilder == null) ? null : mBuilder.getRepository();
  }

  /** Returns true if this element is a no-op. */
  public boolean isNoop() {
    return mNoop;
  }

  /** Sets whether this element is a no-op. */
  public void setNoop(boolean pNoop) {
    mNoop = pNoop;
  }

  /**
   * Returns the table this element reads from, or null if it reads none.
   */
  public Table getTable() {
    return null;
  }

  /**
   * Adds the query dependencies of this element to the given list.
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
  }

  /**
   * Rebuilds this element as a query expression of the builder of the given
   * translation context.
   */
  public abstract QueryExpression rebuild(TranslationContext pContext) throws RepositoryException;

  /** The string form, once computed. */
  protected String mStringValue;

  /** Sets the string form. */
  public void setStringValue(String pStringValue) {
    mStringValue = pStringValue;
  }

  /** Returns the string form set by setStringValue, or null. */
  public String getStringValue() {
    return mStringValue;
  }

  /**
   * Returns the query's text form (RQL-like), used as the key of query caches.
   */
  public String getQueryRepresentation() {
    return toString();
  }

  /**
   * Returns the text form of this element; subclasses write their own.
   */
  public String computeStringValue() {
    return getClass().getSimpleName();
  }

  @Override
  public String toString() {
    return computeStringValue();
  }
}
