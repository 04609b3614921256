/*
 * Starts Nucleus over the shipped config plus a base test layer, then resolves the i18n components
 * and exercises them. The country list, LocaleTools and I18NConfiguration are resolved from the
 * config, and the date formatter sets parse and format a fixed date.
 */
package atg.core.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.core.text.DateFormatter;
import atg.core.text.DateFormatters;
import atg.nucleus.Nucleus;
import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The i18n components of the shipped config: the country list, LocaleTools and the date
 * formatter components.
 */
public class I18NComponentsTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/core/base",
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void components() throws Exception {
    CountryList countries = (CountryList) sNucleus.resolveName("/atg/core/i18n/CountryList");
    Place[] places = countries.getPlaces();
    // Six places come from the test layer's country list, and the first by display name is Canada.
    assertEquals(6, places.length);
    // sorted by display name
    assertEquals("CA", places[0].getCode());
    assertNotNull(sNucleus.resolveName("/atg/core/i18n/LocaleTools"));
    assertNotNull(sNucleus.resolveName("/atg/core/i18n/I18NConfiguration"));

    DateFormatters iso = (DateFormatters) sNucleus.resolveName("/atg/core/i18n/ISO8601DateFormatters");
    // The ISO set parses the extended form with dashes and colons; the same instant must come back
    // from the basic form without them.
    Date d = iso.parseDate("2003-01-31T14:05:00.000Z", Locale.US);
    assertEquals("2003-01-31", iso.getDateFormatter("dateOnly").formatDate(d, Locale.US));
    assertEquals(d, iso.parseDate("20030131T140500.000Z", Locale.US));

    DateFormatters std = (DateFormatters) sNucleus.resolveName("/atg/core/i18n/StandardDateFormatters");
    DateFormatter f = std.getDateFormatter("dateTimeWithoutSecondsOrTimeZone");
    // Formatted strings are compared rather than Dates, since this format drops seconds and zone,
    // and only a format, parse, format round trip is stable.
    assertEquals(f.formatDate(d, Locale.US), f.formatDate(f.parseDate(f.formatDate(d, Locale.US), Locale.US), Locale.US));
    // A dotted day-month-year string matches none of the standard formats for the US locale.
    assertThrows(ParseException.class, () -> std.parseDate("31.01.2003", Locale.US));

    DateFormatters style = (DateFormatters) sNucleus.resolveName("/atg/core/i18n/StyleDateFormatters");
    assertNotNull(style.getDateFormatter("shortDate").formatDate(d, Locale.US));
  }
}
