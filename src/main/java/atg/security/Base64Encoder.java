/*
 * Binary-to-text encoder that turns bytes into a Base64 string by delegating to the core Base64
 * utility.
 */
package atg.security;

import atg.core.util.Base64;

public class Base64Encoder implements BinaryToTextEncoder {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/security/Base64Encoder.java#3 $$Change: 1174377 $";
    
    public String encode (byte[] pBinary) {
        return Base64.encodeToString(pBinary);
    }
}
