/*
 * Checks number parsing under a Russian default locale, rounding of negative values and
 * FastContainsArrayList after bulk changes.
 */
package atg.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

public class UtilitiesTest {

  @Test
  void spaceGroupedNumbersParseWhole() {
    // The default locale is global, so it is restored in finally to keep other tests unaffected.
    Locale old = Locale.getDefault();
    Locale.setDefault(new Locale("ru", "RU"));
    try {
      // the locale groups with a no-break space; an ordinary space is typed in its place
      assertEquals(1234, NumberUtils.parseValue("1 234", Integer.class));
      assertEquals(1234, NumberUtils.parseValue("1\u00A0234", Integer.class));
    }
    finally {
      Locale.setDefault(old);
    }
    // Rounding goes by magnitude: -0.5 rounds up to -1 and down to 0.
    assertEquals(-1d, NumberUtils.roundUpToNextWholeNumber(-0.5));
    assertEquals(0d, NumberUtils.roundDownToNextWholeNumber(-0.5));
  }

  @Test
  void bulkChangesKeepContainsRight() {
    FastContainsArrayList list = new FastContainsArrayList();
    list.addAll(List.of("a", "b", "c"));
    assertTrue(list.contains("a"));
    // contains must reflect removeAll and retainAll, not only add.
    list.removeAll(List.of("a"));
    assertFalse(list.contains("a"));
    list.retainAll(List.of("b"));
    assertFalse(list.contains("c"));
    assertTrue(list.contains("b"));
  }
}
