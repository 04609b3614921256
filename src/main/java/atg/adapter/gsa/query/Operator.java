package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryBuilder;

/**
 * The comparison operator of a {@link ComparisonQuery}: its SQL text and the
 * QueryBuilder operation code it stands for. The instances are constants and
 * are compared by identity.
 */
public class Operator {

  /** Equals. */
  public static final Operator EQ = new Operator("=", QueryBuilder.EQUALS);
  /** Not equals. */
  public static final Operator NE = new Operator("<>", QueryBuilder.NOT_EQUALS);
  /** Less than. */
  public static final Operator LT = new Operator("<", QueryBuilder.LESS_THAN);
  /** Greater than. */
  public static final Operator GT = new Operator(">", QueryBuilder.GREATER_THAN);
  /** Less than or equals. */
  public static final Operator LE = new Operator("<=", QueryBuilder.LESS_THAN_OR_EQUALS);
  /** Greater than or equals. */
  public static final Operator GE = new Operator(">=", QueryBuilder.GREATER_THAN_OR_EQUALS);
  /** IS NULL (the right side is null). */
  public static final Operator IS = new Operator("IS", -1);
  /** IS NOT NULL. */
  public static final Operator ISNOT = new Operator("IS NOT", -1);
  /** IN (a value list, or the values of a multi-valued property). */
  public static final Operator IN = new Operator("IN", -1);
  /** NOT IN. */
  public static final Operator NOTIN = new Operator("NOT IN", -1);

  /** The code of LIKE in Builder.createComparisonQuery (no QueryBuilder operation has it). */
  static final int LIKE_CODE = 100;
  /** The code of NOT LIKE in Builder.createComparisonQuery. */
  static final int NOTLIKE_CODE = 101;
  /** LIKE, of a pattern match (the pattern holds the % wildcards). */
  public static final Operator LIKE = new Operator("LIKE", LIKE_CODE);
  /** NOT LIKE. */
  public static final Operator NOTLIKE = new Operator("NOT LIKE", NOTLIKE_CODE);

  /** The SQL text. */
  private final String mSQL;

  /** The QueryBuilder operation code, or -1. */
  private final int mConstant;

  private Operator(String pSQL, int pConstant) {
    mSQL = pSQL;
    mConstant = pConstant;
  }

  /** Returns the QueryBuilder operation code (QueryBuilder.EQUALS ...), or -1. */
  public int getConstant() {
    return mConstant;
  }

  /** Returns the SQL text. */
  public String getSQL() {
    return mSQL;
  }

  /** Returns the operator that matches exactly where this one does not. */
  public Operator negate() {
    if (this == EQ) return NE;
    if (this == NE) return EQ;
    if (this == LT) return GE;
    if (this == GE) return LT;
    if (this == GT) return LE;
    if (this == LE) return GT;
    if (this == IS) return ISNOT;
    if (this == ISNOT) return IS;
    if (this == IN) return NOTIN;
    if (this == LIKE) return NOTLIKE;
    if (this == NOTLIKE) return LIKE;
    return IN;
  }

  /**
   * Writes the operator's SQL text into the query in the given phase.
   */
  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase == 2)
      pQuery.append(mSQL);
  }

  @Override
  public String toString() {
    return mSQL;
  }
}
