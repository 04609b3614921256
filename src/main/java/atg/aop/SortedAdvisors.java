/*
 * Holds four separate lists of advice, grouped by kind: before, after-returning, after-throwing
 * and interceptors. Each list starts as an empty ArrayList and can be replaced wholesale through
 * its setter. Getters hand out the live list, so callers fill it directly. isEmpty and clearAll
 * act across all four lists together.
 */
package atg.aop;

import java.util.ArrayList;
import java.util.List;

public class SortedAdvisors {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/SortedAdvisors.java#3 $$Change: 1174377 $";

   /**
    * @return true if there is nothing in this instance.
    */
   public boolean isEmpty() {
      // True only when all four lists are empty; a setter given null makes this throw
      // NullPointerException.
      return mBeforeAdvisors.isEmpty() && mAfterReturningAdvisors.isEmpty() && 
      mAfterThrowingAdvisors.isEmpty() && mInterceptors.isEmpty();
   }

   //--------------------------------------
   // "beforeAdvisors"  list
   //--------------------------------------
   List mBeforeAdvisors = new ArrayList();
   public List getBeforeAdvisors() {
      return mBeforeAdvisors;
   }
   public void setBeforeAdvisors(List pBeforeAdvices) {
      // Stores the caller's list reference, so later changes made through that list show up here.
      mBeforeAdvisors = pBeforeAdvices;
   }

   //--------------------------------------
   // "afterReturningAdvisors"  list
   //--------------------------------------
   List mAfterReturningAdvisors = new ArrayList();
   public List getAfterReturningAdvisors() {
      return mAfterReturningAdvisors;
   }
   public void setAfterReturningAdvisors(List pAfterReturningAdvices) {
      mAfterReturningAdvisors = pAfterReturningAdvices;
   }

   //--------------------------------------
   // "afterThrowingAdvisors"  list
   //--------------------------------------
   List mAfterThrowingAdvisors = new ArrayList();
   public List getAfterThrowingAdvisors() {
      return mAfterThrowingAdvisors;
   }
   public void setAfterThrowingAdvisors(List pAfterThrowsAdvices) {
      mAfterThrowingAdvisors = pAfterThrowsAdvices;
   }

   //--------------------------------------
   // "interceptors"  list
   //--------------------------------------
   public List mInterceptors = new ArrayList();
   public List getInterceptors() { return mInterceptors; }
   public void setInterceptors(List pInterceptors) {mInterceptors = pInterceptors;}

   /**
    * Empties each current list in place, so any list a caller got from a getter is emptied too.
    */
   public void clearAll() {
      mBeforeAdvisors.clear();
      mAfterReturningAdvisors.clear();
      mAfterThrowingAdvisors.clear();
      mInterceptors.clear();
   }
}
