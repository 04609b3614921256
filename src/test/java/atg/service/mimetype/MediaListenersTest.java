package atg.service.mimetype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MimeTypeCategoryListener, listening to a SQL repository, sets the category of each
 * media item that is added or whose URL changes, from the type of its URL.
 */
public class MediaListenersTest {

  static Nucleus sNucleus;
  static MutableRepository sMedia;

  @BeforeAll
  static void start() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:services_listeners", "SA", "");
         Statement s = c.createStatement()) {
      for (String sql : Files.readString(Path.of("src/test/resources/services/listeners/services/test/media.sql")).split(";"))
        if (sql.trim().length() > 0)
          s.execute(sql);
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/listeners", "-initialService", "/Initial" });
    sMedia = (MutableRepository) sNucleus.resolveName("/services/test/Media");
    sNucleus.resolveName("/services/test/MimeTypeCategoryListener");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void categoryFollowsTheUrlOfAddedAndChangedItems() throws Exception {
    MutableRepositoryItem item = sMedia.createItem("media");
    item.setPropertyValue("title", "Harbour");
    item.setPropertyValue("url", "/media/harbour.jpg");
    String id = sMedia.addItem(item).getRepositoryId();
    assertEquals("image", sMedia.getItem(id, "media").getPropertyValue("category"));

    MutableRepositoryItem update = sMedia.getItemForUpdate(id, "media");
    update.setPropertyValue("url", "/media/harbour.mp4");
    sMedia.updateItem(update);
    assertEquals("video", sMedia.getItem(id, "media").getPropertyValue("category"));

    // a change that leaves the URL alone keeps the category
    update = sMedia.getItemForUpdate(id, "media");
    update.setPropertyValue("category", "poster");
    sMedia.updateItem(update);
    update = sMedia.getItemForUpdate(id, "media");
    update.setPropertyValue("title", "Harbour at night");
    sMedia.updateItem(update);
    assertEquals("poster", sMedia.getItem(id, "media").getPropertyValue("category"));
  }
}
