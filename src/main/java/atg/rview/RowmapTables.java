package atg.rview;

import java.util.Vector;

/**
 * 
 * This class represents the Tables section of a definition file.
 * It keeps a Vector of
 * <code>RowmapTableEntries</code> and works like a Vector.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview packages which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */
class RowmapTables {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/RowmapTables.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  // tables
  
  Vector mTables;
  
  /**
   *
   * This property returns how many rowmap tables we have.
   **/
  
  public int getTableCount() {
    // Tables keep insertion order. Valid indexes for getTable run from 0 to getTableCount() - 1,
    // and Vector throws ArrayIndexOutOfBoundsException outside that range.
    return mTables.size();
  }
  
  /**
   *
   * Returns the rowmap table at the given index in this RowmapTables.
   * @param pIndex the index of the table to find
   * @return the rowmap table with the index pIndex
   **/
  
  public RowmapTableEntry getTable(int pIndex) {
    return (RowmapTableEntry) mTables.elementAt(pIndex);
  }
  
  /**
   *
   * This method adds a RowmapTableEntry to this set of tables.
   * @param pTableEntry the RowmapTableEntry to add
   **/
  
  public void addTable(RowmapTableEntry pTableEntry) {
    // Any entry is appended as given, including null or one already present; nothing checks table
    // names.
    mTables.addElement(pTableEntry);
  }

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a zero-sized Rowmap set.
   **/
  
  public RowmapTables() {
    mTables = new Vector();
  }
}
