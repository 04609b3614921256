package atg.security;

/**
 * Encodes bytes as lower-case hexadecimal, two digits a byte.
 */
public class Base16Encoder implements BinaryToTextEncoder {

  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  @Override
  public String encode(byte[] pBinary) {
    StringBuilder sb = new StringBuilder(pBinary.length * 2);
    for (byte b : pBinary) {
      sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
    }
    return sb.toString();
  }
}
