package atg.core.net;

import java.nio.charset.StandardCharsets;

/**
 * Escapes the characters of a URL that may not appear in it literally: each such character is
 * written as the %XX escapes of its UTF-8 bytes. Letters, digits, the unreserved marks
 * "-_.!~*'()" and the path and query delimiters "/:@&=+$,;?#" stay as they are.
 */
public class URLEscaperUTF8
{
  static final String SAFE = "-_.!~*'()/:@&=+$,;?#";
  static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /**
   * Appends the escaped form of a URL to a buffer.
   * @param pBuffer the buffer
   * @param pUrl the characters of the URL
   */
  public void escapeAndAppendUrl(StringBuffer pBuffer, char[] pUrl) {
    for (int i = 0; i < pUrl.length; i++) {
      char c = pUrl[i];
      if (c < 0x80 && (Character.isLetterOrDigit(c) || SAFE.indexOf(c) >= 0)) {
        pBuffer.append(c);
        continue;
      }
      String s;
      if (Character.isHighSurrogate(c) && i + 1 < pUrl.length)
        s = new String(pUrl, i++, 2);
      else
        s = String.valueOf(c);
      for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
        pBuffer.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
      }
    }
  }
}
