/*
 * Starts Nucleus on the shipped config plus the integrations test layer and resolves three
 * ExternalRepositoryUpdate components, one per mode. It feeds them person records built by
 * record() and counts items in one person view with RQL after each step. The steps run in a fixed
 * order, and each assertion depends on the items the earlier steps left behind.
 */
package atg.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * ExternalRepositoryUpdate applies XML records of an external system to
 * an integration repository in UPSERT, UPDATE and ADD modes.
 */
public class ExternalRepositoryUpdateTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/integrations";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /**
   * Builds one person record as XML. Arguments are inserted as is, so they must be plain text
   * without markup characters.
   */
  static String record(String pExternalId, String pName, int pAge) {
    return "<item item-descriptor=\"person\"><property name=\"externalId\">" + pExternalId
      + "</property><property name=\"name\">" + pName + "</property><property name=\"age\">"
      + pAge + "</property></item>";
  }

  /**
   * Counts items of pView matching pRql. pParams fill ?0, ?1 and so on in order, and "ALL" counts
   * every item.
   */
  int count(RepositoryView pView, String pRql, Object... pParams) throws Exception {
    return RqlStatement.parseRqlStatement(pRql).executeCountQuery(pView, pParams);
  }

  @Test
  void recordsAreAppliedByMode() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    ExternalRepositoryUpdate upsert = (ExternalRepositoryUpdate) mNucleus.resolveName("/atg/integrations/test/UpdateUPSERT");
    ExternalRepositoryUpdate update = (ExternalRepositoryUpdate) mNucleus.resolveName("/atg/integrations/test/UpdateUPDATE");
    ExternalRepositoryUpdate add = (ExternalRepositoryUpdate) mNucleus.resolveName("/atg/integrations/test/UpdateADD");
    // The counts below rely on all three updaters writing to the repository this view reads.
    RepositoryView view = upsert.getRepository().getView("person");

    upsert.processMessage(record("X1", "Ann", 41));
    // The same externalId again updates the existing item, so there is still one item, now aged
    // 42.
    upsert.processMessage(record("X1", "Ann", 42));
    assertEquals(1, count(view, "ALL"));
    assertEquals(1, count(view, "age = 42"));

    // In UPDATE mode, a record with no existing match creates nothing.
    update.processMessage(record("X2", "Bob", 30));
    assertEquals(0, count(view, "name = \"Bob\""));
    // Ann's existing item takes the new externalId X9 instead of a second Ann being created.
    update.processMessage(record("X9", "Ann", 43));
    RepositoryItem ann = RqlStatement.parseRqlStatement("name = \"Ann\"").executeQuery(view, null)[0];
    assertEquals("X9", ann.getPropertyValue("externalId"));

    // ADD creates a new item even though one with X9 exists, so two items share X9.
    add.processMessage(record("X9", "Ann", 50));
    assertEquals(2, count(view, "externalId = ?0", "X9"));
    // With two items matching X9, the upsert changes neither, so no item ends up aged 60.
    upsert.processMessage(record("X9", "Ann", 60));
    assertEquals(0, count(view, "age = 60"));
  }
}
