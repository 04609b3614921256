package atg.service.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pipeline manager reads a chain definition and runs its processors along the
 * transitions their return codes pick.
 */
public class PipelineManagerTest {

  static Nucleus sNucleus;
  static PipelineManager sManager;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/pipeline", "-initialService", "/Initial" });
    sManager = (PipelineManager) sNucleus.resolveName("/services/test/PipelineManager");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  static Map<String, Object> params(List<String> pTrail) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("trail", pTrail);
    return params;
  }

  @Test
  void chainFollowsTransitionsFromPrependedHead() throws Exception {
    List<String> trail = new ArrayList<String>();
    PipelineResult result = sManager.runProcess("order", params(trail));
    assertEquals(Arrays.asList("Audit", "Validate", "Price"), trail);
    assertEquals(1, result.getReturnCode());

    trail.clear();
    Map<String, Object> params = params(trail);
    params.put("Validate", Integer.valueOf(2));
    sManager.runProcess("order", params);
    assertEquals(Arrays.asList("Audit", "Validate", "Reject"), trail);
  }

  @Test
  void undeclaredCodeFailingProcessorAndUnknownChainFail() {
    Map<String, Object> params = params(new ArrayList<String>());
    params.put("Validate", Integer.valueOf(7));
    RunProcessException undeclared = assertThrows(RunProcessException.class, () -> sManager.runProcess("order", params));
    assertTrue(undeclared.getCause() instanceof TransitionException);

    List<String> trail = new ArrayList<String>();
    Map<String, Object> failing = params(trail);
    failing.put("Price", new IllegalStateException("price failed"));
    assertThrows(RunProcessException.class, () -> sManager.runProcess("order", failing));
    assertEquals(Arrays.asList("Audit", "Validate", "Price"), trail);

    assertThrows(RunProcessException.class, () -> sManager.runProcess("nosuchchain", params(new ArrayList<String>())));
  }
}
