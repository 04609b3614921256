/*
 * Runs the assembler's command-line entry point over a small module tree and inspects what it
 * writes. Before each test, makeModules builds an installation root with a home module holding
 * version info and a local lib folder. It also builds a Base module with a jar, config and a plain
 * web module, and an App module that requires Base and marks its web module as the one that starts
 * Nucleus. Tests pass option flags, the root, an output path and the top module to Main.run,
 * expect exit code zero, then read the produced descriptors, manifests, environment file and
 * server files. The last test calls the assembler directly for its error paths.
 */
package atg.appassembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Assembles an application with {@link Main} from a module tree made in a temporary folder:
 * an unpacked EAR, a packed EAR, and a deployment into a Tomcat base folder.
 */
public class ApplicationAssemblerTest {

  /**
   * JUnit makes a fresh temporary folder for each test, so every test starts from the same tree.
   */
  @TempDir
  File mDir;

  File mRoot;

  static void write(File pFile, String pText) throws IOException {
    // Creates missing parent folders first, since Files.write does not.
    pFile.getParentFile().mkdirs();
    Files.write(pFile.toPath(), pText.getBytes("UTF-8"));
  }

  @BeforeEach
  void makeModules() throws IOException {
    mRoot = new File(mDir, "install");
    // The version info here is what the assembler copies into dynamo.env as
    // atg.dynamo.versioninfo.
    write(new File(mRoot, "home/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nATG-Version-Info: test-1\n");
    write(new File(mRoot, "home/locallib/local.properties"), "a=1\n");

    // Base lists a class path jar, a config folder and an ordinary web module with no per-entry
    // section.
    write(new File(mRoot, "Base/META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Class-Path: lib/classes.jar\nATG-Config-Path: config/\n"
          + "ATG-Web-Module: j2ee-apps/shop.war\n");
    File jar = new File(mRoot, "Base/lib/classes.jar");
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("x.txt"));
      out.write('x');
    }
    write(new File(mRoot, "Base/config/atg/Foo.properties"), "$class=java.lang.Object\n");
    write(new File(mRoot, "Base/j2ee-apps/shop.war/index.html"), "shop");

    // The blank line ends the main section; the Name section after it applies only to store.war,
    // flagging it as the Nucleus web application with context root /store.
    write(new File(mRoot, "App/META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Required: Base\nATG-Config-Path: config/\n"
          + "ATG-Web-Module: j2ee-apps/store.war\n\n"
          + "Name: j2ee-apps/store.war\nATG-Enterprise-Nucleus-War: true\nATG-Context-Root: /store\n");
    write(new File(mRoot, "App/config/atg/Bar.properties"), "x=1\n");
    write(new File(mRoot, "App/j2ee-apps/store.war/WEB-INF/web.xml"),
          "<?xml version=\"1.0\"?>\n<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\">\n"
          + "  <display-name>store</display-name>\n</web-app>\n");
  }

  @Test
  void assemblesUnpackedAndPackedEar() throws Exception {
    File ear = new File(mDir, "unpacked.ear");
    // Arguments are the module root, the output EAR path and App; Base comes in through App's
    // ATG-Required.
    assertEquals(0, Main.run(new String[] { "-root", mRoot.getPath(), ear.getPath(), "App" }));

    String appXml = new String(Files.readAllBytes(new File(ear, "META-INF/application.xml").toPath()), "UTF-8");
    assertTrue(appXml.contains("<web-uri>store.war</web-uri>") && appXml.contains("<context-root>/store</context-root>"), appXml);
    assertTrue(appXml.contains("<web-uri>shop.war</web-uri>"), appXml);
    // The Base jar lands in lib under a name built from module and path.
    assertTrue(new File(ear, "lib/Base_lib_classes.jar").isFile());
    // The home module's locallib folder is copied into lib under atghome_locallib.
    assertTrue(new File(ear, "lib/atghome_locallib/local.properties").isFile());
    assertTrue(new File(ear, "shop.war/index.html").isFile());

    File atgInf = new File(ear, "store.war/WEB-INF/ATG-INF");
    Properties env = new Properties();
    try (InputStream in = new FileInputStream(new File(atgInf, "dynamo.env"))) {
      env.load(in);
    }
    // dynamo.env names only the requested module App, not Base pulled in by it.
    assertEquals("App", env.getProperty("atg.dynamo.modules"));
    assertEquals("test-1", env.getProperty("atg.dynamo.versioninfo"));
    assertTrue(new File(atgInf, "Base/config/atg/Foo.properties").isFile());
    assertTrue(new File(atgInf, "App/config/atg/Bar.properties").isFile());
    // only the web application that starts Nucleus gets ATG-INF and the config path
    assertFalse(new File(ear, "shop.war/WEB-INF/ATG-INF").exists());
    String webXml = new String(Files.readAllBytes(new File(ear, "store.war/WEB-INF/web.xml").toPath()), "UTF-8");
    // The config path lists Base before App, joined by the platform path separator.
    assertTrue(webXml.contains("WEB-INF/ATG-INF/Base/config/" + File.pathSeparator + "WEB-INF/ATG-INF/App/config/"), webXml);

    File packed = new File(mDir, "packed.ear");
    // -pack writes a single archive instead of a folder.
    assertEquals(0, Main.run(new String[] { "-pack", "-root", mRoot.getPath(), packed.getPath(), "App" }));
    try (JarFile jf = new JarFile(packed)) {
      assertNotNull(jf.getEntry("META-INF/application.xml"));
      assertNotNull(jf.getEntry("lib/Base_lib_classes.jar"));
      assertNotNull(jf.getEntry("store.war"));
      // the modules go in as archives, not as their files
      assertNull(jf.getEntry("store.war/WEB-INF/web.xml"));
    }
  }

  @Test
  void givesEjbModuleTheInstalledClassFolders() throws Exception {
    // Adds a module whose EJB jar asks, in its Name section, for the installation's class path.
    write(new File(mRoot, "Ejb/META-INF/MANIFEST.MF"),
          "Manifest-Version: 1.0\nATG-Required: Base\nATG-EJB-Module: j2ee-apps/beans.jar\n\n"
          + "Name: j2ee-apps/beans.jar\nATG-Use-Dynamo-Class-Path: true\n");
    File jar = new File(mRoot, "Ejb/j2ee-apps/beans.jar");
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("b.txt"));
      out.write('b');
    }
    File ear = new File(mDir, "ejb.ear");
    // -usedirs names the installation folders themselves, so the class path holds absolute paths
    // under mRoot.
    assertEquals(0, Main.run(new String[] { "-usedirs", "-root", mRoot.getPath(), ear.getPath(), "Ejb" }));

    Manifest mf;
    try (InputStream in = new FileInputStream(new File(ear, "beans.jar/META-INF/MANIFEST.MF"))) {
      mf = new Manifest(in);
    }
    // the installation's class folder is named as a folder, with its trailing slash
    String classPath = mf.getMainAttributes().getValue("Class-Path");
    // Manifest class paths use forward slashes, so the absolute path is converted before matching.
    String locallib = new File(mRoot, "home/locallib").getAbsolutePath().replace(File.separatorChar, '/');
    // Padding with spaces makes the match hit a whole entry of the space-separated list.
    assertTrue((" " + classPath + " ").contains(" " + locallib + "/ "), classPath);
  }

  @Test
  void deploysToTomcatBaseAndRemovesStaleWars() throws Exception {
    File base = new File(mDir, "tomcat");
    write(new File(base, "conf/server.xml"),
          "<?xml version=\"1.0\"?>\n<Server port=\"-1\">\n  <Service name=\"Catalina\">\n"
          + "    <Engine name=\"Catalina\" defaultHost=\"localhost\">\n"
          + "      <Host name=\"localhost\" appBase=\"webapps\">\n      </Host>\n"
          + "    </Engine>\n  </Service>\n</Server>\n");
    File webapps = new File(base, "webapps");
    // The marker file makes old look like a war copied by an earlier assembler run, which this run
    // is expected to remove.
    write(new File(webapps, "old/WEB-INF/warCopiedByAtgAppAssembler.txt"), "");

    // -tomcat with -tomcat-base deploys into that base, and the output path is its webapps folder.
    assertEquals(0, Main.run(new String[] { "-tomcat", "-tomcat-base", base.getPath(), "-root", mRoot.getPath(),
                                            webapps.getPath(), "App" }));

    assertTrue(new File(webapps, "store/WEB-INF/ATG-INF/dynamo.env").isFile());
    assertTrue(new File(webapps, "shop/index.html").isFile());
    assertFalse(new File(webapps, "old").exists());
    String serverXml = new String(Files.readAllBytes(new File(base, "conf/server.xml").toPath()), "UTF-8");
    // The Nucleus war gets a Context with path /store in server.xml, while shop gets its own
    // context file below conf/Catalina/localhost.
    assertTrue(serverXml.contains("path=\"/store\"") && serverXml.contains("docBase=\"store\""), serverXml);
    String fragment = new String(Files.readAllBytes(new File(base, "conf/Catalina/localhost/shop.xml").toPath()), "UTF-8");
    assertTrue(fragment.startsWith("<!-- Context file created by runAssembler -->"), fragment);
  }

  @Test
  void refusesToPackAMissingFolderOrAMissingModule() {
    ApplicationAssembler assembler = new ApplicationAssembler();
    // A source folder that does not exist is refused with ApplicationAssemblerException.
    assertThrows(ApplicationAssemblerException.class,
                 () -> assembler.packEarfile(null, new File(mDir, "missing"), new File(mDir, "x.ear")));
    // An unknown module name is refused when the module list is resolved against the root.
    assertThrows(ApplicationAssemblerException.class,
                 () -> assembler.getEarInfoFromDynModules("NoSuchModule", mRoot.getPath()));
  }
}
