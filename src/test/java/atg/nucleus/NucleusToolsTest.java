/*
 * Runs two command-line tools in child JVMs and checks their exit codes and output. It then starts
 * a Nucleus on the shipped config, the tools layer and a temporary layer written by the test.
 * There it reloads a proxied component after rewriting its configuration, and it finds a component
 * resolved in the background and by delayed lookup.
 */
package atg.nucleus;

import static org.junit.jupiter.api.Assertions.*;

import atg.aop.AOPObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PrintClassVersion and ClassLoggingFactory's main print what they
 * promise; ServiceReloader reloads a component from its current
 * configuration; SeparateThreadResolver and DelayedResolver resolve a
 * component.
 */
public class NucleusToolsTest {

  Nucleus mNucleus;

  @AfterEach
  void stop() throws ServiceException {
    if (mNucleus != null) mNucleus.stopService();
  }

  /**
   * Runs the main class and arguments in a new JVM from this JDK and returns its exit code and
   * trimmed output, with stderr merged into stdout.
   */
  static String[] runMain(String... pArgs) throws Exception {
    // The program's classes and the servlet API they link to, wherever the test runner loaded them from
    String classPath = new File(Nucleus.class.getProtectionDomain().getCodeSource().getLocation().toURI())
      + File.pathSeparator
      + new File(javax.servlet.Servlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Three slots come before the arguments: the java executable, -cp and the class path.
    String[] cmd = new String[pArgs.length + 3];
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = classPath;
    System.arraycopy(pArgs, 0, cmd, 3, pArgs.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output is read to the end before waiting, so a child that fills the pipe buffer cannot block
    // the test.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    // A child still running after 60 seconds fails the test, and exitValue below requires the
    // child to have ended.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return new String[] {String.valueOf(p.exitValue()), out};
  }

  @Test
  void commandLineTools() throws Exception {
    String[] version = runMain("atg.nucleus.PrintClassVersion", "atg.nucleus.GenericService");
    assertEquals("0", version[0]);
    assertTrue(version[1].startsWith("atg.nucleus.GenericService.CLASS_VERSION=$Id: "), version[1]);

    // A class without the field makes the tool exit with 1 and print this message.
    String[] none = runMain("atg.nucleus.PrintClassVersion", "atg.nucleus.Nucleus");
    assertEquals("1", none[0]);
    assertEquals("no CLASS_VERSION or classVersion field", none[1]);

    String[] logger = runMain("atg.nucleus.logging.ClassLoggingFactory");
    assertEquals("0", logger[0]);
    assertEquals("logger = atg.nucleus.logging.ApplicationLoggingImpl[atg.nucleus.logging.ClassLoggingFactory]", logger[1]);
  }

  @Test
  void reloadingAndResolvers(@TempDir Path pLayer) throws Exception {
    Path test = Files.createDirectories(pLayer.resolve("test"));
    Path reloaded = test.resolve("Reloaded.properties");
    // Written before startup so the first configuration sets title to first; the instance factory
    // line is what makes the component an AOP proxy.
    Files.writeString(reloaded, "$class=atg.nucleus.ConfiguredBean\n$instanceFactory=/atg/dynamo/service/AopInstanceFactory\ntitle=first\n");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/start/tools" + File.pathSeparator + pLayer,
      "-initialService", "/test/Resolver"});

    ConfiguredBean proxy = (ConfiguredBean) mNucleus.resolveName("/test/Reloaded");
    assertTrue(proxy instanceof AOPObject && proxy instanceof ReloadableService);
    assertEquals("first", proxy.getTitle());
    // The current target is kept so the test can check that reload swaps in a new one.
    Object oldTarget = ((AOPObject) proxy).getInvocationHandler().getTarget();
    Files.writeString(reloaded, "$class=atg.nucleus.ConfiguredBean\n$instanceFactory=/atg/dynamo/service/AopInstanceFactory\ntitle=second\n");
    ((ReloadableService) proxy).reload();
    assertEquals("second", proxy.getTitle());
    ConfiguredBean newTarget = (ConfiguredBean) ((AOPObject) proxy).getInvocationHandler().getTarget();
    assertNotSame(oldTarget, newTarget);
    // The replacement target is started.
    assertTrue(newTarget.isRunning());

    atg.naming.NameContext testContext = (atg.naming.NameContext) mNucleus.resolveName("/test");
    // Polls up to 100 times, 50 ms apart, for the background resolver to bind Target, which allows
    // about 5 seconds.
    for (int i = 0; i < 100 && !testContext.isElementBound("Target"); i++) Thread.sleep(50);
    ConfiguredBean target = (ConfiguredBean) testContext.getElement("Target");
    assertNotNull(target, "the SeparateThreadResolver resolved its component in the background");
    assertEquals("resolved", target.getTitle());

    DelayedResolver<ConfiguredBean> delayed = new DelayedResolver<>("/test/Target");
    // DelayedResolver finds the instance already bound, while an unknown path gives null rather
    // than an exception.
    assertSame(target, delayed.getComponent());
    assertNull(new DelayedResolver<Object>("/test/Missing").getComponent());
  }
}
