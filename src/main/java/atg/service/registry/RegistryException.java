/*
 * Signals registry failures; the four constructors pass an optional message and an optional cause
 * unchanged to ContainerException.
 */
package atg.service.registry;

import atg.core.exception.ContainerException;

/**
 * An exception specifically concerned with Registry support.
 */

public class RegistryException extends ContainerException
{
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/RegistryException.java#3 $$Change: 1174377 $";

  public RegistryException() 
  {
    super();
  }
  
  public RegistryException(String pString) 
  {
    super(pString);
  }

  /**
   * Lets a lower-level exception be rethrown as a registry failure, with that exception attached
   * as the source.
   */
  public RegistryException(Throwable pSourceException) 
  {
    super(pSourceException);
  }

  public RegistryException(String pString, Throwable pSourceException) 
  {
    super(pString, pSourceException);
  }
}
