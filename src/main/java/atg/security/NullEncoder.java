package atg.security;

public class NullEncoder implements BinaryToTextEncoder {
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/NullEncoder.java#3 $$Change: 1174377 $";

  /**
   * Input is returned as-is.
   */

  @Override
  public String encode(byte[] pBytes) {
    return new String(pBytes);
  }

}
