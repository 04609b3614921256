package atg.service.configuration.db;

/**
 * How a stored property setting applies its value: the operator ("=", "+=" or "-=", as in a
 * .properties file) and the value.
 */
public class OperatorAndValue {

  private final String mOperator;
  private final String mValue;

  /**
   * @param pOperator "=", "+=" or "-="
   * @param pValue the value
   */
  public OperatorAndValue(String pOperator, String pValue) {
    mOperator = pOperator;
    mValue = pValue;
  }

  /** @return "=", "+=" or "-=" */
  public String getOperator() { return mOperator; }

  /** @return the value */
  public String getValue() { return mValue; }

  @Override
  public String toString() { return mOperator + mValue; }
}
