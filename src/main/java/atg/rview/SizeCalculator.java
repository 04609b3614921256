package atg.rview;

import java.sql.SQLException;

/**
 * This abstract class will determine how much storage space a particular
 * property takes up.  It determines the size by looking at a java type
 * associated with the property by the RelationalView and at the particular
 * jdbc type associated with that property in the rview definition file.
 * It will produce the most realistic formula it can for the complexity of
 * the composite type associated with the property.
 * 
 */
abstract class SizeCalculator extends ObjectSize {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SizeCalculator.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constructors
  
  /**
   *
   * Create an instance of this class.
   *
   * @param pObjectType the java type associated with this property.
   *
   **/
  public SizeCalculator(Class pObjectType) {
    // The Java type goes to ObjectSize; this class adds only the step of pulling the value out of
    // a source.
    super(pObjectType);
  }
  
  //-------------------------------------
  /**
   *
   * Determine the size, in jdbc terms, of this association between
   * a source object containing a property of type object type.
   *
   * @param pSource This is the source object for further introspection
   *                to discover how long the value it has for this type
   *                really is.
   * @return The number of bytes of storage space taken up by the
   *         specified source object, or 0 if the source is null.
   **/
  public int calculateSize(Object pSource) 
      throws SQLException {
    // A null source counts as zero bytes without calling getValueFromSource, so subclasses never
    // receive a null source through this method.
    if (pSource == null)
        return 0;
    // The subclass extracts the value and the inherited calculateObjectSize measures it. A null
    // value is passed on unchanged, and an SQLException from extraction reaches the caller.
    Object val = getValueFromSource(pSource); 
    return calculateObjectSize(val);
  }
  /**
   *
   * Returns the java value for this property value in the object pSource.
   * Is in the implementation of this method to do whatever work is
   * required to paw through the potentially highly resolved type
   * associated with the pSource passed in and return the value.
   * Needs to be implemented in the sub classes because either the
   * property name has to be constructed or saved upon construction
   * or it has to be gotten from the object downcast to the right
   * interface class.
   *
   * @param pSource The source object that has the value from which
   *                the caller wants this ObjectSize to determine it's
   *                size.
   * @exception SQLException will be thrown if we are unable to get
   *            the object from it's source.
   *
   **/
  abstract public Object getValueFromSource(Object pSource) 
      throws SQLException;

}
