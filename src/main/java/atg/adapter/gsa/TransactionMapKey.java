package atg.adapter.gsa;

import javax.transaction.Transaction;

/**
 * The class that represents the transaction map key.
 *
 */

class TransactionMapKey {

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSATransaction.java#5 $$Change: 1184675 $";  

  // ---------------------------------------------------------------------
  //
  //
  // Member fields
  //
  //
  // ---------------------------------------------------------------------

  /**
   * Member that refers to the repository of the transaction map key.
   */

  GSARepository repository;

  // --------------------------------------------------------------------- 

  /**
   * Member that refers to the physical transaction associated with this key.
   */

  Transaction transaction;

  // --------------------------------------------------------------------- 
  //
  // 
  // Member Methods
  //
  //
  // --------------------------------------------------------------------- 

  /**
   * Constructor to create the transaction map key.
   * 
   * @param pRepos The repository to associate with the transaction map key.
   * @param pTrans The transaction to associate with the transaction map key.
   */

  TransactionMapKey(GSARepository pRepos, Transaction pTrans) {
    this.repository = pRepos;
    this.transaction = pTrans;
  }// end of TransactionMapKey()

  /**
   * A quick hashcode for the transaction map key.
   * 
   * @return the sum of the repository and transaction hash codes.
   */

  public int hashCode() {
    // Consistent with equals: repositories that are the same object share one hash code, and equal
    // transactions must share theirs. Overflow of the sum just wraps. Null fields throw
    // NullPointerException.
    return this.repository.hashCode() + this.transaction.hashCode();
  }

  /**
   * An equality method for the transaction map key.
   * 
   * @param pKey The transaction map key to match.
   * 
   * @return true if the transaction map key is equivalent to this transaction map key, otherwise false.
   * 
   */

  public boolean equals(Object pKey) {
    boolean result = false;

    // instanceof is false for null, so equals(null) returns false.
    if(!(pKey instanceof TransactionMapKey)) {
      result = false;
    } else {
      TransactionMapKey other = (TransactionMapKey) pKey;

      // Repositories match only when they are the same object. Transactions match by their own
      // equals.
      result =
        ((this.repository == other.repository) &&
         this.transaction.equals(other.transaction));
    }

    return result;
  }// end of equals()

}
