/*
 * One test parses the configuration file with a factory that swaps in its own RJProperty subclass,
 * then reads the resulting RJ* model field by field. Another starts Nucleus with the tojava layer,
 * adds an author and two books to the Library repository, and lets ConfigParser.main write the
 * initializer source. It then compiles that source with the system Java compiler and calls the
 * generated homes and wrappers by reflection. A third parses the same file, points a property at a
 * name the book descriptor lacks, and expects generation to fail. The Nucleus field is set per
 * test and stopped after each one.
 */
package atg.repository.tojava;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJObject;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * ConfigParser reads a repository-to-java configuration into its RJ* model, through a
 * factory the caller may hand in; its main generates from it the Java classes that wrap the
 * items of the configured repository (an in-memory one that the config layer creates).
 */
public class ConfigParserTest {

  static final String CONFIG = "src/test/resources/repository/tojava/config.xml";
  static final String LAYERS = "src/main/config" + File.pathSeparator + "src/test/resources/repository/tojava";

  Nucleus mNucleus;

  /** The methods of the configured object and home methods (not called here). */
  public static class Methods {
    /**
     * The parameters line up with the parsed object method: the item, the explicit currency input,
     * then the two implicit inputs. It returns double and throws IOException, as the model
     * records.
     */
    public static double price(RJObject pBook, String pCurrency, Map pRates, Clock pClock)
      throws IOException {
      return 0;
    }

    public static void cheapest(Object pHome) { }
  }

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /** A factory that hands out a subclass of RJProperty. */
  static class MyProperty extends RJProperty { }

  @Test
  void parsesTheModelThroughTheFactory() throws Exception {
    ConfigParser parser = new ConfigParser();
    // Requests for RJProperty, whether single or as an array, are redirected to MyProperty; every
    // other class goes back to the parser's own methods.
    Factory factory = new Factory() {
      public Object newInstance(Class pClass) throws RepositoryToJavaException {
        return parser.newInstance(pClass == RJProperty.class ? MyProperty.class : pClass);
      }
      public Object[] newArrayInstance(Class pClass, int pLength) throws RepositoryToJavaException {
        return parser.newArrayInstance(pClass == RJProperty.class ? MyProperty.class : pClass, pLength);
      }
    };
    RJRepositoryToJava rj;
    try (FileReader in = new FileReader(CONFIG)) {
      rj = parser.parse(in, factory);
    }
    // The parsed model keeps the factory it was built with.
    assertSame(factory, rj.getFactory());
    assertEquals("example.Init", rj.getInitializerClassName());
    RJRepository repo = rj.getRepositories()[0];
    // a child element wins over the attribute, and its text is trimmed
    assertEquals("/atg/repository/test/Library", repo.getName());
    // external takes only "true"
    assertFalse(repo.isExternal());
    RJItemDescriptor book = repo.getItemDescriptors()[0];
    assertEquals("book", book.getItemDescriptorName());
    assertArrayEquals(new String[] { "java.io.Serializable", "java.lang.Cloneable" },
                      book.getObjectImplementsInterfaces());
    RJProperty title = book.getProperties()[0];
    assertTrue(title instanceof MyProperty);
    assertEquals("bookTitle", title.getJavaName());
    // non-public takes only "true"; expect-one takes any case
    assertFalse(title.isNonPublic());
    RJQuery q = book.getQueries()[0];
    assertTrue(q.isExpectOne());
    assertFalse(q.isFindCount());
    assertEquals("title = ?0", q.getRql());
    assertEquals("java.lang.String", q.getQueryArgs()[0].getArgClass());
    RJObjectMethod m = book.getObjectMethods()[0];
    assertEquals("currency", m.getInputs()[0].getName());
    // resolve-every-call: only "true" or absent gives true
    assertFalse(m.getImplicitInputs()[0].isResolveEveryCall());
    assertEquals("java:comp/env/rates", m.getImplicitInputs()[0].getJndiName());
    assertTrue(m.getImplicitInputs()[1].isResolveEveryCall());
    assertEquals("double", m.getOutput().getType());
    assertEquals("java.io.IOException", m.getExceptions()[0].getType());
    RJHomeMethod h = book.getHomeMethods()[0];
    assertNull(h.getOutput());
    assertEquals(0, h.getInputs().length);
  }

  @Test
  void mainGeneratesClassesThatWrapTheItems() throws Exception {
    // The generated homes find Dune in this running repository, so the items are added before any
    // home is called.
    mNucleus = Nucleus.startNucleus(new String[] { LAYERS, "-initialService", "/Initial" });
    MutableRepository repo = (MutableRepository) mNucleus.resolveName("/atg/repository/test/Library");
    MutableRepositoryItem ann = repo.createItem("a1", "author");
    ann.setPropertyValue("name", "Ann");
    RepositoryItem author = repo.addItem(ann);
    Object[][] books = { { "b1", "Dune", 412 }, { "b2", "Emma", 300 } };
    for (Object[] b : books) {
      MutableRepositoryItem book = repo.createItem((String) b[0], "book");
      book.setPropertyValue("title", b[1]);
      book.setPropertyValue("pages", b[2]);
      book.setPropertyValue("author", author);
      repo.addItem(book);
    }

    // the output is the initializer class example.Init
    File dir = Files.createTempDirectory("tojava").toFile();
    File out = new File(dir, "Init.java");
    // main takes the configuration file and the path of the Java source to write.
    ConfigParser.main(new String[] { CONFIG, out.getPath() });
    // A zero result means the source compiled. The null arguments leave the compiler on the
    // standard streams, and the class path is the test run's, so the generated code can see the
    // runtime classes.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(
      null, null, null, "-d", dir.getPath(), "-cp", classPath(), out.getPath()));
    // The test's loader is the parent, so the generated classes share the runtime and repository
    // classes the test has already loaded.
    ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
    Class<?> bookClass = loader.loadClass("example.Init$Book");
    Class<?> homeClass = loader.loadClass("example.Init$BookHome");
    // Everything generated is reached by reflection, since none of it exists when this test is
    // compiled.
    Object factory = loader.loadClass("example.Init").getMethod("getLibraryRepositoryHomes").invoke(null);
    Object home = factory.getClass().getMethod("getBookHome").invoke(factory);

    // byTitle runs the expect-one title query, so it gives a single Book rather than a collection.
    Object dune = homeClass.getMethod("byTitle", String.class).invoke(home, "Dune");
    assertEquals(412, bookClass.getMethod("getPages").invoke(dune));
    Class<?> authorClass = loader.loadClass("example.Init$Author");
    Object ann2 = bookClass.getMethod("getAuthor").invoke(dune);
    assertEquals("Ann", authorClass.getMethod("getName").invoke(ann2));
    assertEquals("Dune", bookClass.getMethod("getBookTitle").invoke(dune));
    // the bean homes give beans with the items' values
    Object beans = loader.loadClass("example.Init").getMethod("getLibraryBeanHomes").invoke(null);
    Object beanHome = beans.getClass().getMethod("getBookHome").invoke(beans);
    assertEquals(412, bookClass.getMethod("getPages").invoke(homeClass.getMethod("byTitle", String.class).invoke(beanHome, "Dune")));
    // an excluded property is not generated
    assertThrows(NoSuchMethodException.class, () -> dune.getClass().getDeclaredMethod("getNotes"));
    // an item argument is passed to the query as its repository item
    Method byAuthor = homeClass.getMethod("byAuthor", authorClass);
    List<String> ids = new ArrayList<String>();
    for (Object b : (Collection) byAuthor.invoke(home, ann2))
      ids.add(((RepositoryItemWrapper) b)._getRepositoryItem().getRepositoryId());
    // The ids come back as b2 then b1, so the query's order, not the order of insertion, is what
    // is asserted.
    assertEquals(List.of("b2", "b1"), ids);
  }

  @Test
  void aPropertyTheItemDescriptorLacksIsRefused() throws Exception {
    // Nucleus runs so that the Library repository exists when the generator checks the configured
    // names against it.
    mNucleus = Nucleus.startNucleus(new String[] { LAYERS, "-initialService", "/Initial" });
    RJRepositoryToJava rj;
    try (FileReader in = new FileReader(CONFIG)) {
      rj = new ConfigParser().parse(in);
    }
    // The first property of book now names isbn, which the descriptor lacks; the generated source
    // goes to a discarded stream.
    rj.getRepositories()[0].getItemDescriptors()[0].getProperties()[0].setRepositoryName("isbn");
    assertThrows(RepositoryToJavaException.class,
                 () -> new JavaGenerator().generate(rj, new PrintStream(new ByteArrayOutputStream())));
  }

  /** The class path of the test run, for compiling the generated source. */
  static String classPath() throws Exception {
    // java.class.path alone can miss classes that a test runner loads through its own loaders, so
    // the URLs of every URLClassLoader up the parent chain are appended as file paths.
    StringBuilder sb = new StringBuilder(System.getProperty("java.class.path"));
    for (ClassLoader l = ConfigParserTest.class.getClassLoader(); l != null; l = l.getParent())
      if (l instanceof URLClassLoader)
        for (URL u : ((URLClassLoader) l).getURLs())
          sb.append(File.pathSeparator).append(new File(u.toURI()).getPath());
    return sb.toString();
  }
}
