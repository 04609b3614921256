package atg.nucleus;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The PropertyEditors that turn the text of a .properties value into a value
 * of a property's class: strings, numbers, booleans, characters, files
 * (relative to the relative path prefix), classes, locales, time zones, maps
 * written as "key=value,key=value", lists and sets of strings written as
 * "a,b,c", and whatever java.beans.PropertyEditorManager knows.
 * A class with no editor is configured as a reference to a component.
 */
public class PropertyEditors {

  /** The folder that relative file names are resolved against */
  static volatile String sRelativePathPrefix;

  /**
   * Sets the folder that relative file names are resolved against.
   * @param pRelativePathPrefix the folder, or null for the working folder
   */
  public static void setRelativePathPrefix(String pRelativePathPrefix) {
    sRelativePathPrefix = pRelativePathPrefix;
  }

  /** @return the folder that relative file names are resolved against */
  public static String getRelativePathPrefix() {
    return sRelativePathPrefix;
  }

  /**
   * Returns a new editor for the class, or null if values of the class are
   * references to components.
   * @param pClass the class
   * @return the editor, or null
   */
  public static PropertyEditor getPropertyEditor(Class pClass) {
    if (pClass == null) return null;
    if (pClass == String.class) return new StringPropertyEditor();
    if (pClass.isPrimitive() || Number.class.isAssignableFrom(pClass) && pClass.getName().startsWith("java.lang.")
        || pClass == Boolean.class || pClass == Character.class
        || pClass == java.math.BigDecimal.class || pClass == java.math.BigInteger.class)
      return new ValueOfPropertyEditor(pClass);
    if (pClass == File.class) return new FilePropertyEditor();
    if (pClass == Class.class) return new ClassPropertyEditor();
    if (pClass == java.net.InetAddress.class) return new InetAddressPropertyEditor();
    if (pClass == java.net.URL.class) return new URLPropertyEditor();
    if (pClass == Properties.class || pClass == Map.class || pClass == Hashtable.class
        || pClass == Dictionary.class || pClass == LinkedHashMap.class || pClass == java.util.HashMap.class)
      return new MapPropertyEditor(pClass);
    if (atg.service.scheduler.Schedule.class.isAssignableFrom(pClass)) return new SchedulePropertyEditor(pClass);
    if (pClass == DelayedResolver.class) return new DelayedResolverPropertyEditor();
    if (pClass == java.util.Locale.class) return new LocalePropertyEditor();
    if (pClass == java.util.TimeZone.class) return new TimeZonePropertyEditor();
    if (pClass == java.util.List.class || pClass == java.util.Set.class || pClass == java.util.Collection.class)
      return new StringCollectionPropertyEditor(pClass);
    if (pClass == Object.class || pClass.isInterface() || pClass.isArray()) return null;
    return PropertyEditorManager.findEditor(pClass);
  }

  /**
   * Edits InetAddress values: a host name or address; an empty text gives null.
   */
  public static class InetAddressPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      try {
        setValue(pText == null || pText.trim().length() == 0 ? null : java.net.InetAddress.getByName(pText.trim()));
      }
      catch (java.net.UnknownHostException exc) {
        throw new IllegalArgumentException("Unknown host " + pText, exc);
      }
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? null : ((java.net.InetAddress) value).getHostAddress();
    }
  }

  /**
   * Edits DelayedResolver values: the text is the absolute Nucleus name of the component,
   * resolved when first used; an empty text gives null.
   */
  public static class DelayedResolverPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      setValue(pText == null || pText.trim().length() == 0 ? null : new DelayedResolver(pText.trim()));
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? "" : ((DelayedResolver) value).getPath();
    }
  }

  /**
   * Edits URL values; an empty text gives null.
   */
  public static class URLPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      try {
        setValue(pText == null || pText.trim().length() == 0 ? null : new java.net.URL(pText.trim()));
      }
      catch (java.net.MalformedURLException exc) {
        throw new IllegalArgumentException("Malformed URL " + pText, exc);
      }
    }
  }

  /**
   * Edits String values: the text itself, with surrounding white space removed.
   */
  public static class StringPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      setValue(pText == null ? null : pText.trim());
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? null : value.toString();
    }
  }

  /**
   * Edits primitives and their wrappers through their valueOf methods; an
   * empty text gives null for a wrapper.
   */
  public static class ValueOfPropertyEditor extends PropertyEditorSupport {
    final Class mClass;

    /**
     * @param pClass the primitive or wrapper class
     */
    public ValueOfPropertyEditor(Class pClass) {
      mClass = pClass;
    }

    @Override
    public void setAsText(String pText) {
      String text = pText == null ? "" : pText.trim();
      if (text.length() == 0) {
        if (mClass.isPrimitive()) throw new IllegalArgumentException("empty value for " + mClass);
        setValue(null);
        return;
      }
      Class c = mClass;
      if (c == int.class || c == Integer.class) setValue(Integer.decode(text));
      else if (c == long.class || c == Long.class) setValue(Long.decode(text));
      else if (c == short.class || c == Short.class) setValue(Short.decode(text));
      else if (c == byte.class || c == Byte.class) setValue(Byte.decode(text));
      else if (c == double.class || c == Double.class) setValue(Double.valueOf(text));
      else if (c == float.class || c == Float.class) setValue(Float.valueOf(text));
      else if (c == boolean.class || c == Boolean.class) {
        if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text))
          throw new IllegalArgumentException("not a boolean: " + text);
        setValue(Boolean.valueOf(text));
      }
      else if (c == char.class || c == Character.class) {
        if (text.length() != 1) throw new IllegalArgumentException("not one character: " + text);
        setValue(Character.valueOf(text.charAt(0)));
      }
      else if (c == java.math.BigDecimal.class) setValue(new java.math.BigDecimal(text));
      else if (c == java.math.BigInteger.class) setValue(new java.math.BigInteger(text));
      else throw new IllegalArgumentException("no editor for " + c);
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? "" : value.toString();
    }
  }

  /**
   * Edits File values; a relative name is resolved against the relative
   * path prefix.
   */
  public static class FilePropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      String text = pText == null ? "" : pText.trim();
      if (text.length() == 0) {
        setValue(null);
        return;
      }
      File f = new File(text);
      String prefix = sRelativePathPrefix;
      if (!f.isAbsolute() && prefix != null) f = new File(prefix, text);
      setValue(f);
    }
  }

  /**
   * Edits Class values from a class name.
   */
  public static class ClassPropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      String text = pText == null ? "" : pText.trim();
      if (text.length() == 0) {
        setValue(null);
        return;
      }
      try {
        setValue(Class.forName(text, true, Thread.currentThread().getContextClassLoader() != null
                               ? Thread.currentThread().getContextClassLoader()
                               : PropertyEditors.class.getClassLoader()));
      }
      catch (ClassNotFoundException exc) {
        throw new IllegalArgumentException("class not found: " + text);
      }
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? "" : ((Class) value).getName();
    }
  }

  /**
   * Edits Schedule values written as in a .properties file, such as
   * "every 5 minutes"; see atg.service.scheduler.SchedulePropertyValueParser.
   */
  public static class SchedulePropertyEditor extends PropertyEditorSupport {
    final Class mClass;

    /**
     * @param pClass the Schedule class of the property
     */
    public SchedulePropertyEditor(Class pClass) {
      mClass = pClass;
    }

    @Override
    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0) {
        setValue(null);
        return;
      }
      try {
        Object value = atg.service.scheduler.SchedulePropertyValueParser.getInstance()
          .parsePropertyValue(pText, mClass, java.util.Locale.ENGLISH);
        if (!mClass.isInstance(value))
          throw new IllegalArgumentException(pText + " is not a " + mClass.getName());
        setValue(value);
      }
      catch (PropertyValueParseException exc) {
        throw new IllegalArgumentException(exc.getMessage());
      }
    }
  }

  /**
   * Edits maps written as "key=value,key=value" into a map of Strings of the
   * property's class (Properties, Hashtable or a LinkedHashMap that keeps the
   * order).
   */
  public static class MapPropertyEditor extends PropertyEditorSupport {
    final Class mClass;

    /**
     * @param pClass the map class of the property
     */
    public MapPropertyEditor(Class pClass) {
      mClass = pClass;
    }

    @Override
    public void setAsText(String pText) {
      Map map;
      if (mClass == Properties.class) map = new Properties();
      else if (mClass == Hashtable.class || mClass == Dictionary.class) map = new Hashtable();
      else map = new LinkedHashMap();
      if (pText != null) {
        for (String pair : pText.split(",")) {
          if (pair.trim().length() == 0) continue;
          int ix = pair.indexOf('=');
          if (ix < 0) throw new IllegalArgumentException("not key=value: " + pair);
          map.put(pair.substring(0, ix).trim(), pair.substring(ix + 1).trim());
        }
      }
      setValue(map);
    }
  }

  /**
   * Edits Locale values written as "fr_FR" or "fr-FR"; an empty text gives null.
   */
  public static class LocalePropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      setValue(pText == null || pText.trim().length() == 0 ? null
               : atg.core.i18n.LocaleUtils.constructLocale(pText.trim()));
    }
  }

  /**
   * Edits TimeZone values written as a time zone id such as "UTC",
   * "Europe/Paris" or "PST"; an empty text gives null.
   */
  public static class TimeZonePropertyEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0) {
        setValue(null);
        return;
      }
      try {
        setValue(java.util.TimeZone.getTimeZone(java.time.ZoneId.of(pText.trim(), java.time.ZoneId.SHORT_IDS)));
      }
      catch (java.time.DateTimeException exc) {
        throw new IllegalArgumentException("Unknown time zone " + pText, exc);
      }
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return value == null ? "" : ((java.util.TimeZone) value).getID();
    }
  }

  /**
   * Edits a List, Set or Collection of Strings written as "a,b,c" into an
   * ArrayList, or a LinkedHashSet for a Set, each string trimmed; an empty
   * text gives an empty collection.
   */
  public static class StringCollectionPropertyEditor extends PropertyEditorSupport {
    final Class mClass;

    /**
     * @param pClass the List, Set or Collection class of the property
     */
    public StringCollectionPropertyEditor(Class pClass) {
      mClass = pClass;
    }

    @Override
    public void setAsText(String pText) {
      java.util.Collection<String> values =
        mClass == java.util.Set.class ? new java.util.LinkedHashSet<>() : new java.util.ArrayList<>();
      for (String value : atg.applauncher.AppUtils.parseStringList(pText, ","))
        if (value.length() > 0) values.add(value);
      setValue(values);
    }
  }
}
