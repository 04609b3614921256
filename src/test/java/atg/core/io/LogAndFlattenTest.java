package atg.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Log writer thread writes queued entries to a log file; the Flatten serializers
 * round-trip an object graph.
 */
public class LogAndFlattenTest {

  @TempDir
  File mDir;

  @Test
  void logThreadWritesFile() throws Exception {
    // without append, an older and longer log is replaced
    Files.writeString(mDir.toPath().resolve("core.log"), "old entry\n".repeat(20));
    Log log = new Log(mDir.getPath(), "core.log", false);
    log.addInfoEntry("first");
    log.addErrorEntry("second\nline");
    // the writer thread writes the queued entries in the background
    File f = new File(mDir, "core.log");
    for (int i = 0; i < 100 && Files.readAllLines(f.toPath()).size() < 2; i++) Thread.sleep(20);
    log.close();
    List<String> lines = Files.readAllLines(f.toPath());
    assertEquals(2, lines.size());
    assertTrue(lines.get(0).startsWith(log.getInfoTag()) && lines.get(0).endsWith("first"));
    // the newline of the message is kept out of the file: one entry, one line
    assertTrue(lines.get(1).startsWith(log.getErrorTag()) && lines.get(1).endsWith("second line"));
    assertEquals(1, log.numErrorEntries());
  }

  @Test
  void flattenRoundTrip() throws Exception {
    Hashtable<Object, Object> graph = new Hashtable<>();
    Vector<Object> v = new Vector<>();
    v.add("x");
    v.add(null);
    v.add(new String[] { "a", null });
    Stack<Object> s = new Stack<>();
    s.push(Long.valueOf(7));
    v.add(s);
    graph.put("vector", v);
    graph.put(Integer.valueOf(3), new double[] { 1.5, -2 });
    graph.put("bytes", new byte[] { 1, 2, 3 });
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Flatten.flatten(graph, new DataOutputStream(bytes));
    Object back = Flatten.unflatten(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertTrue(Flatten.equals(graph, back), Flatten.toString(back));
    assertEquals(Stack.class, ((Vector) ((Hashtable) back).get("vector")).get(3).getClass());

    assertThrows(CannotFlattenException.class,
                 () -> Flatten.flatten(new java.util.Date(), new DataOutputStream(bytes)));
    assertThrows(CannotUnflattenException.class,
                 () -> Flatten.unflatten(new DataInputStream(new ByteArrayInputStream(new byte[] { 99 }))));
  }
}
