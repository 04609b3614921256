package atg.rview;

/**
 * A rowmap: the named mapping of a relational view's rows onto the tables of its Tables section.
 */
public class RowmapImpl {

  String mName;
  RowmapTables mTables;

  /**
   * @param pName the rowmap name
   * @param pTables the tables the rows are stored in
   */
  RowmapImpl(String pName, RowmapTables pTables) {
    mName = pName;
    mTables = pTables;
  }

  /** @return the rowmap name */
  public String getName() { return mName; }

  /** @return the tables the rows are stored in */
  RowmapTables getTables() { return mTables; }

  public String toString() {
    return "RowmapImpl[" + mName + "]";
  }
}
