/*
 * Checks that a GSA repository started by Nucleus over an in-memory HSQLDB database loads
 * templates and stores and reads items. A one-time setup creates the tables from library.sql,
 * starts Nucleus with the test layer on the config path, and resolves the Library repository into
 * static fields that every test shares. Tests pass XML templates to TemplateParser.addToTemplate,
 * either through run, which captures what the parser prints, or directly. They then read items and
 * item descriptors back from the repository. Because the database and repository outlive each
 * test, each test adds items and types under its own df- names.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.xml.TemplateParser;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.xml.service.DocumentCache;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The data operations of a template (add-item, update-item, remove-item loaded by a
 * MultiRepositoryImporter; query-items and print-item) run through the repository defined by
 * library.xml, and the items are read back.
 */
public class DefinitionFileTest {

  /**
   * Serves both as a config layer for Nucleus and as the base directory of the library.sql script.
   */
  static final String LAYER = "src/test/resources/gsa/repo";

  /**
   * Set once in start and read by every test; stop checks it for null because start can fail
   * before Nucleus is running.
   */
  static Nucleus sNucleus;
  static GSARepository sRepository;

  /**
   * The tables must exist before Nucleus starts, because the importer resolved in the first test
   * loads library-data.xml into them as it starts.
   */
  @BeforeAll
  static void start() throws Exception {
    // the tables of library.sql, in the layer's in-memory database
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:gsa_repo", "SA", "");
         Statement st = c.createStatement()) {
      // The script is split on every semicolon, so no statement in it may contain a semicolon
      // inside a literal; each piece runs as one statement.
      for (String ddl : new String(Files.readAllBytes(Paths.get(LAYER, "test/gsa/library.sql")),
                                   StandardCharsets.UTF_8).split(";")) {
        // Skips the empty or whitespace-only pieces, such as the text after the last semicolon.
        if (ddl.trim().length() == 0)
          continue;
        try {
          // A failure is caught for each statement on its own, so one table that already exists
          // does not stop the statements after it.
          st.execute(ddl);
        }
        catch (SQLException exc) {
          // already created by an earlier test of the layer
        }
      }
    }
    // The config path joins the main config and the test layer with the platform's path separator;
    // the option names /Initial as the service Nucleus starts first.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    // Cast to GSARepository so the tests can reach getXMLToDOMParser and the item descriptors' GSA
    // members.
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
  }

  @AfterAll
  static void stop() throws Exception {
    // Skipped when start failed before Nucleus was assigned.
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /**
   * Feeds a template stream through the repository's own XML parser and returns all the text the
   * parser printed, such as query counts and print-item output.
   */
  static String run(InputStream pIn, String pName) throws Exception {
    StringWriter out = new StringWriter();
    PrintWriter pw = new PrintWriter(out);
    TemplateParser.addToTemplate(pIn, pName, sRepository.getXMLToDOMParser(), sRepository, 2, pw);
    // The PrintWriter buffers, so without this flush the returned string could be missing the last
    // output.
    pw.flush();
    return out.toString();
  }

  /**
   * Wraps the given elements in the XML declaration, the GSA DOCTYPE and the gsa-template root;
   * pBody must be a sequence of well-formed elements.
   */
  static String template(String pBody) {
    return "<?xml version=\"1.0\"?>\n"
      + "<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">\n"
      + "<gsa-template>\n" + pBody + "</gsa-template>\n";
  }

  @Test
  void dataFileRunsThroughTheRepository() throws Exception {
    // The book type comes from library.xml on the layer, not from a template in this test.
    assertNotNull(sRepository.getItemDescriptor("book"));
    // the importer loads library-data.xml (add, update, remove) into the repository at its start
    assertNotNull(sNucleus.resolveName("/test/gsa/LibraryImporter"));

    // df-b1 comes from the data file, and the checks below show each value converted to its
    // property's type: Integer, Double, Boolean, a referenced item, a set, an ordered list and a
    // map.
    RepositoryItem book = sRepository.getItem("df-b1", "book");
    assertNotNull(book);
    assertEquals("First Light", book.getPropertyValue("title"));
    assertEquals(Integer.valueOf(150), book.getPropertyValue("pages"));
    assertEquals(Double.valueOf(9.5), book.getPropertyValue("price"));
    assertEquals(Boolean.FALSE, book.getPropertyValue("inPrint"));
    // The author property holds the referenced item itself, resolved from the id df-a1.
    RepositoryItem author = (RepositoryItem) book.getPropertyValue("author");
    assertEquals("df-a1", author.getRepositoryId());
    assertEquals("Ann Lee", author.getPropertyValue("name"));
    // Both sides become HashSets, so the order in which the tags were stored does not matter.
    assertEquals(new HashSet<>(Arrays.asList("sea", "sky", "sun")),
                 new HashSet<>((Set<?>) book.getPropertyValue("tags")));
    // A list is compared in order, so the chapters must come back as one, then two.
    assertEquals(Arrays.asList("one", "two"), book.getPropertyValue("chapters"));
    Map<?, ?> notes = (Map<?, ?>) book.getPropertyValue("notes");
    assertEquals("123", notes.get("isbn"));
    assertEquals("2", notes.get("ed"));
    // After the data file has run, the book df-b2 is expected to be absent.
    assertNull(sRepository.getItem("df-b2", "book"));

    // query-items finds the book; print-item writes it as an add-item element
    String out = run(new ByteArrayInputStream(template(
        "<query-items item-descriptor=\"book\" id-only=\"true\">pages &gt; 100 AND title = \"First Light\"</query-items>\n"
        + "<print-item item-descriptor=\"book\" id=\"df-b1\"/>\n").getBytes(StandardCharsets.UTF_8)), "print.xml");
    // The count line shows that the query (pages over 100, with &gt; as the escaped greater-than
    // sign, and the exact title) matched exactly one book.
    assertTrue(out.contains(": 1 item(s)"), out);
    assertTrue(out.contains("<add-item item-descriptor=\"book\" id=\"df-b1\">"), out);
    assertTrue(out.contains("<set-property name=\"title\"><![CDATA[First Light]]></set-property>"), out);
    // A reference property is printed as the id of the item it points to, not as its fields.
    assertTrue(out.contains("<set-property name=\"author\"><![CDATA[df-a1]]></set-property>"), out);
  }

  @Test
  void unknownItemTypeFailsTheOperationButNotTheOthers() throws Exception {
    // The first operation names magazine, a type the repository lacks; the second is a valid
    // author.
    String xml = template("<add-item item-descriptor=\"magazine\" id=\"df-m1\"><set-property name=\"title\">X</set-property></add-item>\n"
      + "<add-item item-descriptor=\"author\" id=\"df-a2\"><set-property name=\"name\">Bo</set-property></add-item>\n");
    // The parser reports the failure as a RepositoryException thrown out of addToTemplate.
    assertThrows(RepositoryException.class,
                 () -> run(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "bad.xml"));
    // The author still exists, so the failing operation did not stop the valid one after it.
    RepositoryItem author = sRepository.getItem("df-a2", "author");
    assertNotNull(author);
    assertEquals("Bo", author.getPropertyValue("name"));
  }

  @Test
  void aBrokenDefinitionAddsNoItemType() throws Exception {
    // df-good is valid; df-bad differs only by a property whose data-type is unknown, and both map
    // to lib_author.
    String xml = template("<item-descriptor name=\"df-good\">"
      + "<table name=\"lib_author\" type=\"primary\" id-column-name=\"id\">"
      + "<property name=\"id\" data-type=\"string\"/></table></item-descriptor>\n"
      + "<item-descriptor name=\"df-bad\">"
      + "<table name=\"lib_author\" type=\"primary\" id-column-name=\"id\">"
      + "<property name=\"id\" data-type=\"string\"/>"
      + "<property name=\"born\" data-type=\"no such type\"/></table></item-descriptor>\n");
    assertThrows(RepositoryException.class, () -> TemplateParser.addToTemplate(
        new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "broken.xml",
        sRepository.getXMLToDOMParser(), sRepository, 3, new PrintWriter(new StringWriter())));
    // Neither type is added, so one broken definition discards the whole template's definitions,
    // not only its own.
    assertNull(sRepository.getItemDescriptor("df-bad"));
    assertNull(sRepository.getItemDescriptor("df-good"));
    // The author type defined earlier by library.xml survives the rejected template.
    assertNotNull(sRepository.getItemDescriptor("author"));
  }

  @Test
  void aPropertyTypeOfItsOwnGivesTheValue() throws Exception {
    // "document" properties inside and outside the table, parsed from the name through the DocumentCache
    String attributes = "<attribute name=\"documentSourcePropertyName\" value=\"name\"/>"
      + "<attribute name=\"suppressTimeModifiedExceptionInfiniteCache\" value=\"true\"/>";
    // dom is declared inside the table and dom2 outside it; both read their document from the name
    // property.
    String xml = template("<item-descriptor name=\"df-doc\">"
      + "<table name=\"lib_author\" type=\"primary\" id-column-name=\"id\">"
      + "<property name=\"id\" data-type=\"string\"/><property name=\"name\" data-type=\"string\"/>"
      + "<property name=\"dom\" property-type=\"atg.xml.PropertyToDOMPropertyDescriptor\">" + attributes + "</property>"
      + "</table>"
      + "<property name=\"dom2\" property-type=\"atg.xml.PropertyToDOMPropertyDescriptor\">" + attributes + "</property>"
      + "</item-descriptor>\n");
    TemplateParser.addToTemplate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "doc.xml",
                                 sRepository.getXMLToDOMParser(), sRepository, 3, new PrintWriter(new StringWriter()));
    // The name holds an XML string, which both dom properties parse into a Document.
    MutableRepositoryItem item = sRepository.createItem("df-doc");
    item.setPropertyValue("name", "<shelf><book/></shelf>");
    sRepository.addItem(item);
    DocumentCache cache = (DocumentCache) sNucleus.resolveName("/atg/dynamo/service/xml/DocumentCache");
    // The counters are sampled right before the read, so the deltas below count only this read's
    // lookups.
    int misses = cache.getMisses();
    int hits = cache.getHits();
    RepositoryItem read = sRepository.getItem(item.getRepositoryId(), "df-doc");
    assertEquals("shelf", ((Document) read.getPropertyValue("dom")).getDocumentElement().getTagName());
    assertEquals("shelf", ((Document) read.getPropertyValue("dom2")).getDocumentElement().getTagName());
    // Both properties parse the same source string, so one lookup misses and parses while the
    // other hits: one miss and one hit in all.
    assertEquals(misses + 1, cache.getMisses());
    assertEquals(hits + 1, cache.getHits());
  }

  @Test
  @SuppressWarnings("unchecked")
  void aReferencedValueListSetBackToItselfKeepsItsElements() throws Exception {
    // "names" reads and writes the chapters list through a referencedValue property
    String xml = template("<item-descriptor name=\"df-ref\">"
      + "<table name=\"lib_book\" type=\"primary\" id-column-name=\"id\">"
      + "<property name=\"id\" data-type=\"string\"/><property name=\"title\" data-type=\"string\"/></table>"
      + "<table name=\"lib_book_chapters\" type=\"multi\" id-column-name=\"book_id\" multi-column-name=\"seq\">"
      + "<property name=\"chapters\" column-name=\"chapter\" data-type=\"list\" component-data-type=\"string\"/></table>"
      + "<property name=\"names\" property-type=\"atg.repository.ReferencedValuePropertyDescriptor\">"
      + "<attribute name=\"referenceProperty\" value=\"chapters\"/>"
      + "<attribute name=\"referencedValueDataType\" value=\"java.lang.String\"/></property>"
      + "</item-descriptor>\n");
    // df-ref keeps chapters in the multi table lib_book_chapters, ordered by seq, and names
    // reaches the same list through chapters.
    TemplateParser.addToTemplate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "ref.xml",
                                 sRepository.getXMLToDOMParser(), sRepository, 3, new PrintWriter(new StringWriter()));
    MutableRepositoryItem item = sRepository.createItem("df-ref");
    item.setPropertyValue("title", "Refs");
    item.setPropertyValue("chapters", new ArrayList<>(Arrays.asList("one", "two")));
    sRepository.addItem(item);
    // A fresh mutable copy is needed before updating an item that has already been added.
    item = sRepository.getItemForUpdate(item.getRepositoryId(), "df-ref");
    List<Object> names = (List<Object>) item.getPropertyValue("names");
    // The list read through names is changed in place and set back, so the value set is the very
    // list that was read.
    names.add("three");
    item.setPropertyValue("names", names);
    sRepository.updateItem(item);
    // The stored chapters keep the first two elements and gain the third: one, two, three.
    assertEquals(Arrays.asList("one", "two", "three"),
                 sRepository.getItem(item.getRepositoryId(), "df-ref").getPropertyValue("chapters"));
  }
}
