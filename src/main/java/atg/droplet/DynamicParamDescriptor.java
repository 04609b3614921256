package atg.droplet;

/**
 *
 * A DynamicParamDescriptor is a ParamDescriptor whose type information
 * is computed through a ParamDescriptorResolver.
 *
 */

public abstract class DynamicParamDescriptor extends ParamDescriptor 
{
  /**
   * Serialization compares this value with the one recorded in the stream. Changing it makes
   * descriptors serialized earlier fail to deserialize with InvalidClassException, so keep it
   * fixed across compatible edits.
   */
  static final long serialVersionUID = -2458315552926176035L;
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/droplet/DynamicParamDescriptor.java#3 $$Change: 1174377 $";
  
  //-------------------------------------------------------------
  /**
   * Default constructor.
   */
  public DynamicParamDescriptor() {
  }

  
  //-------------------------------------------------------------
  /**
   * Constructs a ParamDescriptor initialized to the specified values.
   *
   * @param pName the name of the parameter
   * @param pDescription a short description of the parameter
   * @param pParamClass the java class of the parameter
   * @param pOptional whether this parameter is optional
   * @param pLocal whether this parameter is a local parameter
   */
  public DynamicParamDescriptor (String pName, 
                                 String pDescription, 
                                 Class pParamClass, 
                                 boolean pOptional,
                                 boolean pLocal)
  {
    super (pName, pDescription, pParamClass, pOptional, pLocal);
  }
  
  
  //-------------------------------------------------------------
  /**
   * Returns the ObjectTypeInfo for this parameter, using the given resolver.
   **/
  public abstract ObjectTypeInfo getParamInfo(ParamDescriptorResolver pResolver);
  
} // end of DynamicParamDescriptor class
