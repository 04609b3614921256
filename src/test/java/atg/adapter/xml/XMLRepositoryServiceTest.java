/*
 * Runs an XML-file repository in Nucleus and reads and queries items with references and sets. It
 * then adds an item that becomes a file, restarts Nucleus to read it back, and removes it. Each
 * start() resolves a new service, so after the restart the test must use the repository returned
 * by the second start. stop() deletes the new file before stopping Nucleus, so a failed run leaves
 * no p9 item for the next.
 */
package atg.adapter.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * XMLRepositoryService serves the items kept in XML files by its XMLDataStore, and
 * keeps added, updated and removed items in those files.
 */
public class XMLRepositoryServiceTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/xml";
  /**
   * The file the store writes for the added item p9; the test checks its content and that removal
   * deletes it.
   */
  static final File NEW_FILE = new File("src/test/resources/repository/xml/data/person/p9.xml");

  Nucleus mNucleus;

  XMLRepositoryService start() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    return (XMLRepositoryService) mNucleus.resolveName("/atg/repository/test/XMLPeople");
  }

  void stopNucleus() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
    // Reset to null so the AfterEach stop does not stop an already stopped Nucleus a second time.
    mNucleus = null;
  }

  @AfterEach
  void stop() throws Exception {
    NEW_FILE.delete();
    stopNucleus();
  }

  @Test
  void itemsAreReadQueriedAndWrittenBack() throws Exception {
    XMLRepositoryService repo = start();
    RepositoryItem bob = repo.getItem("p2", "person");
    assertEquals(29, bob.getPropertyValue("age"));
    assertEquals("Ann", ((RepositoryItem) bob.getPropertyValue("boss")).getPropertyValue("name"));
    // Queries through the named XML view; the first result must be p1, the person tagged ops.
    RepositoryItem[] found = RqlStatement.parseRqlStatement("tags INCLUDES \"ops\"")
      .executeQuery(repo.getView(XMLRepositoryService.XML_VIEW_NAME), null);
    assertEquals("p1", found[0].getRepositoryId());

    MutableRepositoryItem eve = repo.createItem("p9", "person");
    eve.setPropertyValue("name", "Eve");
    eve.setPropertyValue("tags", Set.of("dev"));
    // The value is a reference to p2, so the file written for p9 holds ref="p2" rather than a copy
    // of p2's properties.
    eve.setPropertyValue("boss", bob);
    repo.addItem(eve);
    assertTrue(Files.readString(NEW_FILE.toPath()).contains("ref=\"p2\""));
    // Stopping and starting again shows the values come back from the file, not from memory.
    stopNucleus();

    repo = start();
    RepositoryItem again = repo.getItem("p9", "person");
    assertEquals(Set.of("dev"), again.getPropertyValue("tags"));
    assertEquals("p2", ((RepositoryItem) again.getPropertyValue("boss")).getRepositoryId());
    repo.removeItem("p9", "person");
    assertFalse(NEW_FILE.exists());
    assertNull(repo.getItem("p9"));
  }
}
