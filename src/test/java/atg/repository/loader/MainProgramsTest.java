package atg.repository.loader;

import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.dp.graph.Digraph;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/**
 * The mains of Util (its time stamp self-test) and Digraph (a graph dump and its depth
 * first order) print what they promise.
 */
public class MainProgramsTest {

  interface Main { void run() throws Exception; }

  static String printed(Main pMain) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(o, true));
      pMain.run();
    }
    finally {
      System.setOut(out);
    }
    return o.toString();
  }

  @Test
  void utilAndDigraphMainsPrintTheirResults() throws Exception {
    String util = printed(() -> Util.main(new String[0]));
    assertTrue(util.contains("Test complete.  Tests Run: 3 Errors: 0"), util);

    String graph = printed(() -> Digraph.main(new String[0]));
    assertTrue(graph.contains("[digraph:"), graph);
    // the unnamed vertex d is labelled V and its id; b's branch reaches it before c
    assertTrue(graph.matches("(?s).*depth first\\R\\[a, b, V\\d+, c\\].*"), graph);
  }
}
