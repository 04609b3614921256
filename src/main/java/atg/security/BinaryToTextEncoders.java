package atg.security;

import java.util.Locale;

/**
 * Finds a {@link BinaryToTextEncoder} by the name of its encoding: "null" (the bytes as they
 * are), "base16" (hexadecimal) or "base64".
 */
public class BinaryToTextEncoders {

  /** The name of the encoding that keeps the bytes as they are. */
  public static final String NULL = "null";
  /** The name of the hexadecimal encoding. */
  public static final String BASE16 = "base16";
  /** The name of the base64 encoding. */
  public static final String BASE64 = "base64";

  /**
   * Returns the encoder of the named encoding; base16 if the name is null.
   * @exception IllegalArgumentException if the encoding is unknown
   */
  public static BinaryToTextEncoder getEncoder(String pEncoding) {
    String name = pEncoding == null ? BASE16 : pEncoding.trim().toLowerCase(Locale.ROOT);
    switch (name) {
      case NULL: return new NullEncoder();
      case BASE16: case "hex": return new Base16Encoder();
      case BASE64: return new Base64Encoder();
      default: throw new IllegalArgumentException("unknown binary to text encoding: " + pEncoding);
    }
  }

  /** Encodes the bytes with the named encoding. */
  public static String encode(String pEncoding, byte[] pBinary) {
    return getEncoder(pEncoding).encode(pBinary);
  }
}
