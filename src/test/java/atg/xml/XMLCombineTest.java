/*
 * Exercises the XML layer: a file read through a configuration path of several layers, a delta
 * from CombinerReverser that combineTags applies back onto the original, and two components
 * resolved from a Nucleus started once for the whole class. Documents are compared as ParsedTag
 * trees built by parse(), and child() walks one level of such a tree. The validation tool
 * atg.xml.Test is run on files with an inline DTD, and a bean marshaller is checked for its output
 * text and its reported errors.
 */
package atg.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.parsers.SAXParserFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/**
 * An XML file merged across two configuration layers; the reverser's delta of two documents
 * combines back into the modified one; the XMLToolsFactory component parses.
 */
public class XMLCombineTest {

  /**
   * Shared by every test; started before the first and stopped after the last.
   */
  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    String s = File.pathSeparator;
    // The first argument is the configuration path: four directories joined with the platform's
    // path separator.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + s + "src/test/resources/core/base" + s + "src/test/resources/core/xml1"
      + s + "src/test/resources/core/xml2", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  static ParsedTag parse(byte[] pXml) throws Exception {
    // Builds the ParsedTag tree with a fresh SAX reader from the platform's default factory.
    return (ParsedTag) new XMLTreeParser().parse(
      SAXParserFactory.newInstance().newSAXParser().getXMLReader(), new ByteArrayInputStream(pXml), null);
  }

  /**
   * Returns the first direct child whose name attribute or tag name equals pName, or null if none
   * does; so child(a, "color") finds a <color> tag, and child(root, "a") finds a tag with
   * name="a".
   */
  static ParsedTag child(ParsedTag pTag, String pName) {
    for (ParsedTag t : pTag.getChildTags()) {
      if (pName.equals(t.getAttribute("name")) || pName.equals(t.getName())) return t;
    }
    return null;
  }

  @Test
  void layersCombine() throws Exception {
    XMLFile file = new XMLFile("/atg/test/items.xml");
    ParsedTag root = parse(file.getAsStream().readAllBytes());
    // The combined root has three children, and none of them is named b.
    assertEquals(3, root.getChildTags().size());
    ParsedTag a = child(root, "a");
    // the later layer's text replaces; children it does not name stay
    assertEquals("green", child(a, "color").getText());
    assertEquals("1", child(a, "size").getText());
    assertEquals(null, child(root, "b"));
    assertEquals("black", child(child(root, "d"), "color").getText());
    // A path that no layer holds fails with XMLFileException.
    assertThrows(XMLFileException.class, () -> new XMLFile("/atg/test/none.xml").getAsStream());
  }

  @Test
  void reverserDeltaCombinesBack() throws Exception {
    byte[] orig = "<r><i name='x'><v>1</v></i><i name='y'><v>2</v></i></r>".getBytes(StandardCharsets.UTF_8);
    byte[] mod = "<r><i name='x'><v>5</v></i><i name='z'><v>3</v></i></r>".getBytes(StandardCharsets.UTF_8);
    // y exists only in orig and z only in mod, while x changes from 1 to 5, so the delta is
    // expected to carry an xml-combine="remove" directive.
    byte[] delta = CombinerReverser.diffTags(orig, mod);
    String text = new String(delta, StandardCharsets.UTF_8);
    assertTrue(text.contains("xml-combine=\"remove\""), text);
    // Applying the delta to the original must give a tree that is sameAs the modified document.
    ParsedTag combined = XMLFile.combineTags(parse(orig), parse(delta), null);
    assertTrue(combined.sameAs(parse(mod)), text);
  }

  @Test
  void toolsFactoryComponentParses() throws Exception {
    XMLToolsFactory f = (XMLToolsFactory) sNucleus.resolveName("/atg/dynamo/service/xml/XMLToolsFactory");
    XMLToDOMParser p = f.createXMLToDOMParser();
    // The root's first child is the empty b element.
    Document d = p.parse(new ByteArrayInputStream("<a><b/></a>".getBytes(StandardCharsets.UTF_8)), false, null);
    assertNotNull(d.getDocumentElement().getFirstChild());
  }

  @Test
  void testToolReportsAnInvalidFile(@TempDir Path pDir) throws Exception {
    // The DTD lets r hold only i elements and requires a name attribute on each i, so missing.xml
    // breaks the attribute rule and undeclared.xml the content rule.
    String dtd = "<!DOCTYPE r [<!ELEMENT r (i*)><!ELEMENT i EMPTY><!ATTLIST i name CDATA #REQUIRED>]>";
    Path valid = Files.writeString(pDir.resolve("valid.xml"), dtd + "<r><i name='a'/></r>");
    // A valid file returns normally; an invalid one makes main throw the SAXParseException.
    atg.xml.Test.main(new String[] {valid.toString()});
    Path missing = Files.writeString(pDir.resolve("missing.xml"), dtd + "<r><i/></r>");
    SAXParseException exc = assertThrows(SAXParseException.class, () -> atg.xml.Test.main(new String[] {missing.toString()}));
    assertTrue(exc.getMessage().contains("name"), exc.getMessage());
    Path undeclared = Files.writeString(pDir.resolve("undeclared.xml"), dtd + "<r><x/></r>");
    assertThrows(SAXParseException.class, () -> atg.xml.Test.main(new String[] {undeclared.toString()}));
  }

  /**
   * Fixed-value beans for the marshaller: a nested bean, a list, a property that is null and one
   * whose getter throws.
   */
  public static class Address {
    public String getCity() { return "Oslo"; }
    public java.util.List<String> getLines() { return java.util.Arrays.asList("Main 1", "2nd floor"); }
  }

  public static class Customer {
    public String getName() { return "Ann"; }
    public int getAge() { return 41; }
    public Address getAddress() { return new Address(); }
    public String getNote() { return null; }
    public String getBroken() { throw new IllegalStateException("unreadable"); }
  }

  @Test
  void marshallerWritesBeanAsXml() throws Exception {
    atg.xml.tools.marshal.BeanXMLMarshaller marshaller =
      (atg.xml.tools.marshal.BeanXMLMarshaller) sNucleus.resolveName("/atg/dynamo/service/xml/BeanXMLMarshaller");
    atg.xml.tools.marshal.BeanToXMLArgs args = new atg.xml.tools.marshal.BeanToXMLArgs();
    args.setRootElementName("customer");
    atg.xml.tools.marshal.MarshalResult result = marshaller.marshal(args, new Customer());
    // Properties appear in alphabetical order (address, age, name), list elements as <item> tags,
    // and the null note produces no element at all.
    assertEquals("<customer><address><city>Oslo</city><lines><item>Main 1</item><item>2nd floor</item></lines>"
      + "</address><age>41</age><name>Ann</name></customer>", result.getStringResult());
    // the unreadable property is left out and reported
    assertTrue(result.hasErrors());
    // The error is looked up by the name of the property that failed.
    assertNotNull(result.getError("broken"));
  }
}
