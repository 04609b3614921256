/*
 * Starts one Nucleus over src/main/config plus the replication test layer and creates its tables
 * from a SQL script. Replications then run through MainReplicationThread, and the dst_doc rows are
 * compared with expected id-to-title maps. The context helpers build a ReplicationContext around a
 * table-name translator. The add and edit helpers push a workspace as the development line around
 * each repository change. The static fields are shared, so rows and snapshots made by one test
 * remain for the next.
 */
package atg.versionmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.versionmanager.impl.VersionContainerIncludeChecker;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The version manager /test/repl/VersionManager replicates a snapshot of /test/repl/Docs
 * (table ver_doc) into the plain repository /test/repl/Dest (table dst_doc): documents are checked
 * in and snapshot, replicated in full, then changed and added, snapshot again and replicated
 * incrementally; the destination rows are the heads of each snapshot.
 */
public class ReplicationTest {

  /**
   * These are set once in start and read by every test and helper.
   */
  static Nucleus sNucleus;
  static VersionManager sManager;
  static VersionRepository sDocs;
  static Repository sDest;

  @BeforeAll
  static void start() throws Exception {
    // The two config directories are joined with the platform path separator, and /Initial is the
    // service started first.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/repl", "-initialService", "/Initial" });
    sManager = (VersionManager) sNucleus.resolveName("/test/repl/VersionManager");
    sDocs = (VersionRepository) sNucleus.resolveName("/test/repl/Docs");
    sDest = (Repository) sNucleus.resolveName("/test/repl/Dest");
    String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/versioning/repl/test/repl/tables.sql")), "UTF-8");
    // dst_doc is created and read through the source repository's data source, so both tables live
    // in the same database.
    try (Connection c = sDocs.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // The script is cut at every semicolon, and blank pieces, such as the text after the last
      // one, are skipped.
      for (String sql : ddl.split(";"))
        if (!sql.isBlank())
          s.execute(sql.trim());
    }
  }

  @AfterAll
  static void stop() throws Exception {
    // The null check lets a failed startup report its own error instead of a NullPointerException
    // here.
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** The context a caller of the version manager hands in: one repository, ver_doc to dst_doc. */
  static ReplicationContext context(Snapshot pFrom, Snapshot pTo, boolean pFull) {
    // The ^ anchor renames only a leading ver_, so ver_doc becomes dst_doc and any other name
    // stays as it is.
    return context(pFrom, pTo, pFull, t -> t.replaceFirst("^ver_", "dst_"));
  }

  static ReplicationContext context(Snapshot pFrom, Snapshot pTo, boolean pFull, TableNameTranslator pTranslator) {
    return new ReplicationContext() {
      // Only the Docs repository, compared by identity, is replicated.
      public VersionContainerIncludeChecker getVersionContainerIncludeChecker() { return c -> c == sDocs; }
      public Collection<Workspace> getWorkspaces() { return Collections.emptyList(); }
      public Snapshot getFromSnapshot() { return pFrom; }
      public Snapshot getToSnapshot() { return pTo; }
      public boolean isFull() { return pFull; }
      public boolean isReverse() { return false; }
      // Every variant gets the same translator and, below, the same destination sDest.
      public TableNameTranslator getTableNameTranslator(RepositoryVersionContainer pVariant) {
        return pTranslator;
      }
      public Repository getDestinationRepository(RepositoryVersionContainer pVariant) { return sDest; }
      public boolean isLoggingDebug() { return false; }
    };
  }

  @Test
  void fullThenIncremental() throws Exception {
    Branch main = sManager.getMainBranch();
    Workspace ws1 = sManager.createWorkspace("r1", main);
    String a = add(ws1, "A1");
    String b = add(ws1, "B1");
    ws1.checkInAll("ann", "add");
    // The short sleeps keep check-ins and snapshots at distinct clock times, so rs1 falls between
    // ws1's and ws2's check-ins.
    Thread.sleep(5);
    Snapshot s1 = sManager.createSnapshot("rs1");
    Thread.sleep(5);

    // checked in after the snapshot: not part of the full replication
    Workspace ws2 = sManager.createWorkspace("r2", main);
    // a and b are checked out into ws2 so that the edit and the removal become ws2's working
    // versions.
    ws2.checkOut(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", a));
    edit(ws2, a, "A2");
    String c = add(ws2, "C1");
    ws2.checkOut(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", b));
    // The removal runs with ws2 as the development line, and the finally block pops it even if
    // removal fails.
    WorkingContext.pushDevelopmentLine(ws2);
    try {
      sDocs.removeItem(b, "doc");
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    ws2.checkInAll("ann", "edit");

    // rows a full replication must drop
    try (Connection con = sDocs.getDataSource().getConnection(); Statement s = con.createStatement()) {
      // The map expected after the full run lacks this row, so a full replication must remove
      // destination rows that are not in the snapshot.
      s.execute("INSERT INTO dst_doc (id, title) VALUES ('stale', 'Stale')");
    }
    // A null from-snapshot with full set copies everything that s1 holds.
    ReplicationStatus full = run(context(null, s1, true));
    assertNull(full.getErrors());
    // A successful run reports RUNNING as its state while also being complete and committed.
    assertEquals(ReplicationState.RUNNING, full.getState());
    assertTrue(full.isCommitted());
    // Only A1 and B1 appear, because ws2's check-in came after s1.
    assertEquals(Map.of(a, "A1", b, "B1"), destination());

    Thread.sleep(5);
    Snapshot s2 = sManager.createSnapshot("rs2");
    // From s1 to s2, a changes to A2, c is added, and b's removal deletes its row, which gives
    // {a=A2, c=C1}.
    ReplicationStatus inc = run(context(s1, s2, false));
    assertNull(inc.getErrors());
    assertEquals(Map.of(a, "A2", c, "C1"), destination());
  }

  /** A replication canceled before it starts touches nothing and still ends complete. */
  @Test
  void canceledBeforeStart() throws Exception {
    Map<String, String> before = destination();
    // The thread is built but not started, so cancel comes before any work.
    MainReplicationThread t = sManager.getReplicationThreadFactory()
      .createMainReplicationThread(context(null, sManager.createSnapshot("rc"), true), sManager);
    t.cancel();
    t.start();
    // The 30-second timeout keeps a hung thread from blocking the suite, since the assertions then
    // fail instead.
    t.join(30000);
    assertEquals(ReplicationState.CANCELED, t.getReplicationStatus().getState());
    assertTrue(t.getReplicationStatus().isComplete());
    assertEquals(before, destination());
  }

  /** A destination table named like its source fails the replication, which records the error. */
  @Test
  void sameTableNameFails() throws Exception {
    Snapshot s = sManager.createSnapshot("rf");
    // The identity translator maps ver_doc onto itself, which triggers the same-name check.
    ReplicationContext same = context(s, s, false, t -> t);
    MainReplicationThread t = sManager.replicate(same);
    t.join(30000);
    ReplicationStatus status = t.getReplicationStatus();
    assertEquals(ReplicationState.FAILED, status.getState());
    assertTrue(status.isComplete());
    assertTrue(status.getErrors().iterator().next().getMessage().contains("Source and destination table names are the same"));
  }

  /**
   * Starts a replication, waits up to 30 s, and requires it to be complete. The first error's
   * stack trace is printed for diagnosis, and the caller asserts on the returned status.
   */
  static ReplicationStatus run(ReplicationContext pContext) throws Exception {
    MainReplicationThread t = sManager.replicate(pContext);
    t.join(30000);
    ReplicationStatus status = t.getReplicationStatus();
    assertTrue(status.isComplete());
    if (status.getErrors() != null)
      status.getErrors().iterator().next().printStackTrace();
    return status;
  }

  static Map<String, String> destination() throws Exception {
    // A TreeMap keeps rows sorted by id, and equality with Map.of still compares contents only.
    Map<String, String> rows = new TreeMap<>();
    try (Connection con = sDocs.getDataSource().getConnection(); Statement s = con.createStatement();
         ResultSet rs = s.executeQuery("SELECT id, title FROM dst_doc")) {
      while (rs.next())
        rows.put(rs.getString(1), rs.getString(2));
    }
    return rows;
  }

  static String add(Workspace pWorkspace, String pTitle) throws Exception {
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      MutableRepositoryItem doc = sDocs.createItem("doc");
      doc.setPropertyValue("title", pTitle);
      // addItem's returned item supplies the generated id that callers use in URIs and row checks.
      return sDocs.addItem(doc).getRepositoryId();
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static void edit(Workspace pWorkspace, String pId, String pTitle) throws Exception {
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      // getItemForUpdate runs inside the pushed workspace, so the update lands in that workspace's
      // working version.
      MutableRepositoryItem item = sDocs.getItemForUpdate(pId, "doc");
      item.setPropertyValue("title", pTitle);
      sDocs.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }
}
