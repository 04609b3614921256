/*
 * Times 10,000 begin-and-end cycles on a new TransactionManagerImpl, with its timeout set to 0,
 * and prints the elapsed milliseconds; main forwards its arguments to test1, which ignores them.
 */
package atg.dtm;

import javax.transaction.Status;

//--------------------------------------------------------------------------

class Test {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dtm/Test.java#3 $$Change: 1174377 $";

    //-------------------------------------
    static void test1(String[] pArgs) throws Exception {
        TransactionManagerImpl tm = new TransactionManagerImpl();
        tm.setTimeout(0L);
        long startTime = System.currentTimeMillis();
        for(int i = 0; i < 10000; i++) {
            boolean success = false;
            tm.begin();
            // Rolls back only when the manager reports the new transaction as marked
            // rollback-only, and commits otherwise.
            if(tm.getStatus() != Status.STATUS_MARKED_ROLLBACK)
                success = true;
            if(success)
                tm.commit();
            else
                tm.rollback();
        }
        long endTime = System.currentTimeMillis();
        // Wall-clock milliseconds covering every begin, status check and commit or rollback.
        System.out.println("elapsed: " + (endTime - startTime));
    }
    //-------------------------------------
    /**
     * Runs the transaction timing test.
     *
     * @param pArgs command line arguments
     */
    public static void main(String[] pArgs) throws Exception {
        test1(pArgs);
    }
}
