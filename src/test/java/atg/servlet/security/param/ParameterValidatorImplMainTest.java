/*
 * Swaps System.in for four known lines and System.out for an in-memory buffer, runs
 * ParameterValidatorImpl.main, then keeps only the text after each "Was suspicious: " prefix and
 * compares the verdicts in input order.
 */
package atg.servlet.security.param;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ParameterValidatorImpl's main checks each line of standard input with the default
 * rules and prints whether it was suspicious.
 */
public class ParameterValidatorImplMainTest
{
  @Test
  public void mainReadsValuesFromStandardInput() throws Exception {
    // The real streams are saved so the finally block can put them back even when main throws.
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(
      "<script>alert(1)</script>\nplain text\n<b onclick=x>bold</b>\n<b>bold</b>\n".getBytes("UTF-8")));
    // Autoflush sends each println to the buffer, and UTF-8 matches the decoding below.
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      ParameterValidatorImpl.main(new String[0]);
    }
    finally {
      System.setIn(oldIn);
      System.setOut(oldOut);
    }
    List<String> verdicts = new ArrayList<String>();
    // Splitting on \R accepts any line break, and lines without the prefix are skipped.
    for (String line : bytes.toString("UTF-8").split("\\R"))
      if (line.startsWith("Was suspicious: "))
        verdicts.add(line.substring("Was suspicious: ".length()));
    // The first and third inputs carry a script tag or an onclick attribute and are flagged, while
    // the other two are not.
    assertEquals(List.of("true", "false", "true", "false"), verdicts);
  }
}
