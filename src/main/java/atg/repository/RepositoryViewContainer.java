package atg.repository;

/**
 * Something that holds named repository views.
 */
public interface RepositoryViewContainer
{
  /**
   * Returns the names of the views held.
   */
  public String[] getViewNames();

  /**
   * Returns the view with the given name, or null.
   */
  public RepositoryView getView(String pViewName)
    throws RepositoryException;
}
