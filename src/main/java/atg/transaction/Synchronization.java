package atg.transaction;

/**
 * Callback notified before and after a Transaction completes.
 */
public interface Synchronization {

  /**
   * Declared in an interface, so this field is implicitly public, static and final.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/transaction/Synchronization.java#3 $$Change: 1174377 $";

  /**
   * Called before the transaction starts to complete.
   */
  public void beforeCompletion();

  /**
   * Called after the transaction completed, with whether it was committed.
   */
  public void afterCompletion(boolean pCommitted);
}
