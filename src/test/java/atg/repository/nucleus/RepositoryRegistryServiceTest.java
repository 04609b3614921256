/*
 * Starts a Nucleus on the registry layer for each test. It checks the registry's names, its lookup
 * by name and unregistering against the repositories that layer configures.
 */
package atg.repository.nucleus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The repository registry registers the repositories its config names when it starts.
 */
public class RepositoryRegistryServiceTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/registry";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  @Test
  void theConfiguredRepositoriesAreRegisteredByName() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    RepositoryRegistryService registry =
      (RepositoryRegistryService) mNucleus.resolveName("/atg/registry/ContentRepositories");
    Repository places = (Repository) mNucleus.resolveName("/atg/repository/test/Places");
    // Names come back in this order: People, then Places.
    assertArrayEquals(new String[] { "People", "Places" }, registry.getRepositoryNames());
    assertSame(places, registry.getRepository("Places"));
    // Unregistering drops only the registry entry. The lookup by name then gives null, while the
    // Places repository still answers with its city descriptor.
    registry.unregisterRepository(places);
    assertNull(registry.getRepository("Places"));
    assertArrayEquals(new String[] { "city" }, places.getItemDescriptorNames());
  }
}
