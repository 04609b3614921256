package atg.transaction;

import javax.transaction.RollbackException;

/**
 * A resource taking part in the two phase commit of a Transaction.
 */
public interface TransactionResource {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/transaction/TransactionResource.java#3 $$Change: 1174377 $";

  /**
   * These are interface fields and so implicitly final. prepare must return one of them, and any
   * other value rolls back like VOTE_ABORT.
   */
  public static int VOTE_READONLY = 0;
  public static int VOTE_COMMIT = 1;
  public static int VOTE_ABORT = 2;

  /**
   * Prepares the resource and returns one of the VOTE_ constants.
   */
  public int prepare ();

  public void commit () throws RollbackException;

  /**
   * Called on every rollback, including for resources that voted read-only or were never prepared.
   */
  public void abort ();
}
