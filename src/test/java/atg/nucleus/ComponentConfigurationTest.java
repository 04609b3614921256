/*
 * Starts one Nucleus for the class on three config layers, shipped, components/base and
 * components/override, with /test/Holder as the initial service. Each test reads components by
 * path and checks what their layered properties produced. All tests share that Nucleus. The
 * request-scope test binds a context under /test, and it stays bound for any test that runs after
 * it.
 */
package atg.nucleus;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.naming.ComponentName;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Components built from layered .properties files: values, GLOBAL
 * values, references created on demand, linked properties, a second folder
 * overriding the first, and global and request scope.
 */
public class ComponentConfigurationTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws ServiceException {
    // Starting at /test/Holder brings it up together with the components it references.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/start/components/base" + File.pathSeparator + "src/test/resources/start/components/override",
      "-initialService", "/test/Holder"});
  }

  @AfterAll
  static void stop() throws ServiceException {
    sNucleus.stopService();
  }

  @Test
  void propertiesReferencesAndLayers() {
    ConfiguredBean holder = (ConfiguredBean) sNucleus.resolveName("/test/Holder");
    assertEquals("base", holder.getTitle());
    assertEquals(7, holder.getCount(), "the second folder overrides the first");
    assertArrayEquals(new String[] {"a", "b", "c"}, holder.getTags(), "+= appends");
    assertEquals("hello from GLOBAL", holder.getGreeting());
    assertEquals("holds configured values", holder.getServiceInfo());
    assertTrue(holder.isRunning());

    // The assertSame on the next line shows that the reference and the path name one instance.
    ConfiguredBean other = holder.getOther();
    assertNotNull(other, "the relative reference is created on demand");
    assertSame(other, sNucleus.resolveName("/test/Other"));
    assertTrue(other.isRunning());
    assertArrayEquals(new String[] {"x", "z"}, other.getTags(), "-= removes");
    assertEquals("own greeting", other.getGreeting(), "a component's own value beats GLOBAL");
    assertEquals("the other", holder.getOtherTitle(), "^= links to another component's property");
    // The absolute name is the path the component is bound at.
    assertEquals("/test/Holder", holder.getAbsoluteName());
  }

  @Test
  void aLinkedSubPropertyTakesTheLinkedValue() {
    ConfiguredBean linked = (ConfiguredBean) sNucleus.resolveName("/test/Linked");
    // The value is read through Linked's own Other component, not from Linked itself.
    assertEquals("base", linked.getOther().getTitle(), "other.title^= links the sub-property");
  }

  @Test
  void aCaretKeyKeepsTheGivenComponentName() {
    // The key is stored without its caret, and the value is kept as a component name rather than a
    // plain string.
    ResolvingMap map = new ResolvingMap();
    map.put("other^", "/test/Other");
    assertEquals("/test/Other", map.getResolveableValue("other").getComponentName());
  }

  @Test
  void localesTimeZonesAndStringListsFromText() {
    atg.core.text.DateFormatters formatters = (atg.core.text.DateFormatters) sNucleus.resolveName("/test/Formatters");
    // The locale and time zone text become Locale.FRANCE and a TimeZone whose id is UTC.
    assertEquals(java.util.Locale.FRANCE, formatters.getLocale());
    assertEquals("UTC", formatters.getTimeZone().getID());
    atg.security.IPSecurityPolicy policy = (atg.security.IPSecurityPolicy) sNucleus.resolveName("/test/IPPolicy");
    // The addresses come back as a list, in this order.
    assertEquals(java.util.List.of("10.9.8.7", "127.0.0.1"), policy.getTrustedAddresses());
  }

  @Test
  void brokenConfigurationsAreReportedNotFatal() {
    assertNull(sNucleus.resolveName("/test/NoClass"), "a $class that cannot be loaded makes no component");
    ConfiguredBean bad = (ConfiguredBean) sNucleus.resolveName("/test/BadValues");
    assertNotNull(bad, "bad values leave their properties unset");
    // count keeps the int default of 0 and other stays null. A valid title in the same
    // configuration is still applied, and the component still starts.
    assertEquals(0, bad.getCount());
    assertNull(bad.getOther());
    assertEquals("kept", bad.getTitle());
    assertTrue(bad.isRunning());
  }

  @Test
  void requestScopedComponentsLiveInTheirRequest() {
    // Two separate contexts act as two request scopes.
    GenericContext request1 = new GenericContext2(false);
    GenericContext request2 = new GenericContext2(false);
    ComponentName name = ComponentName.getComponentName("/test/PerRequest");
    // With true, resolveName creates the component in the given scope when it is absent, and the
    // same context then returns the same instance.
    ConfiguredBean first = (ConfiguredBean) sNucleus.resolveName(name, request1, true);
    assertNotNull(first);
    assertSame(first, sNucleus.resolveName(name, request1, true));
    ((atg.naming.NameContext) sNucleus.resolveName("/test")).putElement("session", request2);
    ConfiguredBean second = (ConfiguredBean) sNucleus.resolveName(name, request2, true);
    assertNotSame(first, second, "a scope root bound in the global tree keeps its own components");
    // The new component is bound inside request2 under test/PerRequest, matching its path.
    assertSame(second, request2.getElement("test") instanceof atg.naming.NameContext
               ? ((atg.naming.NameContext) request2.getElement("test")).getElement("PerRequest") : null);
    // A global component resolved from a request scope is the global instance.
    assertSame(sNucleus.resolveName("/test/Other"), first.getOther(), "a global reference is shared");
    assertSame(sNucleus.resolveName("/test/Other"), sNucleus.resolveName(ComponentName.getComponentName("/test/Other"), request1, true));
    // The request-scoped component cannot be seen from the global scope.
    assertNull(sNucleus.resolveName("/test/PerRequest"), "no request component in the global scope");
    assertNull(sNucleus.resolveName("/test/NoSuchComponent"));
  }
}
