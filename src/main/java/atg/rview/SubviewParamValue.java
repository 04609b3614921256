package atg.rview;

/**
 * 
 * This class represents the value of an SQL parameter prior to
 * the creation of a PreparedStatement.  It is -not- meant to be
 * instantiated or inherited from directly.  It is meant to be
 * created on an as needed basis prior to issuing new SQL statements.
 * 
 */

class SubviewParamValue {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SubviewParamValue.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // value
  
  Object mValue;
  
  /**
   *
   * This property determines the value associated with this
   * SubviewParamValue.  It is not exposed outside of the
   * rview package
   **/
  
  public Object getValue() {
    return mValue;
  }
  

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SubviewParamValue representing
   * the specified value
   *
   * @param pValue the parameter value
   **/
  
  public SubviewParamValue(Object pValue) {
    // Any object, including null, is stored unchanged, and getValue returns the same reference.
    mValue = pValue;
  }
}
