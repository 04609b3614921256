package atg.adapter.gsa;

import atg.repository.EnumeratedPropertyDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An enumerated property: options with a value and a database code. The database holds the
 * code; the property value is the option's value, or its code when the attribute
 * useCodeForValue is true.
 */
public class EnumPropertyDescriptor extends GSAPropertyDescriptor implements EnumeratedPropertyDescriptor {

  /** The options, in the order of the definition file. */
  protected List<EnumeratedOption> mOptions = new ArrayList<EnumeratedOption>();

  /** Creates an enumerated property descriptor. */
  public EnumPropertyDescriptor() {
    super();
    setPropertyType(String.class);
    setDataTypes(new int[] { ENUMERATED });
  }

  /** Returns the options. */
  public EnumeratedOption[] getEnumeratedOptions() {
    synchronized (mOptions) {
      for (EnumeratedOption option : mOptions)
        option.mDescriptor = this;
      return mOptions.toArray(new EnumeratedOption[mOptions.size()]);
    }
  }

  /**
   * Adds an option with the given value and code; the resource is the key of its localized
   * value, or null.
   */
  public void addEnumeratedOption(String pValue, int pCode, Object pResource) {
    EnumeratedOption option = new EnumeratedOption(pValue, pCode,
                                                   pResource == null ? null : pResource.toString());
    option.mDescriptor = this;
    synchronized (mOptions) {
      mOptions.add(option);
    }
  }

  /** Removes an option. */
  public void removeEnumeratedOption(EnumeratedOption pOption) {
    synchronized (mOptions) {
      mOptions.remove(pOption);
    }
  }

  /** Returns true if the property value is the option's code rather than its value. */
  public boolean getUseCodeForValue() {
    Object v = getValue("useCodeForValue");
    return v != null && Boolean.valueOf(v.toString().trim()).booleanValue();
  }

  /** Returns the option with the given code, or null. */
  EnumeratedOption findByCode(Object pCode) {
    if (pCode == null)
      return null;
    String code = pCode.toString().trim();
    for (EnumeratedOption option : getEnumeratedOptions()) {
      if (String.valueOf(option.getCode()).equals(code))
        return option;
    }
    return null;
  }

  /** Returns the option with the given value, or null. */
  EnumeratedOption findByValue(Object pValue) {
    if (pValue == null)
      return null;
    String value = pValue.toString();
    for (EnumeratedOption option : getEnumeratedOptions()) {
      if (option.getValue().equals(value))
        return option;
    }
    for (EnumeratedOption option : getEnumeratedOptions()) {
      if (option.getValue().equalsIgnoreCase(value.trim()))
        return option;
    }
    return null;
  }

  /** Returns the value of the option with the given code, or null. */
  public Object convertCodeToValue(Integer pCode) {
    EnumeratedOption option = findByCode(pCode);
    return (option == null) ? null : option.getValue();
  }

  /** Returns the code of the option with the given value (or code), or null. */
  public Object convertValueToCode(Object pValue) {
    if (pValue instanceof Number)
      return Integer.valueOf(((Number) pValue).intValue());
    EnumeratedOption option = findByValue(pValue);
    if (option == null)
      option = findByCode(pValue);
    return (option == null) ? null : Integer.valueOf(option.getCode());
  }

  /** Converts the code read from the database to the property value. */
  @Override
  public Object rawToReal(Object pValue) {
    return (pValue == null) ? null : toReal(findByCode(pValue));
  }

  /** Returns the property value of the option (its code or its value), or null without one. */
  Object toReal(EnumeratedOption pOption) {
    if (pOption == null)
      return null;
    return getUseCodeForValue() ? Integer.valueOf(pOption.getCode()) : pOption.getValue();
  }

  /** Converts the property value (an option value or code) to the code stored. */
  @Override
  public Object realToRaw(Object pValue) {
    if (pValue == null || pValue == GSAItem.NULL_OBJECT)
      return null;
    return convertValueToCode(pValue);
  }

  /** Returns a copy with its own list of options (a sub-type may add options). */
  @Override
  public Object clone() throws CloneNotSupportedException {
    EnumPropertyDescriptor copy = (EnumPropertyDescriptor) super.clone();
    copy.mOptions = new ArrayList<EnumeratedOption>();
    for (EnumeratedOption option : getEnumeratedOptions())
      copy.addEnumeratedOption(option.getValue(), option.getCode(), option.getResource());
    return copy;
  }

  /** An enumerated property is enumerated. */
  public boolean isEnumerated() {
    return true;
  }

  /** Returns the values of the options. */
  public String[] getEnumeratedValues() {
    EnumeratedOption[] options = getEnumeratedOptions();
    String[] values = new String[options.length];
    for (int i = 0; i < options.length; i++)
      values[i] = options[i].getValue();
    return values;
  }

  /** Returns the values of the options as shown to users. */
  public String[] getLocalizedEnumeratedValues() {
    return getEnumeratedValues();
  }

  /** Returns the codes of the options. */
  public Integer[] getEnumeratedCodes() {
    EnumeratedOption[] options = getEnumeratedOptions();
    Integer[] codes = new Integer[options.length];
    for (int i = 0; i < options.length; i++)
      codes[i] = Integer.valueOf(options[i].getCode());
    return codes;
  }

  /**
   * One option of an enumerated property: the string value shown to users and
   * the code stored in the database.
   */
  public static class EnumeratedOption implements Serializable {
    /** The option's value. */
    protected String mValue;
    /** The option's code. */
    protected int mCode;
    /** The option's resource key, or null. */
    protected String mResource;
    /** The property the option belongs to. */
    transient EnumPropertyDescriptor mDescriptor;

    /** Creates an option. */
    public EnumeratedOption(String pValue, int pCode, String pResource) {
      mValue = pValue;
      mCode = pCode;
      mResource = pResource;
    }

    /** Returns the option's value. */
    public String getValue() {
      return mValue;
    }

    /** Returns the option's code. */
    public int getCode() {
      return mCode;
    }

    /**
     * Returns the value that is set on an item for this option: its code when its property
     * uses codes for values, else its value.
     */
    public Object getSettableValue() {
      if (mDescriptor != null && mDescriptor.getUseCodeForValue())
        return Integer.valueOf(mCode);
      return mValue;
    }

    /** Returns the option's resource key. */
    public String getResource() {
      return mResource;
    }
  }
}
