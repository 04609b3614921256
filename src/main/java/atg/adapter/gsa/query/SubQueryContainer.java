package atg.adapter.gsa.query;

/**
 * A clause that holds a sub query over another item descriptor.
 */
public interface SubQueryContainer {

  /** Returns true if the clause holds a sub query (run first when sub queries are used). */
  public boolean isComposite();

  /** Returns the sub query, or null. */
  public Clause getSubClause();

  /** Returns the property expression the sub query's items are matched through. */
  public PropertyExpression getPropertyExpression();
}
