/*
 * Runs Rview2XML's main with System.in and System.out redirected to in-memory streams. It compares
 * the XML that main writes, or expects a RelationalViewException for a malformed definition.
 */
package atg.rview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * java atg.rview.Rview2XML &lt; definition writes the definition file as XML.
 */
public class Rview2XMLTest {

  static String run(String pInput) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The real streams are put back even when main throws, so later tests still read and print
    // through the console.
    try {
      System.setIn(new ByteArrayInputStream(pInput.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(buf, true, "UTF-8"));
      Rview2XML.main(new String[0]);
    }
    finally {
      System.setIn(in);
      System.setOut(out);
    }
    // Windows line ends are folded to \n, so one expected string serves every platform.
    return buf.toString("UTF-8").replace("\r\n", "\n");
  }

  @Test
  void writesTheDefinitionAsIndentedXml() throws Exception {
    // The output drops the comment and the whitespace, quotes alias with double quotes, writes
    // alias before name, keeps &lt; escaped, and indents two spaces per level.
    String out = run("<rowmap name=\"user\"><!-- people -->\n  <tables><table name=\"t_user\" alias='u'>"
                     + "<column name=\"id\"/><sql>a &lt; b</sql></table></tables></rowmap>");
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                 + "<rowmap name=\"user\">\n"
                 + "  <tables>\n"
                 + "    <table alias=\"u\" name=\"t_user\">\n"
                 + "      <column name=\"id\"/>\n"
                 + "      <sql>a &lt; b</sql>\n"
                 + "    </table>\n"
                 + "  </tables>\n"
                 + "</rowmap>\n", out);
  }

  @Test
  void aBrokenDefinitionIsARelationalViewException() {
    assertThrows(RelationalViewException.class, () -> run("<rowmap><tables></rowmap>"));
  }
}
