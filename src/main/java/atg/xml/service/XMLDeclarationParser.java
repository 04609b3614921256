package atg.xml.service;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the XML declaration at the start of a stream without consuming the stream: the
 * stream is marked and reset, so the document can then be parsed from it.
 */
public class XMLDeclarationParser
{
  static final int MAX_DECLARATION = 512;
  static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*([\"'])(.*?)\\2");

  /**
   * Reads the declaration.
   * @param pIn the stream, positioned at the document's start
   * @return the declaration; its fields are null where the document does not declare them
   * @throws IOException if reading fails
   */
  public XMLDeclaration parseXMLDeclaration(BufferedInputStream pIn) throws IOException {
    XMLDeclaration d = new XMLDeclaration();
    pIn.mark(MAX_DECLARATION);
    byte[] buf = new byte[MAX_DECLARATION];
    int n = 0, r;
    while (n < buf.length && (r = pIn.read(buf, n, buf.length - n)) > 0) n += r;
    pIn.reset();
    String head = new String(buf, 0, n, StandardCharsets.ISO_8859_1);
    if (head.startsWith("\uFEFF") || head.startsWith("\u00EF\u00BB\u00BF"))
      head = head.substring(head.indexOf('<') < 0 ? 0 : head.indexOf('<'));
    if (!head.startsWith("<?xml")) return d;
    int end = head.indexOf("?>");
    if (end < 0) return d;
    Matcher m = ATTRIBUTE.matcher(head.substring(5, end));
    while (m.find()) {
      switch (m.group(1)) {
        case "version": d.mXMLVersion = m.group(3); break;
        case "encoding": d.mXMLEncoding = m.group(3); break;
        case "standalone": d.mStandalone = m.group(3); break;
        default: break;
      }
    }
    return d;
  }
}
