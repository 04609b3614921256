/*
 * Wraps one literal value, which may be null or an array, and hands it unchanged to the builder as
 * a constant query expression. toString renders it, recursing into arrays.
 */
package atg.repository.rql;

import atg.core.util.StringUtils;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * A constant value.
 */
public class ConstantExpression extends RqlExpression {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/ConstantExpression.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  Object mValue;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public Object getValue () { return mValue; }

  public ConstantExpression (Object pValue)
  {
    mValue = pValue;
  }

  //---------------------------------------------------------------------
  // method definitions
  //---------------------------------------------------------------------

  /**
   * Creates a constant query expression for this value.
   */
  public QueryExpression createQueryExpression 
    (QueryBuilder pBuilder, RepositoryView pView, Object[] pParams) 
       throws RepositoryException
  {
    return pBuilder.createConstantQueryExpression (mValue);
  }


  /**
   * Return a textual representation of this expression.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    appendValueStr (mValue, buf);

    return buf.toString ();
  }


  /**
   * Object arrays print in braces, with elements joined by ", " and rendered by this same method,
   * so nested arrays nest their braces and an array holding 1 and null reads "{1, null}". Strings
   * go through StringUtils.encodeToJavaString. All other values, null included, use
   * StringBuffer.append(Object), which writes null as "null".
   */
  void appendValueStr (Object pValue, StringBuffer pBuffer)
  {
    if (pValue instanceof Object[]) {
      pBuffer.append ('{');

      Object[] vals = (Object[]) pValue;

      for (int i = 0; i < vals.length; ++i) {
	if (i > 0) pBuffer.append (", ");
	appendValueStr (vals[i], pBuffer);
      }

      pBuffer.append ('}');

    } else if (pValue instanceof String) {
      pBuffer.append (StringUtils.encodeToJavaString ((String) pValue));

    } else {
      pBuffer.append (pValue);
    }
  }


  //---------------------------------------------------------------------
}
