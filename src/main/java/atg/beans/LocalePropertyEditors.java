package atg.beans;

import atg.core.util.ResourceUtils;
import atg.nucleus.PropertyValueParseException;
import atg.service.scheduler.AbsoluteSchedule;
import atg.service.scheduler.CalendarSchedule;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.RelativeSchedule;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;

import java.sql.Timestamp;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The LocalePropertyEditors class contains a small number of JavaBean
 * property editors that extend LocalePropertyEditor
 * and are therefore Locale-aware. Unlike normal property editor
 * objects specific instances of these property editors must be created
 * for a given Locale. The LocalePropertyEditorManager manages the set of
 * registered property editors and will create them for a specific Locale if
 * given a Class of type and Locale.
 * <p>
 * The number editors all rely on the java.text.NumberFormat class to do
 * Locale-specific formatting of numbers.
 * <p>
 * The BooleanPropertyEditor uses a resource bundle to look up the
 * Locale specific strings for true and false.
 * <p>
 * The ScheduleEditor passes its Locale on when formatting and parsing
 * schedules.
 */
public class LocalePropertyEditors {


  public static final String CLASS_VERSION =
                      "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";



  /**
   * Holds per-type entries that registerEditor clears when a type's editor is replaced.
   */
  static Dictionary sPropertyEditors = new Hashtable();
  static Object NO_PROPERTY_EDITOR = new Object();
  static boolean sHaveRegistered = false;

  static final String MY_RESOURCE_NAME = "atg.beans.BeansPropertyEditorResources";


  static {

    // Registers the built-in editors as soon as the class loads.
    registerEditors();

  }

  static public ResourceBundle getResources(Locale pLocale) {
    return
      ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
  }



  public static void registerEditors() {
    // The flag makes repeated calls, such as the one from the manager's lookup, do nothing.
    if(sHaveRegistered) {
      // we already did the table setup
      return;
    }
    // All built-in editors are registered under the default locale in effect at this moment.
    // Lookups for other locales reach them through the manager's default-locale fallback.
    LocalePropertyEditorManager.registerEditor(boolean.class,
      LocaleBooleanPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Boolean.class,
      LocaleBooleanPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(float.class,
      LocaleFloatPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Float.class,
      LocaleFloatPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(double.class,
      LocaleDoublePropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Double.class,
      LocaleDoublePropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(long.class,
      LocaleLongPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Long.class,
      LocaleLongPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(byte.class,
      LocaleBytePropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Byte.class,
      LocaleBytePropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(short.class,
      LocaleShortPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Short.class,
      LocaleShortPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(int.class,
      LocaleIntegerPropertyEditor.class);
    LocalePropertyEditorManager.registerEditor(Integer.class,
      LocaleIntegerPropertyEditor.class);

    LocalePropertyEditorManager.registerEditor(Schedule.class,
      LocaleScheduleEditor.class);
    LocalePropertyEditorManager.registerEditor(AbsoluteSchedule.class,
      LocaleScheduleEditor.class);
    LocalePropertyEditorManager.registerEditor(RelativeSchedule.class,
      LocaleScheduleEditor.class);
    LocalePropertyEditorManager.registerEditor(PeriodicSchedule.class,
      LocaleScheduleEditor.class);
    LocalePropertyEditorManager.registerEditor(CalendarSchedule.class,
      LocaleScheduleEditor.class);
    // Set only after every type above is registered.
    sHaveRegistered = true;
  } // registerEditors



  public static boolean getHaveRegistered() {
    return sHaveRegistered;
  }

  /**
  This function assists in cross-registering editors for types derived from other
  base classes.  In otherwords, if an editor is registered for base class java.util.Date,
  then registering java.sql.Date should look up the editor for java.util.Date and
  register it for the java.sql.Date class as well.
  @param pNewClass  This is the new Class want to support
  @param pExistingClass  This is the existing Class we have support for
  **/
  public static void crossRegisterExistingEditor(Class pNewClass, Class pExistingClass) {
    // pNewClass gets the class of the editor resolved for pExistingClass in the default locale. It
    // is also registered for the default locale.
    LocalePropertyEditorManager.registerEditor(pNewClass,
        LocalePropertyEditorManager.getPropertyEditor(pExistingClass).getClass());
  }


  /**
   This wraps native calls to register a property editor, since this class knows that
   it is important to register/unregister things consistently.  In otherwords, this
   currently calls LocalePropertyEditorManager and also updates the sPropertyEditors
   map.
   @param pPropertyClass This is the type of property registering an editor for
   @param pEditorClass This is the editor class to do the work.
   **/
  public static void registerEditor(Class pPropertyClass, Class pEditorClass) {
    // Registers for the default locale only.
    LocalePropertyEditorManager.registerEditor(pPropertyClass,pEditorClass);
    // in case we have one already for this type, remove it so we can do a fresh
    // lookup on this type when the time comes.
    sPropertyEditors.remove(pPropertyClass);
  }




// ------------- Number editors ----------------------

/**
 * LocaleNumberPropertyEditor forms the base class for the set of
 * number Parsing/formatting property editors. It holds a NumberFormat
 * object for the locale of the property editor object.  
 * 
 * @todo i18n Rework  - we should use narrow Unicode chars to parse numbers, not
 * rely on NumberFormat to do parsing.
 */

public static class LocaleNumberPropertyEditor extends LocalePropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  /**
   * Null until setLocale runs. getAsText and parse both rely on it.
   */
  NumberFormat nf = null;

  Locale mLocale;

  // When true, parse() rejects values that isValid() does not accept.
  boolean mStrictParsing = false;

  public boolean isStrictParsing() {
    return mStrictParsing;
  }

  public void setStrictParsing(boolean pStrictParsing) {
    mStrictParsing = pStrictParsing;
  }

  String mTypeName = null;

  public void setLocale (Locale pLocale)  {
    nf = NumberFormat.getInstance(pLocale);
    // Do not use grouping characters when parsing, since
    // they can cause real confusion.
    nf.setGroupingUsed(false);
    // Without this, the locale format keeps 3 fraction digits, so 1.23456 would format as "1.235".
    // Byte.MAX_VALUE (127) lets every digit through.
    nf.setMaximumFractionDigits(Byte.MAX_VALUE);
    mLocale = pLocale;
  } // setLocale


  /**
   * Non-Number values, including null, show as an empty string.
   */
  public String getAsText () {

    if (getValue() instanceof Number) {
      String strNum = nf.format ((Number)getValue());
      return strNum;
    } else {
      return "";
    }
  } // getAsText


  public Number parse (String pStr) throws IllegalArgumentException {
    try {
      // parse reads the longest leading number and ignores trailing text. Input with no leading
      // number throws ParseException, which is rethrown below as IllegalArgumentException. The
      // result is a Long when the value is integral and fits, otherwise a Double.
      Number num = nf.parse(pStr.trim());
      // Range checks run only in strict mode. Otherwise the subclass narrowing truncates, e.g. a
      // byte editor turns 300 into 44 and 1.9 into 1.
      if (isStrictParsing()) {
        if (!isValid (num)) {
          // mTypeName was set by the isValid call just made, so the message names the right type.
          String[] args =
            new String [] {pStr.trim(), mTypeName};
          String strError =
            ResourceUtils.getMsgResource("propertyEditorInvalidNumber",
                                         MY_RESOURCE_NAME,
                                         LocalePropertyEditors.getResources
                                           (mLocale),
                                         args);
          throw new IllegalArgumentException (strError);
        } // if not valid
      }

      return num;

    } catch (ParseException exc) {
      String[] args = new String [] {"" + exc};
      String strError =
        ResourceUtils.getMsgResource("propertyEditorUnableToParseNumber",
                                     MY_RESOURCE_NAME,
                                     LocalePropertyEditors.getResources
                                       (mLocale), args);
      throw new IllegalArgumentException (strError);

    } // catch
  } // parse

  // Subclasses override this method to check for value
  // validity.
  // For example, LocaleShortPropertyEditor will check if
  // the value is between -32768 and +32767.
  // The default implementation returns true, so unless a subclass
  // overrides it, mStrictParsing has no effect.
  protected boolean isValid (Number pNumber)  {
    return true;
  } // isValid

} // LocaleNumberPropertyEditor


public static class LocaleBytePropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleBytePropertyEditor () {
    super();
  }

  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }

    Number num = parse (pStr);
    // Narrows to byte. Out-of-range values wrap unless strict parsing rejected them first.
    setValue (new Byte (num.byteValue()));
  } // setAsText

  // Override isValid() in LocaleNumberPropertyEditor

  @Override
  protected boolean isValid (Number pNumber)  {
    mTypeName = "byte";
    // A Double from parse means a fraction or a value too large for long. Neither fits a byte.
    if (pNumber instanceof Double) {
      return false;
    } else {
      // Comparing as long catches values outside byte range, such as 128 or -129, before any
      // narrowing.
      long value = pNumber.longValue();
      if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
        return false;
      } else {
        return true;
      }
    }
  } // isValid

} // LocaleBytePropertyEditor


public static class LocaleShortPropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleShortPropertyEditor () {
    super();
  }

  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }
    Number num = parse (pStr);
    // Narrows to short. Out-of-range values wrap unless strict parsing rejected them first.
    setValue (new Short (num.shortValue()));
  } // setAsText

  // Override isValid() in LocaleNumberPropertyEditor

  @Override
  protected boolean isValid (Number pNumber)  {
    mTypeName = "short";
    // Fractions and values beyond long range come back as Double and are rejected.
    if (pNumber instanceof Double) {
      return false;
    } else {
      long value = pNumber.longValue();
      if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
        return false;
      } else {
        return true;
      }
    }
  } // isValid

} // LocaleShortPropertyEditor


public static class LocaleIntegerPropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleIntegerPropertyEditor () {
    super();
  }

  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }
    Number num = parse (pStr);
    // Narrows to int. Out-of-range values wrap unless strict parsing rejected them first.
    setValue (new Integer (num.intValue()));
  } // setAsText

  // Override isValid() in LocaleNumberPropertyEditor

  @Override
  protected boolean isValid (Number pNumber)  {
    mTypeName = "integer";
    // Fractions and values beyond long range come back as Double and are rejected.
    if (pNumber instanceof Double) {
      return false;
    } else {
      long value = pNumber.longValue();
      if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
        return false;
      } else {
        return true;
      }
    }
  } // isValid

} // LocaleIntegerPropertyEditor



public static class LocaleLongPropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleLongPropertyEditor () {
    super();
  }

  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }

    Number num = parse (pStr);
    setValue (new Long (num.longValue()));
  } // setAsText

  // Override isValid() in LocaleNumberPropertyEditor

  @Override
  protected boolean isValid (Number pNumber)  {
    mTypeName = "long";
    // Only a Double is rejected, since any Long from parse already fits. "9223372036854775808"
    // parses as a Double and fails here.
    return !(pNumber instanceof Double);
  } // isValid


} // LocaleLongPropertyEditor


public static class LocaleFloatPropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleFloatPropertyEditor () {
    super();
  }

  @Override
  public void setLocale(Locale pLocale){
    super.setLocale(pLocale);
  }

  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }
    Number num = parse (pStr);
    // Narrowing rounds to float precision. There is no isValid override, so strict parsing accepts
    // any number.
    setValue(new Float(num.floatValue()));
  } // setAsText

  public void setValue(Object pValue) {
    super.setValue(pValue);
    if(pValue instanceof Float){
      // Float.toString gives the shortest decimal for the float, so 0.1f becomes 0.1 here. Plain
      // widening would give 0.10000000149011612, which the 127-digit format would print in full.
      mDoubleValue = new Double(pValue.toString());
    } else {
      mDoubleValue = null;
    }
  }


  public String getAsText () {
    String strNum =null;
    // The decimal copy takes precedence. It is null whenever the value is not a Float.
    if(mDoubleValue != null){
      strNum = nf.format (mDoubleValue);
      return strNum;
    } else if (getValue() instanceof Number) {
      strNum = nf.format ((Number)getValue());
      return strNum;
    } else {
      return "";
    }
  } // getAsText

  // Double built from the Float's decimal string, so formatting shows the
  // value as entered rather than its binary float expansion.
  Double mDoubleValue=null;

} // LocaleFloatPropertyEditor


public static class LocaleDoublePropertyEditor
       extends LocaleNumberPropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public LocaleDoublePropertyEditor () {
    super();
  }



  public void setAsText (String pStr) throws IllegalArgumentException {
    // null or blank input clears the value
    if (pStr == null || pStr.trim().length() == 0)
    {
      setValue(null);
      return;
    }
    Number num = parse (pStr);
    // A Long from parse widens to double. There is no isValid override, so strict parsing accepts
    // any number.
    setValue (new Double (num.doubleValue()));
  } // setAsText

}



// ------------- Boolean editor ----------------------

/**
 * Locale-aware PropertyEditor implementation for use with boolean and
 * Boolean properties. The string representation of
 * the boolean true and false value is obtained using a Resource Bundle.
 * These values are in atg.beans.BeansPropertyEditorResources_<locale>.properties:
 *
 * propertyEditorTrue=True
 * propertyEditorFalse=False
 *
 * The tags are the true and false strings. Input is compared with the true
 * string at primary collator strength, so case and accents are ignored;
 * any other input is taken as false.
 */

public static class LocaleBooleanPropertyEditor extends LocalePropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  Locale mLocale = null;
  String mTrueString = null;
  String mFalseString = null;

  /**
   * Define a set of pretty Strings to represent the booleans
   * corresponding to your locale in your bundle
   */

  public void setLocale (Locale pLocale) {
    mLocale = pLocale;
    // getString throws MissingResourceException if either key is absent from the bundle for this
    // locale and its parents.
    mTrueString =
      getResources (mLocale).getString ("propertyEditorTrue");
    mFalseString =
      getResources (mLocale).getString ("propertyEditorFalse");
  } // setLocale

  public String getAsText () {
    // Expects a Boolean value and shows the localized strings loaded by setLocale.
    return ((Boolean) getValue()).booleanValue() ? mTrueString : mFalseString;
  } // getAsText

  public void setAsText (String pValue) throws IllegalArgumentException {
    // Built on every call from mLocale, so setLocale must run first.
    Collator usCollator = Collator.getInstance (mLocale);
    usCollator.setStrength (Collator.PRIMARY);
    // Input is trimmed before comparing, so " True " also matches the true string.
    if (usCollator.compare (pValue.trim(), mTrueString) == 0) {
      setValue(Boolean.TRUE);
    } else {
      setValue(Boolean.FALSE);
    }
  } // setAsText

  public String[] getTags () {
    // A new array on each call, with the true string first.
    String[] booleanTags = {mTrueString, mFalseString};
    return booleanTags;
  } // getTags

} // LocaleBooleanPropertyEditor







// ------------- Date editors ----------------------

/**
 * Locale-specific PropertyEditor for handling Date-related properties.
 */

public static class LocaleDatePropertyEditor extends LocalePropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  /**
   * Null until setLocale or setDateFormat runs.
   */
  DateFormat mDateFormat = null;

  public LocaleDatePropertyEditor () {
  }


  /** Sets the format used to format and parse dates. */
  public void setDateFormat (DateFormat pDateFormat) {
    mDateFormat = pDateFormat;
  } // setDateFormat

  /** Uses a LONG date and LONG time format for the locale. */
  public void setLocale (Locale pLocale) {
    mDateFormat =
      DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
                                     pLocale);
  } // setLocale


  public String getAsText () {

    if (getValue() != null) {
      // The value must be a Date or a subclass such as java.sql.Date or Timestamp.
      return mDateFormat.format ((Date)getValue());
    } else {
      return "";
    }

  } // getAsText

  public void setAsText (String pValue) throws IllegalArgumentException {
    try {
      // Unlike the number editors, unparsable text clears the value instead of throwing.
      Date date = mDateFormat.parse (pValue);
      setValue(date);
    } catch (ParseException exc) {
      // blank out value
      setValue(null);
    }
  } // setAsText

} // LocaleDatePropertyEditor



public static class LocaleSQLDatePropertyEditor
    extends LocaleDatePropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public void setLocale (Locale pLocale) {
    // Order matters: the superclass installs a date-time format, which is then replaced by a
    // date-only one.
    super.setLocale(pLocale);
    // For SQL dates, really only care about the Date not the Time, so
    // use a LONG date-only DateFormat
    setDateFormat(DateFormat.getDateInstance( DateFormat.LONG, pLocale ));
  }  // setLocale

  public void setAsText (String pValue) throws IllegalArgumentException {
    try {
      Date date = mDateFormat.parse (pValue);
      // Keeps the parsed milliseconds. With the date-only format, that is midnight in the format's
      // time zone.
      java.sql.Date sqlDate = new java.sql.Date( date.getTime() );

      setValue(sqlDate);

    } catch (ParseException exc) {
      // blank out value
      setValue(null);
    }
  } // setAsText

} // LocaleSQLDatePropertyEditor



public static class LocaleTimestampDatePropertyEditor
    extends LocaleDatePropertyEditor {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";

  public void setLocale (Locale pLocale) {
    // The superclass already installs the same LONG date and LONG time format. This call replaces
    // it with an equal new instance.
    super.setLocale(pLocale);
    // For Timestamps, really care about the Date AND the Time, so
    // use a LONG date and LONG time DateFormat
    setDateFormat(DateFormat.getDateTimeInstance( DateFormat.LONG,
	DateFormat.LONG, pLocale ) );
  }

  public void setAsText (String pValue) throws IllegalArgumentException {
    try {
      Date date = mDateFormat.parse (pValue);
      // The Timestamp takes the parsed milliseconds, so its nanos carry only millisecond
      // precision.
      Timestamp timestamp = new Timestamp ( date.getTime() );
      setValue( timestamp );
    } catch (ParseException exc) {
      // blank out value
      setValue(null);
    }
  } // setAsText

} // LocaleTimestampDatePropertyEditor



// ------------- Schedule editor ----------------------


/**
 *
 * LocaleScheduleEditor is a basic property editor for a Schedule object
 *
 */

public static class LocaleScheduleEditor extends LocalePropertyEditor {
  public static final String CLASS_VERSION =
                     "$Id: //product/DAS/version/11.2/Java/atg/beans/LocalePropertyEditors.java#3 $$Change: 1174377 $";


  Locale mLocale = null;
  /**
   * Each editor instance has its own parser.
   */
  SchedulePropertyValueParser mParser = new SchedulePropertyValueParser();


  public void setLocale (Locale pLocale) {
    mLocale = pLocale;
  } // setLocale

  public String getAsText () {
    // Formats with the editor's locale. The value must be a Schedule.
    return ((Schedule) getValue()).scheduleString(mLocale);
  } // getAsText


  /* see atg.service.scheduler.SchedulePropertyValueParser for the format of schedule property strings */

  public void setAsText (String pValue) throws IllegalArgumentException {
    try {
      // mLocale is passed through so parsing uses the same locale as getAsText.
      setValue(mParser.parsePropertyValue(pValue, Schedule.class, mLocale));
    } catch (PropertyValueParseException exc) {
      // PropertyEditor.setAsText signals bad input with IllegalArgumentException, so the parse
      // error is rewrapped.
      throw new IllegalArgumentException (exc.toString());
    }
  } // setAsText

} // LocaleScheduleEditor


}
