package atg.adapter.gsa.query;

/**
 * The logical operator of a {@link CompoundQuery}: AND, OR or NOT, one
 * instance each, compared by identity.
 */
public class Logical {

  private static final Logical sAnd = new Logical("AND");
  private static final Logical sOr = new Logical("OR");
  private static final Logical sNot = new Logical("NOT");

  /** The SQL text. */
  private final String mSQL;

  private Logical(String pSQL) {
    mSQL = pSQL;
  }

  /** Returns the AND operator. */
  public static Logical AND() {
    return sAnd;
  }

  /** Returns the OR operator. */
  public static Logical OR() {
    return sOr;
  }

  /** Returns the NOT operator. */
  public static Logical NOT() {
    return sNot;
  }

  @Override
  public String toString() {
    return mSQL;
  }
}
