package atg.repository;

/**
 * A query against the items of a repository view, built by the view's QueryBuilder.
 */
public interface Query
{
  /**
   * Returns the text form of this query.
   */
  public String getQueryRepresentation();
}
