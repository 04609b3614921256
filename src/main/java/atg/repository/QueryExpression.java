package atg.repository;

/**
 * An operand of a query: a property, a constant, a parameter or an expression over them,
 * built by a QueryBuilder.
 */
public interface QueryExpression
{
  /**
   * Returns the text form of this expression.
   */
  public String getQueryRepresentation();
}
