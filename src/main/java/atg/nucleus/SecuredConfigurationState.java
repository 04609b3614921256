package atg.nucleus;

import atg.security.SecuredResource;

/**
 * This interface is used to indicate that the configuration state is also a
 * secured resource.
 *
 */
public interface SecuredConfigurationState extends ConfigurationState, SecuredResource
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/SecuredConfigurationState.java#3 $$Change: 1174377 $";
  
  /**
   * A constant shared by every implementation; as an interface field it is static and final.
   */
  public static final String ACCESS_PROPERTY = "$access";
}
