/*
 * Wraps one constant as a scalar query expression and writes it into SQL only in phase 2, through
 * the inherited addValue with the reversed flag. The stored value also drives rebuild, equality,
 * hashing and the string form.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.dp.TranslationContext;

/*-- Value Expression ------*/

/**
 *  This class implements a Value as an expression component.
 *  This is an expression of constant type.
 *
 */
public class Value
  extends Constant {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/query/Value.java#3 $$Change: 1174377 $";

  Object mValue;
  public Object getValue() {
    return mValue;
  }

  int mHashCode = 0;
  String mStringValue = null;
  
  /**
   *  (constructor)
   *
   */
  public Value(Builder pBuilder, Object pValue)
  {
    super();
    mBuilder = pBuilder;
    // A repository item is reduced to its repository id, so SQL output, comparison and hashing all
    // use only that id.
    if (pValue instanceof RepositoryItem) {
      mValue = ((RepositoryItem)pValue).getRepositoryId();
    }
    else {
      mValue=pValue;
    }
    // Marks the expression as a single value, where ValueList sets mVector instead.
    mScalar = true;
  }
  
  /**
   *  Generate code into the query being built.
   *  Phases:
   *    1  Pre column
   *    2  Within column
   *    3  Post column
   *
   */
  public void generate(SQLQuery pSQLQuery, int pPhase,
                       GSAPropertyDescriptor pPropertyDescriptor)
  {
    // Phases 1 and 3 emit nothing for a constant.
    if (pPhase == 2) {
      addValue(pSQLQuery, mValue, pPropertyDescriptor, mReversed);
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
    if (pPhase == 2) {
      // The sub-value index is passed through, so one indexed part of the value is written for
      // SUBVALUES-OF.
      addValue(pSQLQuery, mValue, pSubValueIndex, pPropertyDescriptor,
               mReversed);
    }
  }
  
  /**
   *  Rebuild, using the given builder.
   *
   */
  public QueryExpression rebuild(TranslationContext pTransInfo) throws RepositoryException
  {
    return getBuilder(pTransInfo).createConstantQueryExpression(mValue);
  }

  public int computeHashCode() {
    // Zero means "not yet computed", so a null value, or one whose hash is 0, is recomputed on
    // every call, with the same result.
    if (mHashCode == 0) {
      mHashCode = (mValue == null) ? 0 : mValue.hashCode();
    }
    return mHashCode;

  }

  public boolean equals(Object pOther) {
    if (pOther == this) {
      return true;
    }
    if (pOther !=null &&
        pOther instanceof Value) {
      Value other = (Value)pOther;
      Object v1 = mValue;
      Object v2 = other.getValue();
      // A Value holding null equals only another Value holding null.
      return v1 == null ? v2 == null : v1.equals(v2);
    }
    
    return false;
  }

  public int hashCode() {
    return computeHashCode();
  }

  public String computeStringValue()
  {
    // Numbers are written bare and everything else is quoted: 42 gives 42, abc gives "abc", and
    // null gives "null" in quotes.
    if (mValue instanceof Number)
      return String.valueOf(mValue);
    else
      return '"' + String.valueOf(mValue) + '"';
  }
  
}
