package atg.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 4648, standard alphabet, with padding). Strings are turned
 * into bytes as UTF-8.
 */
public class Base64
{
  /** Not instantiated. */
  private Base64() {}

  /**
   * Encodes bytes as Base64 text.
   * @param pBytes the bytes
   * @return the text
   */
  public static String encodeToString(byte[] pBytes) {
    return java.util.Base64.getEncoder().encodeToString(pBytes);
  }

  /**
   * Decodes Base64 text to bytes, ignoring line breaks and other whitespace.
   * @param pText the text
   * @return the bytes
   * @throws IllegalArgumentException if the text is not Base64
   */
  public static byte[] decodeToByteArray(String pText) {
    return java.util.Base64.getDecoder().decode(pText.replaceAll("\\s", ""));
  }

  /**
   * Decodes Base64 text to the UTF-8 string it encodes.
   * @param pText the text
   * @return the string
   * @throws IllegalArgumentException if the text is not Base64
   */
  public static String decodeToString(String pText) {
    return new String(decodeToByteArray(pText), StandardCharsets.UTF_8);
  }
}
