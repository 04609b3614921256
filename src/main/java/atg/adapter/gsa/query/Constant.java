package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLQuery;
import atg.repository.CompositeKey;
import atg.repository.RepositoryItem;

/**
 * An atom holding constant values ({@link Value}, {@link ValueList}); it adds
 * them to the SQL query as parameters, converted by the property descriptor.
 */
public abstract class Constant extends Atom {

  /** True if the constant stands left of the operator (the comparison was reversed). */
  protected boolean mReversed;

  /** Sets whether the constant stands left of the operator. */
  public void setReversed(boolean pReversed) {
    mReversed = pReversed;
  }

  /** Returns whether the constant stands left of the operator. */
  public boolean isReversed() {
    return mReversed;
  }

  /**
   * Adds one value to the query as a parameter, converted to its database form
   * by the property descriptor. A null value is written as NULL (for IS / IS NOT).
   */
  protected void addValue(SQLQuery pQuery, Object pValue, GSAPropertyDescriptor pPropertyDescriptor,
                          boolean pReversed) {
    if (pValue == null) {
      pQuery.append("NULL");
      return;
    }
    if (pPropertyDescriptor != null)
      pQuery.addParameter(new SQLParameter(pPropertyDescriptor, pValue));
    else if (pValue instanceof RepositoryItem)
      pQuery.addParameter(((RepositoryItem) pValue).getRepositoryId());
    else
      pQuery.addParameter(pValue);
  }

  /**
   * Adds the column at the given index of a multi-column value to the query as a parameter.
   */
  protected void addValue(SQLQuery pQuery, Object pValue, int pIndex,
                          GSAPropertyDescriptor pPropertyDescriptor, boolean pReversed) {
    if (pValue == null) {
      pQuery.append("NULL");
      return;
    }
    if (pPropertyDescriptor != null) {
      pQuery.addParameter(new SQLParameter(pPropertyDescriptor, pValue, pIndex));
      return;
    }
    Object value = pValue;
    if (value instanceof CompositeKey)
      value = ((CompositeKey) value).getValues()[pIndex];
    else if (value instanceof Object[])
      value = ((Object[]) value)[pIndex];
    pQuery.addParameter(value);
  }
}
