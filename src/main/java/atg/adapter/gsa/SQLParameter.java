package atg.adapter.gsa;

import atg.repository.CompositeKey;
import atg.repository.RepositoryItem;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A parameter of a {@link SQLStatement}: a property value, bound through its
 * property descriptor, which converts it to the column's database form (for a
 * multi-column property, the column at the given index).
 */
public class SQLParameter {

  /** The property descriptor, or null for a plain value. */
  protected GSAPropertyDescriptor mPropertyDescriptor;

  /** The value. */
  protected Object mValue;

  /** The column index of a multi-column property, or -1. */
  protected int mIndex = -1;

  /** Creates a parameter of the given property value. */
  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue) {
    mPropertyDescriptor = pPropertyDescriptor;
    mValue = pValue;
  }

  /** Creates a parameter of the column at the given index of a property value. */
  public SQLParameter(GSAPropertyDescriptor pPropertyDescriptor, Object pValue, int pIndex) {
    this(pPropertyDescriptor, pValue);
    mIndex = pIndex;
  }

  /** Returns the property descriptor. */
  public GSAPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** Returns the value. */
  public Object getValue() {
    return mValue;
  }

  /** Returns the column index, or -1. */
  public int getIndex() {
    return mIndex;
  }

  /**
   * Binds the value at the given position (1-based) of the statement,
   * converted by the property descriptor to the column's database value.
   */
  public void setParameter(PreparedStatement pStatement, int pPosition) throws SQLException {
    if (mPropertyDescriptor == null) {
      pStatement.setObject(pPosition, mValue);
      return;
    }
    int column = mIndex < 0 ? 0 : mIndex;
    Object raw = columnValue(getRawValue(), column);
    int[] types = mPropertyDescriptor.getJDBCTypes();
    int type = (types != null && column < types.length) ? types[column] : Types.NULL;
    if (raw == null) {
      if (type != Types.NULL)
        pStatement.setNull(pPosition, type);
      else
        pStatement.setObject(pPosition, null);
      return;
    }
    if (raw instanceof java.util.Date && !(raw instanceof java.sql.Date)
        && !(raw instanceof java.sql.Time) && !(raw instanceof java.sql.Timestamp)) {
      long time = ((java.util.Date) raw).getTime();
      raw = type == Types.DATE ? (Object) new java.sql.Date(time) : (Object) new java.sql.Timestamp(time);
    }
    if (type != Types.NULL)
      pStatement.setObject(pPosition, raw, type);
    else
      pStatement.setObject(pPosition, raw);
  }

  /**
   * Returns the value in its database form: the property's real-to-raw conversion, or null.
   */
  Object getRawValue() {
    if (mValue == null || mValue == GSAItem.NULL_OBJECT)
      return null;
    return mPropertyDescriptor.realToRaw(mValue);
  }

  /**
   * Returns the value of one column of a raw value: a part of an id (an item's id, a
   * composite key, an array of column values), or the value itself.
   */
  static Object columnValue(Object pRaw, int pColumn) {
    Object raw = pRaw;
    if (raw instanceof GSAItem)
      raw = ((GSAItem) raw).getRawRepositoryId();
    else if (raw instanceof RepositoryItem)
      raw = ((RepositoryItem) raw).getRepositoryId();
    if (raw instanceof CompositeKey) {
      Object[] values = ((CompositeKey) raw).getValues();
      return pColumn < values.length ? values[pColumn] : null;
    }
    if (raw instanceof Object[]) {
      Object[] values = (Object[]) raw;
      return pColumn < values.length ? values[pColumn] : null;
    }
    return raw;
  }
}
