package atg.rview;

/**
 *
 * This class represents an SQL parameter in a template.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview packages which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */
class TemplateSQLParameter {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/TemplateSQLParameter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // paramIndex
  
  int mParamIndex;
  
  /**
   *
   * This property determines the index of the parameter found at this
   * position.
   **/
  
  public int getParamIndex() {
    // Several positions may share one paramIndex when a parameter appears more than once.
    return mParamIndex;
  }
  

  // type
  
  SqlType mType;
  
  /**
   *
   * This property determines the SqlType of the parameter found at this
   * position
   **/
  
  public SqlType getType() {
    return mType;
  }
  

  // position
  
  int mPosition;
  
  /**
   *
   * This property determines the 0-based absolute position in
   * the where clause at which this parameter appears.
   **/
  
  public int getPosition() {
    // Offsets are measured in the template text, before any parameter values are substituted.
    return mPosition;
  }
  

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new TemplateSQLParameter at the given
   * position, with the give parameter index and type.
   *
   * @param pParamIndex the index of the parameter
   * @param pType the SqlType of the parameter
   * @param pPosition the 0-based absolute position in the where clause
   *             where the parameter appears
   **/
  
  TemplateSQLParameter(int pParamIndex, 
		       SqlType pType,
                       int pPosition) {
    // pPosition is a 0-based character offset. A parameter starting at the eleventh character of
    // the where clause has position 10.
    mParamIndex = pParamIndex;
    mType = pType;
    mPosition = pPosition;
  }
}
