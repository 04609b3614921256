package atg.xml;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Prints a tree of {@link ParsedTag}s as an indented XML document. Whitespace-only text is
 * dropped; other text is printed trimmed.
 */
public class XMLTreePrinter
{
  /** Not instantiated. */
  private XMLTreePrinter() {}

  /**
   * Prints a document.
   * @param pTag the root tag
   * @param pIndent the number of spaces per level
   * @param pPublicId the DTD's public id, or null
   * @param pSystemId the DTD's system id, or null for no document type declaration
   * @param pOut where to print
   */
  public static void printFile(ParsedTag pTag, int pIndent, String pPublicId, String pSystemId,
                               PrintStream pOut) {
    PrintWriter w = new PrintWriter(pOut);
    printFile(pTag, pIndent, pPublicId, pSystemId, w);
    w.flush();
  }

  /**
   * Prints a document.
   * @param pTag the root tag
   * @param pIndent the number of spaces per level
   * @param pPublicId the DTD's public id, or null
   * @param pSystemId the DTD's system id, or null for no document type declaration
   * @param pOut where to print
   */
  public static void printFile(ParsedTag pTag, int pIndent, String pPublicId, String pSystemId,
                               Writer pOut) {
    PrintWriter w = pOut instanceof PrintWriter ? (PrintWriter) pOut : new PrintWriter(pOut);
    w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    if (pSystemId != null) {
      w.print("<!DOCTYPE " + pTag.getName());
      if (pPublicId != null) w.print(" PUBLIC \"" + pPublicId + "\" \"" + pSystemId + "\"");
      else w.print(" SYSTEM \"" + pSystemId + "\"");
      w.println(">");
    }
    printTag(pTag, 0, pIndent, w);
    w.flush();
  }

  /**
   * Prints one tag and its content.
   * @param pTag the tag
   * @param pLevel its depth
   * @param pIndent the number of spaces per level
   * @param pOut where to print
   */
  public static void printTag(ParsedTag pTag, int pLevel, int pIndent, PrintWriter pOut) {
    String pad = " ".repeat(pLevel * pIndent);
    StringBuilder open = new StringBuilder(pad).append('<').append(pTag.getName());
    for (Map.Entry<String, String> a : pTag.getAttributes().entrySet())
      open.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true))
        .append('"');
    String text = pTag.getText();
    if (text != null) {
      if (text.length() == 0) pOut.println(open.append("/>"));
      else pOut.println(open.append('>').append(escape(text, false)).append("</")
                        .append(pTag.getName()).append('>'));
      return;
    }
    pOut.println(open.append('>'));
    for (int i = 0; i < pTag.getContentElementCount(); i++) {
      Object o = pTag.getContentElement(i);
      if (o instanceof ParsedTag) printTag((ParsedTag) o, pLevel + 1, pIndent, pOut);
      else if (((String) o).trim().length() > 0)
        pOut.println(" ".repeat((pLevel + 1) * pIndent) + escape(((String) o).trim(), false));
    }
    pOut.println(pad + "</" + pTag.getName() + ">");
  }

  static String escape(String pText, boolean pAttribute) {
    StringBuilder b = new StringBuilder();
    for (char c : pText.toCharArray()) {
      if (c == '&') b.append("&amp;");
      else if (c == '<') b.append("&lt;");
      else if (c == '>') b.append("&gt;");
      else if (c == '"' && pAttribute) b.append("&quot;");
      else b.append(c);
    }
    return b.toString();
  }
}
