package atg.adapter.gsa;

/**
 * A date or timestamp property. With the attribute useNowForDefault set to true, an item
 * without a value takes the time it is read or added.
 */
public class DatePropertyDescriptor extends GSAPropertyDescriptor {

  /** Returns true if the current time is the default value. */
  public boolean getUseNowForDefault() {
    Object v = getValue("useNowForDefault");
    return v != null && Boolean.valueOf(v.toString().trim()).booleanValue();
  }

  /** Returns the current time when useNowForDefault is set, else the default value. */
  @Override
  public Object getDefaultValue() {
    if (getUseNowForDefault()) {
      long now = System.currentTimeMillis();
      int[] types = getDataTypes();
      if (types != null && types.length > 0 && types[0] == TIMESTAMP)
        return new java.sql.Timestamp(now);
      return new java.util.Date(now);
    }
    return super.getDefaultValue();
  }
}
