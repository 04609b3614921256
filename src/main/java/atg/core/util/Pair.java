package atg.core.util;

/**
 * The Pair class was created as a swap style object to pass
 * two related objects together.
 **/
public class Pair {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/Pair.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // constants
  //--------------------------------------
  protected static final String kComma = ",";
  protected static final String kLeftParen = "(";
  protected static final String kRightParen = ")";
  public static final String kDefaultToken = ",";
  private static final String kNull = "null";

  //-------------------------------------
  // member variables
  //-------------------------------------
  protected Object mCar = null;
  protected Object mCdr = null;

  //-------------------------------------
  // constructor methods
  //-------------------------------------

  /**
   * Constructs an empty, unbound Pair instance.
   **/
  public Pair() {}

  /**
   * a fully bound Pair constructor
   * @param pValue1 the first value to bind
   * @param pValue2 the second value to bind
   **/
  public Pair(Object pValue1, Object pValue2) {
    mCar = pValue1;
    mCdr = pValue2;
  }

 //--------------------------------------
 // property: car
 //--------------------------------------

  /**
   * Primary binder.  Derived from Lisp.
   **/
  public Object car() {
    return mCar;
  }


  /**
   * Bean form for {@link #car()}.
   **/
  public Object getCar() {
    return mCar;
  }


  //------------------------
  // property: cdr
  //------------------------

  /**
   * Secondary binder.  Derived from Lisp.
   **/
  public Object cdr() {
    return mCdr;
  }


  /**
   * Bean form for {@link #cdr()}.
   **/
  public Object getCdr() {
    return mCdr;
  }


  /**
   * Sets the first bound Object, returning the previous first bound Object.
   **/
  public Object setCar(Object pValue) {
    Object obj = mCar;
    mCar = pValue;
    return obj;
  }


  /**
   * Sets the second bound Object, returning the previous second bound Object.
   **/
  public Object setCdr(Object pValue) {
    Object obj = mCdr;
    mCdr = pValue;
    return obj;
  }


  //-----------------------------------------
  // implement hashcode()
  //-----------------------------------------


  /**
   * Implements the Object hashCode method to provide
   * <ul>
   *   <li>the sum of the hash codes of the two bound Objects if both are non-null,<br />
   *   <li>the hash code of car if car is non-null and cdr is null,
   *   <li>the hash code of cdr if car is null and cdr is non-null,
   *   <li>zero otherwise (both null).
   * </ul>
   **/
  public int hashCode() {
    int hashcode;
    if (mCar != null && mCdr != null) {
      // A sum, which may wrap on overflow; (a,b) and (b,a) hash alike, which is allowed even
      // though they are unequal.
      hashcode = mCar.hashCode() + mCdr.hashCode();
    }
    else if (mCar != null && mCdr == null) {
      hashcode = mCar.hashCode();
    }
    else if (mCar == null && mCdr != null) {
      hashcode = mCdr.hashCode();
    }
    else {
      hashcode = 0;
    }
    return hashcode;
  }


  //-----------------------------------------------
  // implement equals()
  //-----------------------------------------------


  /**
   * Two Pairs are equal if their car and cdr pairs
   * are equal.
   **/
  public boolean equals(Object pObj) {
    // Forwards to the typed overload so that collections, which call equals(Object), get the car
    // and cdr comparison.
    if (pObj instanceof Pair) {
      return equals((Pair)pObj);
    } else {
      return super.equals(pObj);
    }
  }


  /**
   * Provides typed equality test.
   *
   * @see #equals(Object)
   **/
  public boolean equals(Pair pPair) {
    if (pPair == null) {
      return false;
    } else {
      //- the binary state of false is START here.

      boolean carEquals = false;
      boolean cdrEquals = false;

      // A null half equals only a null half in the other pair.
      if(car() == null) {
        //- Since one half of the pair is NULL THE OTHER HALF
        //- in the argument pair must also be NULL
        if(pPair.car() != null) {
          return false;
        } else {
          carEquals = true;
        }
      }

      //- Same Logic for cdr
      if(cdr() == null) {
        if(pPair.cdr() != null) {
          return false;
        } else {
          cdrEquals = true;
        }
      }

      //- must short circuit expensive evaluations of methods
      // below if we have already confirmed pair equality
      if (carEquals && cdrEquals) {
        return true;
      }

      //- only the halves that are still non-null are compared here
      if(!carEquals && car().equals(pPair.car())) {
        carEquals = true;
      }

      if(!cdrEquals && cdr().equals(pPair.cdr())) {
        cdrEquals = true;
      }

      return carEquals && cdrEquals;
    }
  }


  /**
   * Returns a String representing
   * the pair with null-checking and parenthesization.
   **/
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(kLeftParen);
    if (car() != null) {
      sb.append(car());
    }
    else {
      // Null halves print as the word null, e.g. new Pair("a", null) prints "(a,null)".
      sb.append(kNull);
    }

    sb.append(kComma);

    if (cdr() != null) {
      sb.append(cdr());
    }
    else {
      sb.append(kNull);
    }

    sb.append(kRightParen);

    return sb.toString();
  }

  /**
   * Factory method to build a pair by parsing succinct
   * representation. Default token is comma (,)
   * @param pSrc succinct source for parse
   * @param pToken tokenizer for source
   **/
  public static Pair parse(String pSrc, String pToken) {
    if (pSrc == null) {
      return null;
    }

    // Splits at the first occurrence of the token: parse("a,b,c", ",") gives car "a" and cdr
    // "b,c".
    int i = pSrc.indexOf(pToken);
    if (i < 0) {
      // With no token present the whole source becomes car and cdr is null.
      return new Pair(pSrc, null);
    }
    return new Pair(pSrc.substring(0,i), pSrc.substring(i+pToken.length(),pSrc.length()));
  }

} // end-class Pair
