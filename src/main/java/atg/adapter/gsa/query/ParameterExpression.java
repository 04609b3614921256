package atg.adapter.gsa.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * An atom standing for a query parameter (?0, ?1 ...) bound when the query runs. The
 * parameters of a query are taken in order: each parameter expression reads the value at
 * the query's parameter counter (SQLQuery.getParameterValue) and moves the counter on.
 */
public class ParameterExpression extends Atom {

  /** The parameter index, for the text form. */
  protected int mIndex;

  /** Creates the parameter expression with the given index. */
  public ParameterExpression(Builder pBuilder, int pIndex) {
    mBuilder = pBuilder;
    mIndex = pIndex;
  }

  /** Returns the parameter index. */
  public int getIndex() {
    return mIndex;
  }

  /** Returns the values of the current parameter, as a list. */
  static List valuesOf(Object pValue) {
    if (pValue instanceof Collection)
      return new ArrayList((Collection) pValue);
    if (pValue instanceof Object[])
      return Arrays.asList((Object[]) pValue);
    List l = new ArrayList(1);
    l.add(pValue);
    return l;
  }

  /** Returns the number of values of the current parameter of the query (a list for IN). */
  public int getParameterListSize(SQLQuery pQuery) {
    return valuesOf(pQuery.getParameterValue()).size();
  }

  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase != 2)
      return;
    Object value = pQuery.getParameterValue();
    if (value instanceof Collection || value instanceof Object[]) {
      List values = valuesOf(value);
      generateValues(pQuery, pPropertyDescriptor, values);
    }
    else
      addValue(pQuery, value, pPropertyDescriptor, -1);
    pQuery.incrementParameterCounter();
  }

  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor, int pIndex) {
    if (pPhase != 2)
      return;
    addValue(pQuery, pQuery.getParameterValue(), pPropertyDescriptor, pIndex);
    pQuery.incrementParameterCounter();
  }

  /**
   * Writes a slice of the values of the current (list) parameter as an IN list; the caller
   * moves the parameter counter on once all slices are written.
   */
  public void generateRange(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor,
                            int pStart, int pCount, boolean pIncrement) {
    if (pPhase != 2)
      return;
    List values = valuesOf(pQuery.getParameterValue());
    int end = Math.min(values.size(), pStart + pCount);
    generateValues(pQuery, pPropertyDescriptor, values.subList(Math.min(pStart, end), end));
    if (pIncrement)
      pQuery.incrementParameterCounter();
  }

  void generateValues(SQLQuery pQuery, GSAPropertyDescriptor pPropertyDescriptor, List pValues) {
    pQuery.append('(');
    for (int i = 0; i < pValues.size(); i++) {
      if (i > 0)
        pQuery.append(',');
      addValue(pQuery, pValues.get(i), pPropertyDescriptor, -1);
    }
    pQuery.append(')');
  }

  void addValue(SQLQuery pQuery, Object pValue, GSAPropertyDescriptor pPropertyDescriptor, int pIndex) {
    if (pValue == null)
      pQuery.append("NULL");
    else if (pPropertyDescriptor != null)
      pQuery.addParameter(pIndex < 0 ? new SQLParameter(pPropertyDescriptor, pValue)
                                     : new SQLParameter(pPropertyDescriptor, pValue, pIndex));
    else
      pQuery.addParameter(pValue);
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    Object[] values = (pContext == null) ? null : pContext.getParameterValues();
    if (values != null && mIndex < values.length)
      return getBuilder(pContext).createConstantQueryExpression(values[mIndex]);
    return new ParameterExpression((Builder) getBuilder(pContext), mIndex);
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof ParameterExpression && ((ParameterExpression) pOther).mIndex == mIndex;
  }

  @Override
  public int hashCode() {
    return mIndex;
  }

  @Override
  public String computeStringValue() {
    return "?" + mIndex;
  }
}
