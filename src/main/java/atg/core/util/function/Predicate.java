package atg.core.util.function;

/**
 * This interface represents a predicate to be tested against an object.
 */
@SuppressWarnings("squid:S1610")  //can be a class or lambda
public interface Predicate<T> {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/Predicate.java#3 $$Change: 1174377 $";

    /**
     * Performs the predicate test on an argument and returns accept/reject.
     *
     * @param target this is the target to test for
     * @return if the predicate test succeeded or failed.
     */
    public boolean test(T target);

    /**
     * This predicate always returns true.
     *
     * @param <T> type of argument for which predicate is constructed
     */
    public static class TruePredicate<T> implements Predicate<T> {
        /**
         * Always return true.
         *
         * @param pTarget unused
         * @return true always.
         * @see Predicate#test(Object)
         */
        public boolean test(T pTarget) {
            return true;
        }
    }

    /**
     * This predicate always returns false.
     *
     * @param <T> type of argument for which predicate is constructed
     */
    public static class FalsePredicate<T> implements Predicate<T> {
        /**
         * Always returns false.
         *
         * @param pTarget unused
         * @return false always.
         * @see Predicate#test(Object)
         */
        public boolean test(T pTarget) {
            return false;
        }
    }

    /**
     * This predicate returns the opposite value of the predicate for which its constructed.
     *
     * @param <T> type of argument for which predicate is constructed
     */
    public static class NotPredicate<T> implements Predicate<T> {
        /** The predicate to 'not' */
        Predicate<T> mInner;

        /**
         * Construct and initialize a not-predicate on the given predicate.
         *
         * @param pInner the predicate for which we want to 'not'
         */
        public NotPredicate(Predicate<T> pInner) {
            // A null inner predicate is refused here, so the failure surfaces at construction
            // rather than later inside test.
            if (pInner == null) {
                throw new IllegalArgumentException();
            }
            mInner = pInner;
        }

        /**
         * This {@link Predicate} returns the opposite of the predicate on which it is constructed for each
         * call.
         *
         * @param pTarget the object to test the predicate against
         * @return true if the inner predicate is false, or false if the inner predicate is true.
         * @see Predicate#test(Object)
         */
        public boolean test(T pTarget) {
            // Exceptions from the inner predicate pass through; they are not turned into a true
            // result.
            return !mInner.test(pTarget);
        }
    }

    /**
     * This predicate returns true if all the predicates given to it as clauses return true for the given argument.
     *
     * @param <T> type of argument for which predicate is constructed
     */
    public static class AndPredicate<T> implements Predicate<T> {
        /** This is the list of clauses (i.e. predicates) that this {@link AndPredicate} tests against. */
        Predicate<T>[] mClauses = null;

        /**
         * Construct and initialize {@link AndPredicate}.
         *
         * @param pClauses list of clauses to include.
         */
        @SafeVarargs
        public AndPredicate(Predicate<T>... pClauses) {
            // Null or zero clauses are refused, so there is no vacuous result to define for an
            // empty conjunction.
            if (pClauses == null || pClauses.length == 0) {
                throw new IllegalArgumentException();
            }

            // The varargs array is kept by reference; null elements are not checked and would
            // throw only when test reaches them.
            mClauses = pClauses;
        }

        /**
         * This method returns true if ALL clauses of this {@link AndPredicate} returns true for the given
         * argument / target.
         *
         * @param pTarget object for predicate to be tested against
         * @return true if all predicates are true, false otherwise.
         * @see Predicate#test(Object)
         */
        public boolean test(T pTarget) {
            // Evaluation follows array order and ends at the first false, so later clauses never
            // run for that target.
            for (Predicate<T> predCur : mClauses) {
                if (!predCur.test(pTarget)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * This predicate returns true if any of the predicates given to it as clauses return true for the given argument.
     *
     * @param <T> type of argument for which predicate is constructed
     */
    public static class OrPredicate<T> implements Predicate<T> {
        /** This is the list of clauses (i.e. predicates) that this {@link OrPredicate} tests against. */
        Predicate<T>[] mClauses = null;

        /**
         * Construct and initialize {@link OrPredicate}.
         *
         * @param pClauses list of clauses to include.
         */
        @SafeVarargs
        public OrPredicate(Predicate<T>... pClauses) {
            // Null or zero clauses are refused, matching AndPredicate.
            if (pClauses == null || pClauses.length == 0) {
                throw new IllegalArgumentException();
            }

            // Kept by reference like AndPredicate; an array the caller later edits changes what
            // this predicate tests.
            mClauses = pClauses;
        }

        /**
         * This method returns true if ANY of the clauses of this {@link OrPredicate} returns true for the given
         * argument / target.
         *
         * @param pTarget object for predicate to be tested against
         * @return true if any predicates are true, false otherwise.
         * @see Predicate#test(Object)
         */
        public boolean test(T pTarget) {
            // Ends at the first true clause; for targets that pass early, later clauses are not
            // evaluated.
            for (Predicate<T> predCur : mClauses) {
                if (predCur.test(pTarget)) {
                    return true;
                }
            }
            return false;
        }
    }
}
