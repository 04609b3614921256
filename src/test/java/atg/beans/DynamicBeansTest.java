/*
 * Exercises DynamicBeans property access on a plain bean with a getter-only map, on that map, and
 * on JSON objects. It also covers locale-aware editors and the shared converter. Dotted paths step
 * through each value in turn, so a bean property leads into a map, and a JSON object into a nested
 * one. The bean test also checks what bean info reports for maps, and that unknown names and
 * writes to properties with no setter are refused.
 */
package atg.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * DynamicBeans reads and writes properties of plain beans, Maps and JSON objects through the registered
 * mappers and typers; the locale property editors parse values.
 */
public class DynamicBeansTest {

  /** A plain bean. */
  public static class Person {
    String mName;
    /**
     * Has only a getter, so the map is read-only as a property while its entries stay writable.
     */
    Map<String, Object> mAttributes = new HashMap<>();
    public String getName() { return mName; }
    public void setName(String pName) { mName = pName; }
    public Map<String, Object> getAttributes() { return mAttributes; }
  }

  @Test
  void beansAndMaps() throws Exception {
    Person p = new Person();
    DynamicBeans.setPropertyValue(p, "name", "Ann");
    assertEquals("Ann", DynamicBeans.getPropertyValue(p, "name"));
    // Sets the entry on the map itself, since a map is a dynamic bean whose keys are its
    // properties.
    DynamicBeans.setPropertyValue(p.getAttributes(), "age", 41);
    assertEquals(41, DynamicBeans.getSubPropertyValue(p, "attributes.age"));
    // Yields FALSE with age present, which matches the map's isEmpty.
    assertEquals(Boolean.FALSE, DynamicBeans.getSubPropertyValue(p, "attributes.empty"));
    // A missing step yields null for the whole path instead of an exception.
    assertEquals(null, DynamicBeans.getSubPropertyValue(p, "attributes.none.deeper"));

    p.getAttributes().put("nick", null);
    DynamicBeanInfo info = DynamicBeans.getBeanInfo(p.getAttributes());
    assertTrue(info.hasProperty("age"));
    // a null value is no property, and leaves no empty slot
    assertArrayEquals(new String[] { "age" }, info.getPropertyNames());
    assertEquals(1, info.getPropertyDescriptors().length);
    // The property type comes from the stored value, Integer for the boxed 41.
    assertEquals(Integer.class, info.getPropertyDescriptor("age").getPropertyType());
    assertTrue(DynamicBeans.isDynamicBean(HashMap.class));
    // Maps are dynamic beans, while plain bean classes such as Person are not.
    assertFalse(DynamicBeans.isDynamicBean(Person.class));
    assertTrue(DynamicBeans.getBeanInfo(p).getPropertyDescriptor("attributes").isReadable());

    assertThrows(PropertyNotFoundException.class, () -> DynamicBeans.getPropertyValue(p, "nope"));
    // read-only property
    assertThrows(PropertyNotFoundException.class,
                 () -> DynamicBeans.setPropertyValue(p, "attributes", new HashMap<>()));
  }

  @Test
  void jsonObjects() throws Exception {
    // nick holds JSON null and home holds a nested object, to cover both reads.
    JSONObject o = new JSONObject("{\"name\":\"Ann\",\"nick\":null,\"home\":{\"city\":\"Oslo\"}}");
    assertTrue(DynamicBeans.isDynamicBean(JSONObject.class));
    assertEquals("Ann", DynamicBeans.getPropertyValue(o, "name"));
    // JSON null reads as null
    assertEquals(null, DynamicBeans.getPropertyValue(o, "nick"));
    assertEquals("Oslo", DynamicBeans.getSubPropertyValue(o, "home.city"));
    DynamicBeans.setPropertyValue(o, "age", 41);
    // The dotted set goes through home and writes zip into the nested object.
    DynamicBeans.setSubPropertyValue(o, "home.zip", "0150");
    assertEquals(41, o.getInt("age"));
    assertEquals("0150", o.getJSONObject("home").getString("zip"));
    DynamicBeanInfo info = DynamicBeans.getBeanInfo(o);
    assertTrue(info.isInstance(o));
    assertEquals(Integer.class, info.getPropertyDescriptor("age").getPropertyType());
    assertThrows(PropertyNotFoundException.class, () -> DynamicBeans.getPropertyValue(o, "none"));
  }

  @Test
  void localeEditorsParse() {
    PropertyEditor de = LocalePropertyEditorManager.getPropertyEditor(Double.class, Locale.GERMANY);
    // German format uses a decimal comma, so 1,5 parses as 1.5, while the US editor takes the
    // point.
    de.setAsText("1,5");
    assertEquals(1.5, ((Number) de.getValue()).doubleValue());
    PropertyEditor us = LocalePropertyEditorManager.getPropertyEditor(Double.class, Locale.US);
    us.setAsText("1.5");
    assertEquals(1.5, ((Number) us.getValue()).doubleValue());
    PropertyEditor bool = LocalePropertyEditorManager.getPropertyEditor(Boolean.class, Locale.US);
    // Surrounding blanks are accepted, and the text form comes back as True.
    bool.setAsText(" true ");
    assertEquals(Boolean.TRUE, bool.getValue());
    assertEquals("True", bool.getAsText());
    // The shared converter turns the string 3 into an Integer.
    assertEquals(Integer.valueOf(3),
                 DynamicPropertyConverterImpl.CONVERTER.convertValue(Integer.class, "3"));
  }
}
