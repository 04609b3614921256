package atg.rview;

/**
 * 
 * This class represents a parameter to a template query associated
 * with a set of columns in the view.  It describes the index, name
 * and type of the parameter and references the columns associated
 * with the property it constrains.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview packages which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */
class SubviewTemplateConstraint {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SubviewTemplateConstraint.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // paramIndex
  
  int mParamIndex;
  
  /**
   *
   * This property determines the index of the parameter,
   * in order of appearance in the template.
   **/
  
  public int getParamIndex() {
    // The order of appearance in the template, not a JDBC placeholder index.
    return mParamIndex;
  }
  

  // propertyName
  
  String mPropertyName;
  
  /**
   *
   * This property determines the name of the property associated
   * with this parameter.
   **/
  
  public String getPropertyName() {
    return mPropertyName;
  }
  

  // type
  
  SqlType mType;
  
  /**
   *
   * This property determines the SqlType associated with this parameter.
   **/
  
  public SqlType getType() {
    return mType;
  }
  

  // columns
  
  RowmapTableColumn[] mColumns;
  
  /**
   *
   * This property determines the columns associated with this
   * Parameter.  Typically, these columns are bound to a property,
   * and have comparisons applied against them.
   **/
  
  public RowmapTableColumn[] getColumns() {
    // These are the columns the constrained property maps to, and which comparisons are applied
    // against.
    return mColumns;
  }
  

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SubviewTemplateConstraint with the
   * specified parameter index, type, and set of columns
   *
   * @param pParamIndex the index of the parameter
   * @param pPropertyName the property associated with the
   * given parameter
   * @param pType the type of the parameter
   * @param pColumns the SQL columns associated with this
   * template parameter
   **/
  
  SubviewTemplateConstraint(int pParamIndex, 
                            String pPropertyName,
                            SqlType pType, 
                            RowmapTableColumn[] pColumns) {
    // The constructor is package-private, so only atg.rview code creates constraints. The column
    // array is kept as passed.
    mParamIndex = pParamIndex;
    mPropertyName = pPropertyName;
    mType = pType;
    mColumns = pColumns;
  }
}
