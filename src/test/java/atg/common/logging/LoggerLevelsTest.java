/*
 * Sets log4j logger levels through Log4jUtils and Slf4jUtils, each given a logger name or class, a
 * class loader and a java.util.logging level, and reads the level back from log4j. The mappings
 * checked are WARNING to WARN, FINE to DEBUG and SEVERE to ERROR.
 */
package atg.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;
import org.junit.jupiter.api.Test;

/**
 * Log4jUtils and Slf4jUtils set logger levels by reflection.
 */
public class LoggerLevelsTest {

  @Test
  void setsLevels() throws Exception {
    // The test's own loader is passed so that the utilities can reach log4j through it.
    ClassLoader cl = getClass().getClassLoader();
    assertTrue(Log4jUtils.setLogLevelOfLogger("core.test.a", cl, Level.WARNING));
    assertEquals(org.apache.log4j.Level.WARN, org.apache.log4j.Logger.getLogger("core.test.a").getLevel());
    // The class overload sets the logger that log4j keys by that class's name.
    assertTrue(Log4jUtils.setLogLevelOfLogger(LoggerLevelsTest.class, cl, Level.FINE));
    assertEquals(org.apache.log4j.Level.DEBUG,
                 org.apache.log4j.Logger.getLogger(LoggerLevelsTest.class).getLevel());
    // a class that is not on the given loader's path: nothing to set
    assertTrue(!Log4jUtils.setLogLevelOfLogger("core.test.b", new ClassLoader(null) {}, Level.SEVERE));
  }

  @Test
  void setsLevelsThroughSlf4j() throws Exception {
    ClassLoader cl = getClass().getClassLoader();
    // Slf4jUtils ends in the same log4j logger, so log4j's level is what gets checked.
    assertTrue(Slf4jUtils.setLogLevelOfLogger("core.test.c", cl, Level.SEVERE));
    assertEquals(org.apache.log4j.Level.ERROR, org.apache.log4j.Logger.getLogger("core.test.c").getLevel());
  }
}
