/*
 * Keeps the messages of transaction demarcation errors and warnings as package-private constants,
 * so they are visible only within atg.dtm.
 */
package atg.dtm;

/**
 * The messages of the transaction demarcation classes; some are MessageFormat patterns.
 */
class Constants
{
  static final String MISSING_TRANSACTION_MANAGER_IN_BEGIN =
    "No transaction manager was given to the transaction demarcation";
  static final String TRANSACTION_DEMARCATION_ALREADY_BEGUN =
    "This transaction demarcation has already begun and has not ended";
  static final String TRANSACTION_DEMARCATION_MANDATORY_VIOLATION =
    "The transaction attribute is MANDATORY, but there is no transaction";
  /**
   * These patterns are filled in with MessageFormat, where {0} and {1} stand for the transactions
   * the text names. The messages without placeholders are used exactly as written.
   */
  static final String TRANSACTION_DEMARCATION_NEVER_VIOLATION =
    "The transaction attribute is NEVER, but transaction {0} exists";
  static final String TRANSACTION_DEMARCATION_TRANSACTION_REPLACED =
    "Transaction {0} of the demarcation was replaced by transaction {1}; it was rolled back";
  static final String TRANSACTION_DEMARCATION_TRANSACTION_BEGUN =
    "Transaction {0} was begun inside a demarcation that runs without one; it was rolled back";
  static final String EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN =
    "Exception while beginning a transaction demarcation";
  static final String EXCEPTION_IN_TRANSACTION_DEMARCATION_END =
    "Exception while ending a transaction demarcation";
}
