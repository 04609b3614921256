package atg.service.license.provider;

import java.util.Properties;

/**
 * Interface LicenseProvider is used to obtain a new license.
 */
public interface LicenseProvider {
  //---------------------------------------
  /** Revision and version ID */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/service/license/provider/LicenseProvider.java#3 $$Change: 1174377 $";

  /**
   * Produce a license based on the supplied props.
   * Throws LicenseProviderException when a license is not returned.
   */
  public byte[] getLicense (Properties licenseProperties)
  throws LicenseProviderException;
}
