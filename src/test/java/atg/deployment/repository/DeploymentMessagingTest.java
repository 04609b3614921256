/*
 * Checks that a finished deployment both reports its status by message and clears the source
 * repository's cache through the remote invalidation service. The test stores an author, then
 * rewrites its row with plain SQL so that the repository's cache no longer matches the table. It
 * deploys that item with an RMI host and port in the options and waits for the deployment to end.
 * It then checks the target copy, the status message at the sink and, finally, that the source
 * comes to read the new name. The Nucleus stays in mNucleus until the after-each hook stops it.
 */
package atg.deployment.repository;

import static org.junit.jupiter.api.Assertions.*;

import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.StatusSink;
import atg.deployment.messaging.DeploymentMessage;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * With sendDeploymentMessages on, the status of an ended deployment goes
 * through DeploymentMessagingSource and the patch bay to a sink; with a remote RMI host in its
 * options, the deployment invalidates the caches of its repositories through the exported
 * GSAInvalidatorService. The layer deploymsg goes over the layer deploy.
 */
public class DeploymentMessagingTest {

  /**
   * Set only once startNucleus returns, so it stays null when the start itself fails.
   */
  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null) mNucleus.stopService();
  }

  @Test
  void theStatusReachesTheSinkAndTheCachesAreInvalidatedOverRmi() throws Exception {
    // Exported RMI stubs carry this host, which keeps them on loopback, the same host the
    // deployment options name below.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // This database name differs from the one RepositoryDeploymentTest uses, so the two tests
    // never share tables.
    RepositoryDeploymentTest.dropSchema("jdbc:hsqldb:mem:versioning_deploymsg");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/deploy"
        + File.pathSeparator + "src/test/resources/versioning/deploymsg",
      "-initialService", "/Initial"});
    DataSource ds = (DataSource) mNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    // Runs after the start because the data source only exists once Nucleus has resolved it.
    RepositoryDeploymentTest.createTables(ds);
    DeploymentManager manager = (DeploymentManager) mNucleus.resolveName("/atg/deployment/DeploymentManager");
    MutableRepository source = (MutableRepository) mNucleus.resolveName("/test/Source");
    MutableRepository target = (MutableRepository) mNucleus.resolveName("/test/Target");
    StatusSink sink = (StatusSink) mNucleus.resolveName("/test/StatusSink");

    MutableRepositoryItem author = source.createItem("a1", "author");
    author.setPropertyValue("name", "Lem");
    source.addItem(author);
    assertEquals("Lem", source.getItem("a1", "author").getPropertyValue("name"));
    // changed behind the repository's back: its cache still holds the old name
    try (Connection c = ds.getConnection();
         PreparedStatement ps = c.prepareStatement("UPDATE src_author SET name = ? WHERE id = ?")) {
      ps.setString(1, "Stanislaw Lem");
      ps.setString(2, "a1");
      ps.executeUpdate();
    }
    // The same read still gives "Lem" after the row changed, which shows the value comes from the
    // cache; the final loop must see this change.
    assertEquals("Lem", source.getItem("a1", "author").getPropertyValue("name"));

    RepositoryDeploymentData data = new RepositoryDeploymentData(source, target);
    data.addNewItem("author", "a1", null, null);
    DeploymentOptions options = new DeploymentOptions();
    // Without these two options the deployment has no remote service to call, and the cache check
    // at the end could only pass by chance.
    options.addOption(DeploymentOptions.REMOTE_RMI_SERVICE_HOST, "127.0.0.1");
    options.addOption(DeploymentOptions.REMOTE_RMI_SERVICE_PORT, "20560");
    String id = manager.deploy(new DeploymentData[] { data }, options);
    // join waits at most 60000 ms; if it times out, the status check below fails instead of
    // hanging.
    manager.getDeployment(id).join(60000);
    assertEquals(Deployment.COMPLETE, manager.getDeployment(id).getStatus());
    // The target gets "Lem", not the updated row: the deployment copied the item as the stale
    // source cache returned it.
    assertEquals("Lem", target.getItem("a1", "author").getPropertyValue("name"));

    // The message travels asynchronously, so the ended deployment does not mean it has arrived;
    // poll waits up to 10 s and returns null on timeout.
    Message message = sink.mReceived.poll(10, TimeUnit.SECONDS);
    assertNotNull(message, "no deployment status message");
    assertEquals(DeploymentMessage.TYPE_NAME, message.getJMSType());
    // Throws ClassCastException if the payload is not a DeploymentMessage inside an ObjectMessage.
    DeploymentMessage status = (DeploymentMessage) ((ObjectMessage) message).getObject();
    assertEquals(id, status.getDeploymentId());
    assertEquals(Deployment.COMPLETE, status.getStatus());

    // the invalidation reaches GSAInvalidationReceiver through the patch bay, asynchronously
    String seen = (String) source.getItem("a1", "author").getPropertyValue("name");
    // Re-reads every 100 ms for up to 10 s, stopping as soon as the new name shows. On timeout,
    // seen keeps the stale value and the assertion below reports it.
    for (long end = System.currentTimeMillis() + 10000; !"Stanislaw Lem".equals(seen) && System.currentTimeMillis() < end;
         seen = (String) source.getItem("a1", "author").getPropertyValue("name"))
      Thread.sleep(100);
    assertEquals("Stanislaw Lem", seen);
  }
}
