package atg.service.response.output;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.service.actor.ModelBean;

import java.beans.IntrospectionException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

/**
 * What the output customizers share: reading the options, the nesting limit, and walking an
 * object's properties into an output container (createOutputObject), where each value goes to
 * the add method of its kind.
 */
public abstract class OutputCustomizerImpl extends GenericService implements OutputCustomizer {

  //-------------------------------------
  // properties
  private int mDefaultMaxNestingDepth = 10;
  private String[] mMimeTypes = { "application/json" };
  private boolean mAtSymbolPrependedToClass;
  private String mDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  private String mArrayElementString = "element";
  private String mCollectionElementString = "element";
  private String mMapElementString = "element";
  private String mRootElementString = "atgResponse";
  private String mUserInputKey = "userInput";
  private String mResponseKey = "atgResponse";

  public void setDefaultMaxNestingDepth(int pDepth) { mDefaultMaxNestingDepth = pDepth; }
  /** @return the nesting limit used when the options set none */
  public int getDefaultMaxNestingDepth() { return mDefaultMaxNestingDepth; }

  public void setMimeTypes(String[] pMimeTypes) { mMimeTypes = pMimeTypes; }
  /** @return the mime types this customizer writes; embedded content of these types is inlined */
  public String[] getMimeTypes() { return mMimeTypes; }

  public void setAtSymbolPrependedToClass(boolean pValue) { mAtSymbolPrependedToClass = pValue; }
  /** @return whether a class-valued property named "class" is written as "@class" */
  public boolean isAtSymbolPrependedToClass() { return mAtSymbolPrependedToClass; }

  public void setDateFormat(String pDateFormat) { mDateFormat = pDateFormat; }
  /** @return the pattern dates are formatted with */
  public String getDateFormat() { return mDateFormat; }

  public void setArrayElementString(String pValue) { mArrayElementString = pValue; }
  public void setCollectionElementString(String pValue) { mCollectionElementString = pValue; }
  public void setMapElementString(String pValue) { mMapElementString = pValue; }
  public void setRootElementString(String pValue) { mRootElementString = pValue; }

  //-------------------------------------
  // Options

  static Object option(Map<OptionKey, ?> pOptions, OptionKey pKey) {
    return pOptions == null ? null : pOptions.get(pKey);
  }

  /** @return the nesting limit of the options, or the default */
  public int getMaxNestingDepth(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.MaxNestingDepth);
    return value instanceof Number ? ((Number) value).intValue() : getDefaultMaxNestingDepth();
  }

  /**
   * @param pNestingDepth the depth reached
   * @param pMaxNestingDepth the limit; negative for none
   * @return whether output may go one level deeper
   */
  public boolean continueNesting(int pNestingDepth, int pMaxNestingDepth) {
    return pMaxNestingDepth < 0 || pNestingDepth <= pMaxNestingDepth;
  }

  /** @return the user input to echo, or null */
  public String getUserInput(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.UserInput);
    return value == null ? null : value.toString();
  }

  /** @return the key the user input is written under */
  public String getUserInputKey(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.UserInputKey);
    return value == null ? mUserInputKey : value.toString();
  }

  /** @return the key the response is written under next to the user input */
  public String getResponseKey(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.ResponseKey);
    return value == null ? mResponseKey : value.toString();
  }

  public String getArrayElementString(Map<OptionKey, ?> pOptions) { return mArrayElementString; }
  public String getCollectionElementString(Map<OptionKey, ?> pOptions) { return mCollectionElementString; }
  public String getMapElementString(Map<OptionKey, ?> pOptions) { return mMapElementString; }
  public String getRootElementString(Map<OptionKey, ?> pOptions) { return mRootElementString; }

  /** @return whether dates are written as formatted strings */
  public boolean isEnableFormatDateOutput(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.EnableFormatDateOutput);
    return value == null || Boolean.TRUE.equals(value) || "true".equals(value);
  }

  /** @return the time zone id dates are formatted in, or null for the default */
  public String getTimeZoneId(Map<OptionKey, ?> pOptions) {
    Object value = option(pOptions, StandardOptionKey.TimeZoneId);
    return value == null ? null : value.toString();
  }

  /**
   * @param pDate a date
   * @param pTimeZoneId the zone, or null for the default
   * @return the date formatted with dateFormat
   */
  public String formatStringForDate(Date pDate, String pTimeZoneId) {
    SimpleDateFormat format = new SimpleDateFormat(getDateFormat());
    if (pTimeZoneId != null)
      format.setTimeZone(TimeZone.getTimeZone(pTimeZoneId));
    return format.format(pDate);
  }

  /**
   * @param pName a property name
   * @return whether it can name a value in the output (not empty, not starting with a digit)
   */
  public boolean isValidObjectName(String pName) {
    return pName != null && pName.length() > 0 && !Character.isDigit(pName.charAt(0));
  }

  /**
   * @param pValue a value
   * @return whether it is written as a single value: null, string, number, boolean, character,
   *   date, enum, class, or a model bean (written as its source)
   */
  public static boolean isSimpleType(Object pValue) {
    if (pValue instanceof ModelBean)
      return isSimpleType(((ModelBean) pValue).getSource());
    return pValue == null || pValue instanceof CharSequence || pValue instanceof Number
      || pValue instanceof Boolean || pValue instanceof Character || pValue instanceof Date
      || pValue instanceof Enum || pValue instanceof Class;
  }

  //-------------------------------------
  // Walking an object

  /**
   * Adds the values of an object to a container: the entries of a map, the elements of a list,
   * set or array, the properties of a bean.
   * @param pTarget the object
   * @param pContainer the container
   * @param pNestingDepth the depth of the object
   * @param pOptions the options
   * @param pAncestors the objects being written around this one; an object already among them is
   *   not written again, so cycles end
   * @exception OutputException if a value cannot be read or written
   */
  @SuppressWarnings("unchecked")
  public void createOutputObject(Object pTarget, Object pContainer, int pNestingDepth,
                                 Map<OptionKey, ?> pOptions, Stack<Object> pAncestors)
    throws OutputException
  {
    if (pTarget == null)
      return;
    for (Object ancestor : pAncestors) {
      if (ancestor == pTarget) {
        if (isLoggingDebug())
          logDebug("Not writing " + pTarget.getClass().getName() + " again inside itself");
        return;
      }
    }
    pAncestors.push(pTarget);
    try {
      if (pTarget instanceof ModelBean)
        pTarget = ((ModelBean) pTarget).getSource();
      if (pTarget instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) pTarget).entrySet())
          addValueToOutputObject(String.valueOf(entry.getKey()), entry.getValue(), pContainer, pNestingDepth, pOptions, pAncestors);
      }
      else if (pTarget instanceof List)
        addListToOutputObject(getCollectionElementString(pOptions), (List<?>) pTarget, pContainer, pNestingDepth + 1, pOptions, pAncestors);
      else if (pTarget instanceof Set)
        addSetToOutputObject(getCollectionElementString(pOptions), (Set<?>) pTarget, pContainer, pNestingDepth + 1, pOptions, pAncestors);
      else if (pTarget.getClass().isArray()) {
        if (pTarget.getClass().getComponentType().isPrimitive())
          addPrimitiveArrayToOutputObject(getArrayElementString(pOptions), pTarget, pContainer, pNestingDepth + 1, pOptions, pAncestors);
        else
          addArrayToOutputObject(getArrayElementString(pOptions), (Object[]) pTarget, pContainer, pNestingDepth + 1, pOptions, pAncestors);
      }
      else if (isSimpleType(pTarget))
        addValueToOutputObject(getRootElementString(pOptions), pTarget, pContainer, pNestingDepth, pOptions, pAncestors);
      else {
        DynamicBeanInfo info;
        try {
          info = DynamicBeans.getBeanInfo(pTarget);
        }
        catch (IntrospectionException exc) {
          throw new OutputException(exc);
        }
        for (String name : info.getPropertyNames()) {
          if ("class".equals(name) && !isAtSymbolPrependedToClass())
            continue;
          Object value;
          try {
            value = DynamicBeans.getPropertyValue(pTarget, name);
          }
          catch (PropertyNotFoundException exc) {
            continue;
          }
          catch (RuntimeException exc) {
            String msg = atg.service.filter.bean.Messages.getString(
              "atg.service.response.output.JSONOutputCustomizer.errorUnableToGetPropertyValue", new Object[] { name });
            throw new OutputException(msg, exc);
          }
          addValueToOutputObject(name, value, pContainer, pNestingDepth, pOptions, pAncestors);
        }
      }
    }
    finally {
      pAncestors.pop();
    }
  }
}
