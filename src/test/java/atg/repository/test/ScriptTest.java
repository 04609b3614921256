/*
 * Each test starts its own Nucleus with the script layer, stops it afterwards, and fetches the
 * ScriptRunner component. Its type has to be written as atg.repository.test.Test because the
 * simple name Test is JUnit's imported annotation. One test runs a script file and reads back the
 * items it added and updated; the other feeds scripts from memory and expects them to be refused.
 */
package atg.repository.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * An XML repository script adds and updates items through the script runner the config
 * layer creates.
 */
public class ScriptTest {

  static final String LAYER = "src/test/resources/repository/script";
  static final String CONFIG = "src/main/config" + File.pathSeparator + LAYER;

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  atg.repository.test.Test start() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    return (atg.repository.test.Test) mNucleus.resolveName("/atg/repository/test/ScriptRunner");
  }

  @Test
  void scriptActionsAddAndUpdateItems() throws Exception {
    atg.repository.test.Test runner = start();
    List<Object> results = runner.runScript(LAYER + "/people-script.xml");
    assertEquals(4, results.size());
    RepositoryItem ann = runner.getRepository().getItem("p1", "person");
    assertEquals(42, ann.getPropertyValue("age"));
    assertNull(ann.getPropertyValue("tags"));
    // Date.getYear counts from 1900, so this checks the year 1985.
    assertEquals(1985 - 1900, ((java.util.Date) ann.getPropertyValue("born")).getYear());
    assertEquals(ann, runner.getRepository().getItem("p2", "person").getPropertyValue("boss"));
    assertEquals("Cy", runner.getRepository().getItem("p3", "person").getPropertyValue("name"));
  }

  @Test
  void badScriptsAreRefused() throws Exception {
    atg.repository.test.Test runner = start();
    // An unknown element gives an IllegalArgumentException, while a property the person descriptor
    // lacks may fail with any exception.
    assertThrows(IllegalArgumentException.class, () -> runner.runScript(new ByteArrayInputStream(
      "<test><drop-table/></test>".getBytes())));
    assertThrows(Exception.class, () -> runner.runScript(new ByteArrayInputStream(
      "<test><add-item item-descriptor=\"person\"><set-property name=\"salary\" value=\"1\"/></add-item></test>".getBytes())));
  }
}
