package atg.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 *
 * LocalePropertyEditorManager is a Locale-keyed registry of property
 * editor classes. Property Editor classes can be registered for a type of object and
 * later a property editor of that type can be looked up based on both that object
 * type and the locale associated with the LocalePropertyEditorManager.
 *
 */
public class LocalePropertyEditorManager {

  public static String CLASS_VERSION =
                   "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditorManager.java#4 $$Change: 1179550 $";

  /**
   * Keyed by type plus locale. Values are editor classes, not instances, so every lookup builds a
   * fresh editor.
   */
  private static Hashtable registry = new Hashtable();
  /**
   * Caches one editor instance per type for the default locale. Null results are cached too.
   */
  private static Map mUIEditors = Collections.synchronizedMap(new HashMap());
  
  /**
   * Register a class as the property editor for targetType for the default locale.
   * @param targetType is the Class of the property type that the property editor can
   * edit.
   * @param editorClass is the Class of the property editor, and should be descended from
   * the LocalePropertyEditor class.
   */

  public static void registerEditor(Class targetType, Class editorClass) {
    registerEditor (targetType, editorClass, Locale.getDefault());
  }

  /**
   * Register a class as the property editor for targetType for a specific locale.
   * @param targetType is the Class of the property type that the property editor can
   * edit.
   * @param editorClass is the Class of the property editor, and should be descended from
   * the LocalePropertyEditor class.
   * @param pLocale The Locale in which the property editor is applicable
   */

  public static void registerEditor(Class targetType, Class editorClass, Locale pLocale) {
    // A null editor class unregisters the type for that locale.
    if (editorClass == null) {
      registry.remove(new LocaleKey(targetType, pLocale));
    } else {
      registry.put(new LocaleKey(targetType, pLocale), editorClass);
    }
  }

  /**
   * Locate a value editor for a given target type, for the default locale.
   * @param targetType The Class object for the type to be edited
   * @return An editor object for the given target class.
   */

  public static PropertyEditor getPropertyEditor(Class targetType) {
    return getPropertyEditor(targetType, Locale.getDefault());
  }
  
  public static PropertyEditor getUIPropertyEditor(Class targetType) {
    PropertyEditor pe = (PropertyEditor) mUIEditors.get(targetType);
    // containsKey tells a cached null apart from a type never looked up, so a failed lookup is not
    // repeated.
    if(pe == null && !mUIEditors.containsKey(targetType)) {
      pe = getPropertyEditor(targetType);
      mUIEditors.put(targetType,pe);
    }
    return pe;
  }
  
  /**
   * Locate a value editor for a given target type, for a specific locale.
   * @param targetType The Class object for the type to be edited
   * @return An editor object for the given target class.
   */

  public static PropertyEditor getPropertyEditor (Class targetType, Locale pLocale) {
    PropertyEditor ped = null;
    // Makes sure the built-in editors exist before the first lookup.
    if ( ! LocalePropertyEditors.getHaveRegistered() ) 
    {
      LocalePropertyEditors.registerEditors();
    }

    // Lookup falls back from the exact locale to language plus country, then to language alone,
    // then to the default locale. For fr_CA_X the order is fr_CA_X, fr_CA, fr, then the default.
    Class editorClass = (Class)registry.get(new LocaleKey(targetType, pLocale));
    if (editorClass == null) {
      // No editor for the exact locale.  Look for one in the
      // same language and country, but any variant
      editorClass =
        (Class)registry.get(new LocaleKey(targetType,
                                          LocaleUtils.getLanguageCountryLocale(pLocale)));
    }
    if (editorClass == null) {
      // Didn't find one either.  See if there is one in the
      // matching language.
      editorClass =
        (Class)registry.get(new LocaleKey(targetType,
                                          LocaleUtils.getLanguageLocale(pLocale)));
    }
    if (editorClass == null) {
      // Didn't find one.  See if there is one in the
      // default locale
      LocaleKey defaultLocale = new LocaleKey(targetType,Locale.getDefault());
      editorClass = (Class)registry.get(defaultLocale);
      if(null != editorClass) {
        // got the value, put it into our table so we don't have to go this far again
        defaultLocale.setLocale(pLocale);
        registry.put(defaultLocale, editorClass);

      }
    }
    // The JDK's EnumEditor is not instantiated directly; it goes through
    // PropertyEditorManager below.
    if(editorClass != null &&
         ! editorClass.getName().equals("com.sun.beans.editors.EnumEditor")) {
      try {
        // Needs a public no-argument constructor. Any failure is reported on standard error and
        // yields null.
        Object o = editorClass.newInstance();
        ped = (PropertyEditor) o;

      } catch (Exception ex) {
        // The result is a null return value, which is not unreasonable.
        System.err.println(
                      "Couldn't instantiate type editor \"" + editorClass.getName() +
                                                                    "\" : " + ex);
      }

    } else {
      // If we didn't register an editor, then registering a new editor
      // will be plan B
      PropertyEditor pe = PropertyEditorManager.findEditor(targetType);
      if(pe != null) {
        // Registers the JDK editor's class for this locale, so later lookups instantiate it
        // directly instead of asking PropertyEditorManager again.
        registerEditor(targetType,pe.getClass(),pLocale);
      }
      ped = pe;
    }
    // Locale-aware editors are bound to the requested locale, not the default one.
    if (ped != null && ped instanceof LocalePropertyEditor) {
      // Found an editor, so set the Locale.
      ((LocalePropertyEditor)ped).setLocale(pLocale);
    }

    return ped;
  }
}
