package atg.core.util.function;

/**
 * Represents a predicate that accepts two objects.
 */
@SuppressWarnings("squid:S1610")  //can be a class or lambda
public interface BiPredicate<T, U> {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/BiPredicate.java#3 $$Change: 1174377 $";

    /**
     * Performs the predicate test on the arguments and returns accept/reject.
     *
     * @param target1 the first target to test for
     * @param target2 the second target to test for
     * @return if the predicate test succeeded or failed.
     */
    public boolean test(T target1, U target2);

    /**
     * This predicate always returns true.
     *
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class TruePredicate<T, U> implements BiPredicate<T, U> {
        /**
         * Always return true.
         *
         * @param pTarget1 unused
         * @param pTarget2 unused
         * @return true always.
         * @see BiPredicate#test(Object, Object)
         */
        public boolean test(T pTarget1, U pTarget2) {
            return true;
        }

    }

    /**
     * This predicate always returns false.
     *
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class FalsePredicate<T, U> implements BiPredicate<T, U> {
        /**
         * Always returns false.
         *
         * @param pTarget1 unused
         * @param pTarget2 unused
         * @return false always.
         * @see BiPredicate#test(Object, Object)
         */
        public boolean test(T pTarget1, U pTarget2) {
            return false;
        }
    }

    /**
     * This predicate returns the opposite value of the predicate for which its constructed.
     *
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class NotPredicate<T, U> implements BiPredicate<T, U> {
        /** The predicate to 'not' */
        BiPredicate<T, U> mInner;

        /**
         * Construct and initialize a not-predicate on the given predicate.
         *
         * @param pInner the predicate for which we want to 'not'
         */
        public NotPredicate(BiPredicate<T, U> pInner) {
            // Rejecting null here makes a missing inner predicate fail at construction instead of
            // on the first call to test.
            if (pInner == null) {
                throw new IllegalArgumentException();
            }
            mInner = pInner;
        }

        /**
         * This {@link BiPredicate} returns the opposite of the predicate on which it is constructed for each
         * call.
         *
         * @param pTarget1 the first object to test the predicate against
         * @param pTarget2 the second object to test the predicate against
         * @return true if the inner predicate is false, or false if the inner predicate is true.
         * @see BiPredicate#test(Object, Object)
         */
        public boolean test(T pTarget1, U pTarget2) {
            // Any exception thrown by the inner predicate propagates unchanged rather than
            // counting as false.
            return !mInner.test(pTarget1, pTarget2);
        }
    }

    /**
     * This predicate returns true if all the predicates given to it as clauses return true for the given arguments.
     *
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class AndPredicate<T, U> implements BiPredicate<T, U> {
        /** This is the list of clauses (i.e. predicates) that this {@link AndPredicate} tests against. */
        BiPredicate<T, U>[] mClauses = null;

        /**
         * Construct and initialize {@link AndPredicate}.
         *
         * @param pClauses list of clauses to include.
         */
        @SafeVarargs
        public AndPredicate(BiPredicate<T, U>... pClauses) {
            // Both null and an empty clause list are refused, so test never has to choose a result
            // for zero clauses.
            if (pClauses == null || pClauses.length == 0) {
                throw new IllegalArgumentException();
            }

            // The array is stored as passed, not copied; changing an explicitly passed array later
            // changes this predicate, and a null element only fails when test reaches it.
            mClauses = pClauses;
        }

        /**
         * This method returns true if ALL clauses of this {@link AndPredicate} returns true for the given
         * arguments / targets.
         *
         * @param pTarget1 first object for predicate to be tested against
         * @param pTarget2 second object for predicate to be tested against
         * @return true if all predicates are true, false otherwise.
         * @see BiPredicate#test(Object, Object)
         */
        public boolean test(T pTarget1, U pTarget2) {
            // Clauses run in array order and stop at the first false, so later clauses are
            // skipped; put cheap or guarding clauses first.
            for (BiPredicate<T, U> predCur : mClauses) {
                if (!predCur.test(pTarget1, pTarget2)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * This predicate returns true if any of the predicates given to it as clauses return true for the given arguments.
     *
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class OrPredicate<T, U> implements BiPredicate<T, U> {
        /** This is the list of clauses (i.e. predicates) that this {@link OrPredicate} tests against. */
        BiPredicate<T, U>[] mClauses = null;

        /**
         * Construct and initialize {@link OrPredicate}.
         *
         * @param pClauses list of clauses to include.
         */
        @SafeVarargs
        public OrPredicate(BiPredicate<T, U>... pClauses) {
            // Same rule as AndPredicate: null or empty clause lists are refused at construction.
            if (pClauses == null || pClauses.length == 0) {
                throw new IllegalArgumentException();
            }

            // Stored without a copy, as in AndPredicate; null elements are not checked here.
            mClauses = pClauses;
        }

        /**
         * This method returns true if ANY of the clauses of this {@link OrPredicate} returns true for the given
         * arguments / targets.
         *
         * @param pTarget1 first object for predicate to be tested against
         * @param pTarget2 second object for predicate to be tested against
         * @return true if any predicates are true, false otherwise.
         * @see BiPredicate#test(Object, Object)
         */
        public boolean test(T pTarget1, U pTarget2) {
            // Stops at the first true clause, so clauses after it are never evaluated and their
            // side effects do not occur.
            for (BiPredicate<T, U> predCur : mClauses) {
                if (predCur.test(pTarget1, pTarget2)) {
                    return true;
                }
            }
            return false;
        }
    }
}
