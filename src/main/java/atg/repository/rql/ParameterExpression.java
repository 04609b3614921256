package atg.repository.rql;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.text.MessageFormat;

/**
 * An RQL parameter ?n, the nth value passed when the statement runs.
 */
public class ParameterExpression extends RqlExpression
{
  int mIndex;

  /** Creates the parameter with the given index. */
  public ParameterExpression(int pIndex) {
    mIndex = pIndex;
  }

  public int getIndex() { return mIndex; }

  /** Returns the parameter's value; throws if fewer parameters were given. */
  public Object getValue(Object[] pParams) throws RepositoryException {
    if (pParams == null || mIndex < 0 || mIndex >= pParams.length)
      throw new RepositoryException(MessageFormat.format
        (Constants.PARAM_OUT_OF_RANGE, new Object[] { Integer.valueOf(mIndex),
                                                      Integer.valueOf(pParams == null ? 0 : pParams.length) }));
    return pParams[mIndex];
  }

  public QueryExpression createQueryExpression(QueryBuilder pBuilder, RepositoryView pView,
                                               Object[] pParams)
    throws RepositoryException {
    return pBuilder.createConstantQueryExpression(getValue(pParams));
  }

  public String toString() {
    return "?" + mIndex;
  }
}
