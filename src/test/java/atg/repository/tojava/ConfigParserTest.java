package atg.repository.tojava;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Job 5: ConfigParser reads a repository-to-java configuration into its RJ* model, through a
 * factory the caller may hand in; its main parses a configuration and creates the output file.
 */
public class ConfigParserTest {

  static final String CONFIG = "src/test/resources/repository/tojava/config.xml";

  /** A factory that hands out a subclass of RJProperty. */
  static class MyProperty extends RJProperty { }

  @Test
  void parsesTheModelThroughTheFactory() throws Exception {
    ConfigParser parser = new ConfigParser();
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
    assertSame(factory, rj.getFactory());
    assertEquals("example.Init", rj.getInitializerClassName());
    RJRepository repo = rj.getRepositories()[0];
    // a child element wins over the attribute, and its text is trimmed
    assertEquals("Library", repo.getName());
    assertTrue(repo.isExternal());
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
    assertEquals("example.NoPriceException", m.getExceptions()[0].getType());
    RJHomeMethod h = book.getHomeMethods()[0];
    assertNull(h.getOutput());
    assertEquals(0, h.getInputs().length);
  }

  @Test
  void mainParsesAndCreatesTheOutput() throws Exception {
    File out = new File(Files.createTempDirectory("tojava").toFile(), "Out.java");
    ConfigParser.main(new String[] { CONFIG, out.getPath() });
    assertTrue(out.exists());
  }
}
