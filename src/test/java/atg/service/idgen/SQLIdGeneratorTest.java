package atg.service.idgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The shipped IdGenerator component hands out ids per id space from its table, in
 * batches that survive a restart of the program.
 */
public class SQLIdGeneratorTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/gsa/idgen";

  Nucleus mNucleus;

  IdGenerator start() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    return (IdGenerator) mNucleus.resolveName("/atg/dynamo/service/IdGenerator");
  }

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
    mNucleus = null;
  }

  @Test
  void idsComeInBatchesPerSpaceAndSurviveARestart() throws Exception {
    IdGenerator gen = start();
    for (long expected = 1; expected <= 4; expected++)
      assertEquals(expected, gen.generateLongId("order"));
    assertEquals("1", gen.generateStringId("user"));
    // two batches of 3 of "order" are reserved in the table
    assertEquals(7, gen.getIdSpace("order").getSeed());
    stop();

    gen = start();
    // the ids 5 and 6 held in memory by the stopped generator are skipped, never reused
    assertEquals(7, gen.generateLongId("order"));
    assertEquals("4", gen.generateStringId("user"));
  }

  @Test
  void markedIdsAreNotHandedOutAgain() throws Exception {
    IdGenerator gen = start();
    long first = gen.generateLongId("product");
    IdMarker marker = Util.createIdMarker(gen);
    marker.markId("product", "prod" + (first + 50));
    marker.markId("product", "no-digits");
    marker.commitChanges();
    assertTrue(gen.generateLongId("product") > first + 50);
  }

  @Test
  void unknownSpaceFailsWhenNotAutoCreated() throws Exception {
    SQLIdGenerator gen = (SQLIdGenerator) start();
    assertNull(gen.getIdSpace("nosuchspace"));
    gen.setAutoCreate(false);
    try {
      assertThrows(IdGeneratorException.class, () -> gen.generateLongId("nosuchspace"));
    }
    finally {
      gen.setAutoCreate(true);
    }
  }
}
