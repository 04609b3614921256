package atg.adapter.gsa;

/**
 * An enumerated property whose database codes are strings: the column holds the option's
 * value.
 */
public class StringEnumPropertyDescriptor extends EnumPropertyDescriptor {

  /** Creates a string enumerated property descriptor. */
  public StringEnumPropertyDescriptor() {
    super();
    setDataTypes(new int[] { STRING });
  }

  /** Converts the value read from the database (the option's value) to the property value. */
  @Override
  public Object rawToReal(Object pValue) {
    return (pValue == null) ? null : toReal(findByValue(pValue));
  }

  /** Converts the property value (an option value or code) to the option's value. */
  @Override
  public Object realToRaw(Object pValue) {
    if (pValue == null || pValue == GSAItem.NULL_OBJECT)
      return null;
    EnumeratedOption option = (pValue instanceof Number) ? findByCode(pValue) : findByValue(pValue);
    return (option == null) ? null : option.getValue();
  }
}
