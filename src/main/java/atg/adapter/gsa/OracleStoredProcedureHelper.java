package atg.adapter.gsa;

/**
 * The stored procedure helper that a SQL repository picks for an Oracle database. No call of
 * the repository needs an Oracle procedure yet, so it initializes as the generic helper does.
 */
public class OracleStoredProcedureHelper extends StoredProcedureHelper
{
  /** The helper for Oracle databases */
  public static final StoredProcedureHelper SINGLETON = new OracleStoredProcedureHelper();
}
