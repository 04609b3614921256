/*
 * Holds a collection of constants as a vector query expression and writes it in phase 2 as a
 * parenthesised, comma-separated list. Each element goes through addValue with the same property
 * descriptor and reversed flag. Equality and hashing delegate to the collection, and rebuild hands
 * the collection back to the builder's constant factory.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.Collection;
import java.util.Iterator;

/**
 *   This class implements a list of values represented as a list of
 *   Value objects.<p>
 *
 *   List
 *
 */
public class ValueList
  extends Constant
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/query/ValueList.java#3 $$Change: 1174377 $";
  
  Collection mValues;
  public Collection getValues() {
    return mValues;
  }
  
  /**
   *  (constructor)
   */
  ValueList(Builder pBuilder, Collection pValues)
  {
    mBuilder = pBuilder;
    mValues = pValues;
    // Marks this as a list-valued expression rather than a scalar one.
    mVector = true;
  }
  
  /**
   *  Generate code into the query being built.
   *  Phases:
   *    2  Within column
   *
   */
  public void generate(SQLQuery pSQLQuery,
                       int pPhase,
                       GSAPropertyDescriptor pPropertyDescriptor)
  {
    if (pPhase == 2) {
      // The parentheses are written even for a null or empty collection, which gives "()".
      pSQLQuery.append('(');
      if (mValues != null && mValues.size() > 0) {
        Iterator iter = mValues.iterator();
        // The first element is written before the loop so that commas fall only between elements:
        // values a, b and c come out as (a,b,c).
        Object value = iter.next();
        addValue(pSQLQuery, value, pPropertyDescriptor, mReversed);
        while (iter.hasNext()) {
          pSQLQuery.append(',');
          value = iter.next();
          addValue(pSQLQuery, value, pPropertyDescriptor, mReversed);
        }
      }
      pSQLQuery.append(')');
    }
  }

  /**
   *  Generate code into the query being built, for SUBVALUES-OF.
   *
   */
  public void generate(SQLQuery pSQLQuery, int pPhase,
                       GSAPropertyDescriptor pPropertyDescriptor,
                       int pSubValueIndex)
  {
  }
  
  /**
   *  Rebuild, using the given builder.
   *
   */
  public QueryExpression rebuild(TranslationContext pTransInfo)
    throws RepositoryException
  {
    // The whole collection becomes one constant expression, not one expression per element.
    return getBuilder(pTransInfo).createConstantQueryExpression(mValues);
  }

  public int computeHashCode() {
    // A null collection hashes to 0, and equal collections give equal hashes, which matches equals
    // below.
    return (mValues == null) ? 0 : mValues.hashCode();
  }

  public boolean equals(Object pOther) {
    
    if (pOther == this) {
      return true;
    }
    if (pOther !=null &&
        pOther instanceof ValueList) {
      ValueList other = (ValueList)pOther;
      Object v = other.getValues();
      // Matching follows the collection classes' own equals, so for two lists the order of
      // elements counts.
      return mValues == null ? v == null : mValues.equals(v);
    }
    return false;
  }

  public int hashCode() {
    return computeHashCode();
  }


  public String computeStringValue()
  {
    StringBuffer sb = new StringBuffer();
    sb.append('{');
    // Wraps the collection's own toString in braces: a list of 1 and 2 gives {[1, 2]}.
    sb.append(String.valueOf(mValues));
    sb.append('}');
    return sb.toString();
  }
  
}
