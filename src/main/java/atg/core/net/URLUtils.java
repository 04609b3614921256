package atg.core.net;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Escaping and unescaping of URL text, and host addresses for URLs.
 */
public class URLUtils
{
  static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /** Not instantiated. */
  private URLUtils() {}

  static boolean isUnreserved(char pChar) {
    return pChar < 0x80 && (Character.isLetterOrDigit(pChar) || "-_.~*'()!".indexOf(pChar) >= 0);
  }

  /**
   * Appends a string escaped for use in a URL: every character but letters, digits and
   * "-_.~*'()!" becomes the %XX escapes of its UTF-8 bytes.
   * @param pDest where to append
   * @param pValue the string
   */
  public static void escapeAndAppendUrlString(StringBuffer pDest, String pValue) {
    pDest.append(escapeUrlString(pValue));
  }

  /**
   * Escapes a string for use in a URL, as {@link #escapeAndAppendUrlString} does.
   * @param pValue the string, may be null
   * @return the escaped string
   */
  public static String escapeUrlString(String pValue) {
    if (pValue == null) return null;
    StringBuilder b = new StringBuilder(pValue.length() + 8);
    for (byte x : pValue.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (x & 0xff);
      if (isUnreserved(c)) b.append(c);
      else b.append('%').append(HEX[(x >> 4) & 0xf]).append(HEX[x & 0xf]);
    }
    return b.toString();
  }

  /**
   * Undoes URL escaping: %XX escapes become the bytes they stand for, read as UTF-8, and '+'
   * becomes a space. A '%' not followed by two hex digits stays as it is.
   * @param pValue the escaped string, may be null
   * @return the unescaped string
   */
  public static String unescapeUrlString(String pValue) {
    if (pValue == null || (pValue.indexOf('%') < 0 && pValue.indexOf('+') < 0)) return pValue;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(pValue.length());
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      if (c == '%' && i + 2 < pValue.length() &&
          Character.digit(pValue.charAt(i + 1), 16) >= 0 &&
          Character.digit(pValue.charAt(i + 2), 16) >= 0) {
        bytes.write(Character.digit(pValue.charAt(i + 1), 16) * 16 +
                    Character.digit(pValue.charAt(i + 2), 16));
        i += 2;
      }
      else if (c == '+') bytes.write(' ');
      else {
        int n = Character.charCount(pValue.codePointAt(i));
        byte[] b = pValue.substring(i, i + n).getBytes(StandardCharsets.UTF_8);
        bytes.write(b, 0, b.length);
        i += n - 1;
      }
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * Returns the address of a host as written in a URL: the IP address, an IPv6 one in
   * brackets; the host name itself if it cannot be resolved.
   * @param pHost the host name or address
   * @return the address
   */
  public static String getAddressForUrl(String pHost) {
    try {
      String a = InetAddress.getByName(pHost).getHostAddress();
      return a.indexOf(':') >= 0 ? "[" + a + "]" : a;
    }
    catch (UnknownHostException exc) {
      return pHost;
    }
  }
}
