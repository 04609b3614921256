/*
 * Each test starts Nucleus with the XML service layer, resolves the add and update services, and
 * uses the add service's XML tools to look items up. Two persons are added from XML, and one of
 * them is found by matching on name and then updated. A duplicate id and a non-numeric age are
 * refused.
 */
package atg.repository.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.io.File;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * AddService and UpdateService add and update items of a repository from XML.
 */
public class AddUpdateServiceTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/xmlservice";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  @Test
  void itemsAreAddedAndUpdatedFromXml() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    AddService add = (AddService) mNucleus.resolveName("/atg/repository/test/AddService");
    UpdateService update = (UpdateService) mNucleus.resolveName("/atg/repository/test/UpdateService");
    RepositoryXMLTools tools = add.getRepositoryXMLTools();

    // The explicit id lets Bob's boss refer to Ann as p1, and the two value elements become the
    // Set checked below.
    RepositoryItem ann = add.addItem("<item item-descriptor=\"person\" id=\"p1\">"
      + "<property name=\"name\">Ann</property><property name=\"age\">41</property>"
      + "<property name=\"tags\"><value>ops</value><value>dev</value></property></item>");
    RepositoryItem bob = add.addItem("<item item-descriptor=\"person\">"
      + "<property name=\"name\">Bob</property><property name=\"boss\">p1</property></item>");
    assertFalse(ann.isTransient());
    // The boss text p1 resolves to the very item added above.
    assertSame(ann, bob.getPropertyValue("boss"));
    assertEquals(Set.of("ops", "dev"), ann.getPropertyValue("tags"));

    String change = "<item item-descriptor=\"person\"><property name=\"name\">Ann</property>"
      + "<property name=\"age\">42</property><property name=\"tags\" null=\"true\"/></item>";
    // Only the listed properties are compared, so the change matches Ann by name alone. It is then
    // applied to her: age becomes 42, and null="true" clears tags.
    RepositoryItem[] found = tools.getRepositoryItemsFromXML(change, new String[] { "name" });
    assertEquals(1, found.length);
    update.updateItem(change, (MutableRepositoryItem) found[0]);
    assertEquals(42, ann.getPropertyValue("age"));
    assertNull(ann.getPropertyValue("tags"));
    // Matching on nickname, which the change XML does not give, yields null rather than an empty
    // array.
    assertNull(tools.getRepositoryItemsFromXML(change, new String[] { "nickname" }));

    assertThrows(AddException.class, () -> add.addItem("<item item-descriptor=\"person\" id=\"p1\"/>"));
    assertThrows(RepositoryException.class, () -> add.addItem("<item item-descriptor=\"person\">"
      + "<property name=\"age\">old</property></item>"));
  }
}
