/*
 * Starts a Nucleus on the proptypes layer and checks one account item two ways. Its number
 * property "opened" and its text property "openedText" mirror each other in both directions. Its
 * "card" value is marked for secure logging, so both the masked string and a logged change event
 * hide it.
 */
package atg.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A referencedValue property declared in a
 * repository definition reads and writes its reference property, and a secure-logging
 * property is masked when an item's changes are logged.
 */
public class PropertyTypesTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/proptypes";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  @Test
  void declaredPropertyTypesWork() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    MutableRepository repo = (MutableRepository) mNucleus.resolveName("/atg/repository/test/Accounts");
    RepositoryItemDescriptor desc = repo.getItemDescriptor("account");
    assertTrue(desc.getPropertyDescriptor("opened") instanceof ReferencedValuePropertyDescriptor);

    MutableRepositoryItem a = repo.createItem("a1", "account");
    // Setting the number 2024 makes openedText read "2024"; further down, writing "1999" to the
    // text reads back as the number 1999.
    a.setPropertyValue("opened", 2024);
    a.setPropertyValue("card", "4111222233334444");
    repo.addItem(a);
    assertEquals("2024", a.getPropertyValue("openedText"));
    a.setPropertyValue("openedText", "1999");
    assertEquals(1999, a.getPropertyValue("opened"));

    RepositoryPropertyDescriptor card = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor("card");
    // Only card is marked for secure logging; openedText is logged as it is.
    assertTrue(SecureLoggingContext.isSecureLoggingProperty(a, "card"));
    assertFalse(SecureLoggingContext.isSecureLoggingProperty(a, "openedText"));
    // The 16-character value keeps its last four characters, and the other 12 become asterisks.
    assertEquals("************4444", SecureLoggingContext.getSecureLoggingString(card, "4111222233334444"));
    Map<String, Object> changed = new LinkedHashMap<>();
    changed.put("card", "4111222233334444");
    // An update event for item a1 that carries only the card change; its secure string must not
    // contain the full value.
    String logged = new PropertiesChangedEvent(repo, PropertiesChangedEvent.UPDATE, null, "a1",
                                               "account", changed).toSecureLoggingString();
    assertFalse(logged.contains("4111222233334444"), logged);
  }
}
