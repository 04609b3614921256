/*
 * Writes an old attribute template to a temporary directory and runs the converter's main as a
 * command line would. It then parses the result with DOM and checks how each part was mapped. The
 * second test feeds in a truncated template and checks that no output is left.
 */
package atg.adapter.gsa.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * java atg.adapter.gsa.xml.TemplateConverter old.xml -output new.xml -item NAME converts
 * an sql-attribute-template into a gsa-template.
 */
public class TemplateConverterTest {

  /**
   * One primary table holding an id attribute, an XML comment, a required string with a display
   * name and an enumerated attribute with two options, plus one multi table holding a single
   * string attribute.
   */
  static final String OLD =
    "<sql-attribute-template>\n"
    + "  <header><name>Profiles</name><author>ops</author><version>2</version></header>\n"
    + "  <table name=\"t_user\" type=\"primary\" idcol=\"id\">\n"
    + "    <idattribute name=\"id\" colname=\"id\" datatype=\"string\"/>\n"
    + "    <!-- the login -->\n"
    + "    <attribute name=\"login\" colname=\"login\" datatype=\"string\" display=\"Login\" required=\"true\"/>\n"
    + "    <attribute name=\"gender\" colname=\"gender\" datatype=\"enumerated\"><option>female</option><option>male</option></attribute>\n"
    + "  </table>\n"
    + "  <table name=\"t_user_mail\" type=\"multi\" idcol=\"id\">\n"
    + "    <attribute name=\"emails\" colname=\"email\" datatype=\"string\"/>\n"
    + "  </table>\n"
    + "</sql-attribute-template>\n";

  @Test
  void convertsATemplateFile(@TempDir File pDir) throws Exception {
    File in = new File(pDir, "old.xml");
    File out = new File(pDir, "new.xml");
    Files.write(in.toPath(), OLD.getBytes(StandardCharsets.UTF_8));
    // -item profile names the item descriptor that the converted tables go into.
    TemplateConverter.main(new String[] { in.getPath(), "-output", out.getPath(), "-item", "profile" });

    // ISO-8859-1 maps every byte to a character, so reading the output never fails whatever its
    // encoding.
    String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("<!DOCTYPE gsa-template"), text);
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Turning off loading of the external DTD lets the DOCTYPE be parsed without fetching the
    // gsa-template DTD.
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder b = f.newDocumentBuilder();
    Document doc = b.parse(new InputSource(new StringReader(text)));

    Element root = doc.getDocumentElement();
    assertEquals("gsa-template", root.getTagName());
    // The header's name is carried over unchanged.
    assertEquals("Profiles", ((Element) root.getElementsByTagName("header").item(0)).getElementsByTagName("name").item(0).getTextContent());
    Element desc = (Element) root.getElementsByTagName("item-descriptor").item(0);
    assertEquals("profile", desc.getAttribute("name"));
    assertEquals(2, desc.getElementsByTagName("table").getLength());

    Element primary = (Element) desc.getElementsByTagName("table").item(0);
    assertEquals("id", primary.getAttribute("id-column-name"));
    // Index 0 holds the id property, so login is the second property and gender the third; the XML
    // comment adds no property between them.
    Element login = (Element) primary.getElementsByTagName("property").item(1);
    assertEquals("login", login.getAttribute("column-name"));
    assertEquals("Login", login.getAttribute("display-name"));
    assertEquals("true", login.getAttribute("required"));
    Element gender = (Element) primary.getElementsByTagName("property").item(2);
    // Options are numbered from 1 in file order, so female gets code 1 and male gets code 2.
    assertEquals("2", ((Element) gender.getElementsByTagName("option").item(1)).getAttribute("code"));
    assertEquals("male", ((Element) gender.getElementsByTagName("option").item(1)).getAttribute("value"));
    assertEquals("useCodeForValue", ((Element) gender.getElementsByTagName("attribute").item(0)).getAttribute("name"));

    Element multi = (Element) desc.getElementsByTagName("table").item(1);
    // The multi table is given seq as its multi column, and its string attribute becomes an array
    // with string components.
    assertEquals("seq", multi.getAttribute("multi-column-name"));
    Element emails = (Element) multi.getElementsByTagName("property").item(0);
    assertEquals("array", emails.getAttribute("data-type"));
    assertEquals("string", emails.getAttribute("component-data-type"));
  }

  @Test
  void aBrokenTemplateWritesNothing(@TempDir File pDir) throws Exception {
    File in = new File(pDir, "old.xml");
    File out = new File(pDir, "new.xml");
    // The input ends with elements left open, so it cannot be parsed.
    Files.write(in.toPath(), "<sql-attribute-template><table>".getBytes(StandardCharsets.UTF_8));
    TemplateConverter.main(new String[] { in.getPath(), "-output", out.getPath() });
    // The length is 0 both when no file exists and when the file is empty, so the check passes in
    // either case.
    assertFalse(out.length() > 0);
  }
}
