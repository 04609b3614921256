package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;

/**
 * An Atom is a query element that can legally occur to either side of
 * the comparison operator in a <code>ComparisonQuery</code>, i.e.,
 * it represents either a <code>PropertyExpression</code>, a
 * <code>Constant</code>, a <code>ParameterExpression</code>, or a
 * <code>ValueList</code>. An Atom concatenates an optional prefix to
 * its generated representation, and an optional suffix.
 *
 * @see ComparisonQuery
 */
public abstract class Atom extends Element
{
  /**
   * The class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/query/Atom.java#3 $$Change: 1174377 $";

  /**
   * Set the prefix of this atom.
   */
  String mPrefix = "";

  /**
   * Defaults to the empty string, so an atom that is never given a prefix adds nothing before its
   * own text.
   */
  public void setPrefix (String pPrefix) {
    mPrefix = pPrefix;
  }

  /**
   * Get the prefix of this atom.
   */
  public String getPrefix () {
    return (mPrefix);
  }

  /**
   * Set the suffix of this atom.
   */
  String mSuffix = "";

  /**
   * Defaults to the empty string, so an atom that is never given a suffix adds nothing after its
   * own text.
   */
  public void setSuffix (String pSuffix) {
    mSuffix = pSuffix;
  }

  /**
   * Get the suffix of this atom.
   */
  public String getSuffix () {
    return (mSuffix);
  }

  /**
   * The scalar property flag is true iff the property referenced by
   * this atom is a scalar property.
   */
  boolean mScalar = false;

  /**
   * Nothing here sets this flag; only code in this package can change it from false.
   */
  public boolean isScalar () {
    return (mScalar);
  }

  /**
   * Vector flag - set true if this query should be cast to a Vector
   */
  boolean mVector = false;

  public void setVector (boolean pVector) {
    mVector = pVector;
  }

  /**
   * getVector and isVector read the same flag and always agree.
   */
  public boolean getVector () {
    return (mVector);
  }

  public boolean isVector () {
    return (mVector);
  }

  /**
   * Generate this atom into the given query.
   *
   * @param pQuery the SQL query under construction.
   * @param pPhase the generation phase.
   * @param pPropertyDescriptor the property descriptor that applies to this node,
   * which may be null if not determined yet.
   */
  public abstract void generate (SQLQuery pQuery, int pPhase,
  								GSAPropertyDescriptor pPropertyDescriptor);
  
  /**
   * Generate the column at the given index of a multi-column property
   * into the given query.
   */
  public abstract void generate (SQLQuery pQuery, int pPhase, 
			GSAPropertyDescriptor pPropertyDescriptor,
			int pIndex);
}
