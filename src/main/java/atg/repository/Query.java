package atg.repository;

/**
 * A query against the items of a repository view, built by the view's QueryBuilder. A query is
 * itself an expression, so that it can stand as an operand of another query.
 */
public interface Query extends QueryExpression
{
  /**
   * Returns the text form of this query.
   */
  public String getQueryRepresentation();

  /**
   * Marks the query as one that constrains nothing (a clause that a builder keeps only for its
   * form). Builders whose queries know no such clauses ignore it.
   */
  public default void setNoop(boolean pNoop) {
  }
}
