package atg.adapter.gsa;

/**
 * A {@link GSAId} of two values: the id of an item whose primary table has
 * two id columns.
 */
public class DoubleValueGSAId extends MultiValueGSAId {

  /**
   * Creates an id of the two given values.
   */
  public DoubleValueGSAId(Object[] pValues, char pIdSeparator) {
    super(pValues, pIdSeparator);
    if (pValues == null || pValues.length != 2)
      throw new IllegalArgumentException("DoubleValueGSAId can only be used to represent a two-value array");
  }

  @Override
  public int getValueCount() {
    return 2;
  }
}
