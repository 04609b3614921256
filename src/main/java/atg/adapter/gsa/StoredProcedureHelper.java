package atg.adapter.gsa;

import atg.repository.RepositoryException;

/**
 * Prepares the stored procedures that a SQL repository calls on its database. The repository
 * picks a helper by the database product name and initializes it once. The databases served
 * by SINGLETON need no stored procedures, so its initialization has nothing to do.
 */
public class StoredProcedureHelper
{
  /** The helper for databases that need no stored procedures */
  public static final StoredProcedureHelper SINGLETON = new StoredProcedureHelper();

  /**
   * Prepares the helper for use.
   * @exception RepositoryException if it cannot be prepared
   */
  public void initialize() throws RepositoryException {
  }
}
