package atg.repository;

/**
 * A property descriptor whose values are one of a list of enumerated values, optionally stored
 * as integer codes.
 */
public interface EnumeratedPropertyDescriptor
{
  /** Returns true if the property is enumerated. */
  public boolean isEnumerated();

  /** Returns the enumerated values. */
  public String[] getEnumeratedValues();

  /** Returns the enumerated values in the current user's language. */
  public String[] getLocalizedEnumeratedValues();

  /** Returns true if the code, not the value, is the property's value. */
  public boolean getUseCodeForValue();

  /** Returns the codes of the enumerated values, in the same order. */
  public Integer[] getEnumeratedCodes();
}
