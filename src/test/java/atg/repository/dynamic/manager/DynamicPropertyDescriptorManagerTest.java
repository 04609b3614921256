/*
 * Starts a fresh Nucleus on the dynprops layer for each test and works on two repositories.
 * PropertyData holds attribute items keyed by repository path, item type and property name, and
 * People holds the person descriptors those items describe. The test stores one item for an
 * existing property and one for a missing property, then resolves the manager. It checks that the
 * first item reached its descriptor and the second was deleted. New attributes stored through the
 * manager must show both on the descriptor and in the data item, and an unknown property is
 * refused.
 */
package atg.repository.dynamic.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * DynamicPropertyDescriptorManager (config layer repository/dynprops) applies the
 * stored attribute items to the live property descriptors of the People repository at start,
 * drops the items of unknown properties, and persists new attributes, which reach the
 * descriptors when the transaction commits.
 */
public class DynamicPropertyDescriptorManagerTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/dynprops";
  static final String PEOPLE = "/atg/repository/test/People";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /**
   * Adds one attribute item for a person property of People and returns its repository id, which
   * the test needs to look the item up again.
   */
  static String store(MutableRepository pData, String pProperty, String pDisplayName) throws Exception {
    MutableRepositoryItem item = pData.createItem("dynamicPropertyAttributes");
    item.setPropertyValue("repositoryPath", PEOPLE);
    item.setPropertyValue("itemType", "person");
    item.setPropertyValue("propertyName", pProperty);
    item.setPropertyValue("displayName", pDisplayName);
    pData.addItem(item);
    return item.getRepositoryId();
  }

  @Test
  void storedAttributesApplyAtStartAndNewOnesPersist() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    MutableRepository data = (MutableRepository) mNucleus.resolveName("/atg/repository/test/PropertyData");
    Repository people = (Repository) mNucleus.resolveName(PEOPLE);
    store(data, "name", "Full name");
    // shoeSize is not a person property, so this item is expected to be dropped.
    String stale = store(data, "shoeSize", "Shoe size");

    // Resolved only after both items are stored; the assertions below expect the manager to have
    // applied them by this point.
    DynamicPropertyDescriptorManager manager =
      (DynamicPropertyDescriptorManager) mNucleus.resolveName("/atg/repository/test/PropertyManager");
    DynamicPropertyDescriptor name = people.getItemDescriptor("person").getPropertyDescriptor("name");
    assertEquals("Full name", name.getDisplayName());
    // the item of a property that does not exist is deleted
    assertNull(data.getItem(stale, "dynamicPropertyAttributes"));

    Map<String, Object> attributes = new HashMap<>();
    attributes.put("displayName", "Nick");
    // required is given as the string "true", yet the stored item holds Boolean.TRUE.
    attributes.put("required", "true");
    String id = manager.persistDynamicPropertyDescriptorInfo(PEOPLE, "person", "nickname", attributes);
    // The descriptor is read right after the call returns, so the new attributes must already be
    // in place.
    DynamicPropertyDescriptor nickname = people.getItemDescriptor("person").getPropertyDescriptor("nickname");
    assertEquals("Nick", nickname.getDisplayName());
    assertTrue(((atg.repository.RepositoryPropertyDescriptor) nickname).isRequired());
    assertEquals(Boolean.TRUE, data.getItem(id, "dynamicPropertyAttributes").getPropertyValue("required"));

    // the attributes of an unknown property cannot be stored
    assertThrows(RepositoryException.class,
                 () -> manager.persistDynamicPropertyDescriptorInfo(PEOPLE, "person", "height", attributes));
  }
}
