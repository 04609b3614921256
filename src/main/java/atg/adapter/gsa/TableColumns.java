package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * <p>This class is responsible for handling the column information for the repository item
 * descriptor tables.  It is also responsible for generating the column information for the table.</p>
 *
 */

public class TableColumns {

  /**
   * The version string is a constant identifier only; no logic in this file reads it.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/TableColumns.java#4 $$Change: 1179550 $";  

  // ---------------------------------------------------------------------

  /**
   *  <P>This <I>member variable</I> stores the database syntax information.</P>
   *
   *  @see DatabaseTableInfo
   */

  private DatabaseTableInfo mDatabaseTableInfo = null;

  // ---------------------------------------------------------------------

  /** The head of the list of column definitions */

  private ColumnDefinitionNode mHead;

  // ---------------------------------------------------------------------

  /** The tail of the list of column definitions */

  private ColumnDefinitionNode mTail;

  // ---------------------------------------------------------------------

  /** This is the name of the multi column. */

  private String mMultiColumnName = null;

  // ---------------------------------------------------------------------

  /** This represents the column names that have already been defined. */

  private java.util.HashSet mPropertiesToSkip;

  // ---------------------------------------------------------------------

  /** The repository holding the item descriptor. Is versioned or not matters with generating SQL CREATE. */
  private GSARepository mParentRepository;

  // ---------------------------------------------------------------------

  /**
   * Contains the name of the table.
   */

  private String mName;

  // ---------------------------------------------------------------------

  /** The number of columns in this table. */

  private int mNumColumns = 0;

  // ---------------------------------------------------------------------

  /** The Primary Key fields for this table. */

  private java.util.List mPrimaryKeys;

  // ---------------------------------------------------------------------

  /** The Foreign Key fields for this table. */

  private java.util.List mForeignKeys;

  // ---------------------------------------------------------------------

  /** Indicates whether this table is an auxiliary table rather than the Primary table for the ItemDescriptor. */

  private boolean mTableIsAuxiliary;

  // ---------------------------------------------------------------------

  /** Indicates whether or not the table is versioned. */

  public boolean mVersioned = false;

  // ---------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param pTable The table that this object was created for.
   * @param pDatabaseTableInfo The database table info.
   */

  public TableColumns(Table pTable, DatabaseTableInfo pDatabaseTableInfo) {

    // Get the Primary Table of the item descriptor.

    mTableIsAuxiliary = !pTable.isPrimaryTable();

    // An auxiliary table takes its id data types and references from its item descriptor's primary
    // table. A primary table serves as its own.
    Table primaryTable = mTableIsAuxiliary ?
        pTable.getItemDescriptor().getPrimaryTable() :
        pTable;

    // Get the name of the table for which this object was created.

    mName = pTable.mName;

    // Determine if the table is versioned

    mVersioned = pTable.isVersioned();

    // Create a HashSet of all of the column names.

    mPropertiesToSkip = new HashSet(pTable.getPropertyDescriptors().length);

    // Get a reference the repository this item descriptor
    // is a part of so we can ask questions later.

    mParentRepository = (GSARepository) pTable.getItemDescriptor().getRepository();

    // Get the database table information.

    mDatabaseTableInfo = pDatabaseTableInfo;

    // Must run last among these steps, since createIdColumns and add read mTableIsAuxiliary,
    // mVersioned, mParentRepository, mDatabaseTableInfo and mPropertiesToSkip. Running it here
    // also puts the id columns at the head of the list, which getIDColumn and setIdPropertyType
    // rely on.
    createIdColumns(pTable, primaryTable);

    mMultiColumnName = pTable.getMultiColumnName();

  } // end of TableColumns()

// ---------------------------------------------------------------------

  /**
   * This method is responsible for creating the create table SQL code for the table that
   * this TableColumn object was created for.
   *
   * @return String that contains the SQL to create the given table.
   */

  final int mNameColumnSizeInCharacters = 24;
  final int mCharactersInATab = 8;
  final int mGuessColumnLength = 80;

  String generateSQL()  {
    // Initial capacity guesses about 80 characters per column. With no columns it starts at zero
    // and the buffer simply grows.
    StringBuffer buffer = new StringBuffer(mGuessColumnLength * mNumColumns);
    DatabaseTableInfo dti = getDatabaseTableInfo();

    buffer.append("CREATE TABLE ");
    buffer.append(mName);
    buffer.append(" (");

    // Process each column and write out the SQL to create the table.

    ColumnDefinitionNode columnDefinition = mHead;
    // When head and tail are the same node, that node's mNext was set to itself by add, so the
    // flag ends the loop after one pass.
    for(boolean proceed = true; columnDefinition != null && proceed; columnDefinition = columnDefinition.mNext) {
      if(mHead == mTail) {
        proceed = false;
      }

      if(columnDefinition != mHead)
        buffer.append(',');

      buffer.append("\n\t");

      // Name and table

      buffer.append(columnDefinition.mColumnName);
      buffer.append(" ");

      // Pads the name to a 24-character field with 8-wide tabs, counting the space just added. For
      // "ID", i runs 3, 11, 19, giving three tabs. A name of 23 or more characters gets none.
      for(int i = columnDefinition.mColumnName.length() + 1; i < mNameColumnSizeInCharacters; i += mCharactersInATab) {
        buffer.append("\t");
      }
      buffer.append(columnDefinition.mDataTypeString);

      // Primary key columns are always NOT NULL, even when not marked required. mPrimaryKeys
      // exists only after addPrimaryKey has run, so this expects at least one id column.
      if(columnDefinition.mIsRequired || mPrimaryKeys.contains(columnDefinition.mColumnName)) {
        buffer.append("\tNOT NULL");
      }
      else {
        buffer.append(dti.getCanBeNullSyntax());
      }

      if(columnDefinition.mIsUnique) {
        buffer.append(" UNIQUE");
      }

      // Versioned tables get no inline REFERENCES clause, and no FOREIGN KEY clauses further down.
      if(columnDefinition.mReferenced != null && !mVersioned) {
        buffer.append(" REFERENCES ");
        buffer.append(columnDefinition.mReferenced);
      }
    }

    // Remap the buffer for creating any "CHECK" columns.

    columnDefinition = mHead;
    // Second pass, so that all CHECK constraints follow the column list. The same single-node
    // guard as above applies.
    for(boolean proceed = true; columnDefinition != null && proceed; columnDefinition = columnDefinition.mNext) {
      if(mHead == mTail) {
        proceed = false;
      }

      // Boolean columns are limited to 0 and 1, e.g. "CHECK (flag IN (0, 1))".
      if(columnDefinition.mIsBoolean) {
        buffer.append(",\n\tCHECK (");
        buffer.append(columnDefinition.mColumnName);
        buffer.append(" IN (0, 1))");
      }
    }

    // Write out the primary key constraint.

    buffer.append(",\n\tPRIMARY KEY(");

    // Key columns appear in the order addPrimaryKey first saw them.
    for(Iterator iter = mPrimaryKeys.iterator(); iter.hasNext();) {
      buffer.append((String) iter.next());
      if(iter.hasNext())
        buffer.append(", ");
    }

    // Use the custom multi column name if applicable.

    if((mMultiColumnName != null) && (!isPrimaryKey(mMultiColumnName))){
      buffer.append(", ");
      buffer.append(mMultiColumnName);
    }
    buffer.append(")");

    // Write out references to foreign keys.

    if(mForeignKeys != null && !mVersioned) {
      for(Iterator iter = mForeignKeys.iterator(); iter.hasNext();) {
        buffer.append(",\n\t");
        buffer.append((String) iter.next());
      }
    }

    // Finish the table create code.

    buffer.append("\n)");
    buffer.append(dti.getSeparator());
    buffer.append("\n\n");

    // If the table is an auxiliary table, create an index on its id columns.

    if(mTableIsAuxiliary) {
      // Index name is table, underscore, first column, then "x". For table "foo_aux" with head
      // column "id" this gives "foo_aux_idx".
      buffer.append("CREATE INDEX ");
      buffer.append(mName);
      buffer.append("_");
      buffer.append(mHead.mColumnName);
      buffer.append("x ON ");
      buffer.append(mName);
      buffer.append("(");

      for(Iterator iter = mPrimaryKeys.iterator(); iter.hasNext();) {
        buffer.append((String) iter.next());
        if(iter.hasNext())
          buffer.append(", ");
      }

      buffer.append(")");

      buffer.append(dti.getSeparator());

      buffer.append("\n\n");
    }

    return buffer.toString();
  } // end of generateSQL()

  /**
   * Returns the database table info.
   *
   * @return the database table info.
   */

  DatabaseTableInfo getDatabaseTableInfo() {
    return mDatabaseTableInfo;
  } // end of getDatabaseTableInfo()

  /**
   *  <P>Get the ID column information.</P>
   */

  ColumnDefinitionNode getIDColumn() {
    return mHead;
  }

// ---------------------------------------------------------------------

  /**
   * This protected method adds a column definition node to the list.
   *
   * @param pNewNode The new node to add.
   */

  void add(ColumnDefinitionNode pNewNode) {
    // Records the name so that contains() reports the column as already defined.
    mPropertiesToSkip.add(pNewNode.mColumnName);

    // First node: head and tail become the same node before the link below.
    if(mHead == null) {
      mHead = pNewNode;
      mTail = mHead;
    }

    mTail.mNext = pNewNode;
    mTail = pNewNode;

    mNumColumns++;
  } // end of add()

// ---------------------------------------------------------------------

  /**
   * Returns the string length for the given property descriptor.  If the descriptor has a
   * maxLength value, that value is used; otherwise the default length from the
   * DatabaseTableInfo is used.
   *
   * @return Returns the integer value best fitting the descriptor.
   */

  int stringLength(GSAPropertyDescriptor pPropertyDescriptor) {

    // Use the maxLength value of the property, given either as a String or an Integer.

    if(pPropertyDescriptor != null) {
      // maxLength may be a String or an Integer. A non-numeric String makes parseInt throw
      // NumberFormatException. Any other type falls back to the default length.
      Object maxLengthValue = pPropertyDescriptor.getValue("maxLength");
      if(maxLengthValue != null) {
        if(maxLengthValue instanceof String) {
          return Integer.parseInt((String) maxLengthValue);
        }
        else if(maxLengthValue instanceof Integer) {
          return ((Integer) maxLengthValue).intValue();
        }
      }
    }
    return getDefaultStringLength();
  } // end of stringLength()

// ---------------------------------------------------------------------

  /**
   * A Convenience method for getting the default String Length.
   *
   * @return the default String column length as specified in Database Table Info
   */

  int getDefaultStringLength() {
    return mDatabaseTableInfo.getDefaultStringLength();
  } // end of getDefaultStringLength()

// ---------------------------------------------------------------------

  boolean contains(String pColumnName) {
    return mPropertiesToSkip.contains(pColumnName);
  }

  /**
   * Add the given column name as a primary key.
   *
   * @param pPrimaryKey The primary key.
   */

  void addPrimaryKey(String pPrimaryKey) {
    // Created lazily, so the list stays null until the first key is added.
    if(mPrimaryKeys == null)
      mPrimaryKeys = new java.util.ArrayList(3);

    // Duplicates are ignored, so repeated calls keep the original key order.
    if(!mPrimaryKeys.contains(pPrimaryKey))
      mPrimaryKeys.add(pPrimaryKey);
  } // end of addPrimaryKey()

  /**
   * Add the given foreign key constraint.
   *
   * @param pForeignKey The foreign key.
   */

  void addForeignKey(String pForeignKey) {
    if(mForeignKeys == null)
      mForeignKeys = new java.util.ArrayList(3);

    // Identical constraint strings are stored once.
    if(!mForeignKeys.contains(pForeignKey))
      mForeignKeys.add(pForeignKey);
  } // end of addForeignKey()

  /**
   * Is this a primary key field?
   *
   * @return true if this is a primary key field, false otherwise.
   */

  boolean isPrimaryKey(String pColumnName) {
    if(mPrimaryKeys == null)
      return false;
    else
      return mPrimaryKeys.contains(pColumnName);
  } // isPrimaryKey()

  /**
   * This sets an id property type.
   *
   * @param pDataType are the column types that make up the id.
   */

  void setIdPropertyType(int[] pDataType) {
    // Walks from the head, so it assumes the id columns come first and that there are at least
    // pDataType.length nodes. Otherwise node becomes null.
    ColumnDefinitionNode node = mHead;

    for(int i = 0; i < pDataType.length; i++) {
      node.setDataType(pDataType[i]);
      node = node.mNext;
    }
  } // end of setIdPropertyType()

  /**
   * Create the id columns of this table.  For auxiliary tables, a reference to the primary
   * table is added: a column constraint for a single id column, or a foreign key constraint
   * for multi-column ids.  No foreign key is added for id properties marked with
   * foreignKey=false.
   */

  void createIdColumns(Table pThisTable, Table pPrimaryTable) {
    // Appends id nodes and key entries in the order of mIdColumnNames. A skipped version column
    // leaves no node, yet index i still counts it.
    int idLength = pThisTable.mIdColumnNames.length;

    // If the Id of the table is a simple id then we will create a reference to the
    // primary table via a column constraint.  Otherwise the reference will be setup in the
    // a foreign key constraint.

    boolean inlineReference = idLength == 1 && mTableIsAuxiliary;
    // A single-column id references the primary table inline. A multi-column id uses one
    // table-level FOREIGN KEY. Primary tables get neither.
    boolean foreignKey = (idLength > 1) && mTableIsAuxiliary;

    // Used to keep track of all the foreign and primary table fields in the constraint.

    StringBuffer foreignKeyLeft = null;
    StringBuffer foreignKeyRight = null;

    boolean foreignKeyProp;

    // A list of id column names that have been taken care of so that they are not
    // doubly processed.

    List foundProps = new ArrayList(3);
    GSAPropertyDescriptor prop;

    // Don't make this a foreignKey if one or more of the aux tables exist in a different
    // primary table.

    foreignKeyProp = true;
    // If any table sharing this name and id belongs to a descriptor with a different primary
    // table, both reference forms are turned off for every column.
    List<Table> otherTables = pThisTable.getTablesWithSameNameAndId();
    if (otherTables!= null) {
      for (Table table:otherTables) {
        if (!pPrimaryTable.getName().equals(table.getItemDescriptor().getPrimaryTable().getName())){
          inlineReference = false;
          foreignKey= false;
        }
      }
    }

    // Create a column for each id column name.

    for(int i = 0; i < idLength; i++) {
      String idColumnName = pThisTable.mIdColumnNames[i];
      
      // skip the second asset version column of a versioned table
      if ((mVersioned) && idColumnName.equalsIgnoreCase(mParentRepository.getVersionRepositoryWrapper().getSecondAssetVersionColumnName())) {
        continue;
      }

      // Get the default Id Column Type.

      int dataType = mDatabaseTableInfo.getDefaultIDColumnType();

      // Without a primary table, the type comes from this table's id property. Failing that, it
      // comes from the first property mapping this column name.
      if(pPrimaryTable == null) {
        if(pThisTable.getIdProperty() != null) {
          dataType = pThisTable.getIdProperty().getDataTypes()[i];
        }
        else if(pThisTable.getPropertyDescriptors() != null) {
          for(int j = 0; j < pThisTable.getPropertyDescriptors().length; j++) {
            prop = pThisTable.getPropertyDescriptors()[j];

            // Stop when the data type of the property description corresponding to the
            // id column is found.

            String[] colNames = prop.getColumnNames();
            boolean found = false;

            for(int k = 0; k < colNames.length; k++) {
              if(colNames[k].equals(idColumnName)) {
                int[] dts = prop.getDataTypes();
                // A column index past the property's data type array yields DEFAULT_ID_COLUMN_TYPE.
                if(k < dts.length)
                  dataType = prop.getDataTypes()[k];
                else
                  dataType = DatabaseTableInfo.DEFAULT_ID_COLUMN_TYPE; // Cannot be resolved from the data types.
                found = true;
                break;
              }
            }

            if(found)
              break;
          }
        }
      }
      else {
        GSAPropertyDescriptor idProp = pPrimaryTable.getIdProperty();
        if(idProp != null) {
          // Uses index i of this table's id columns on the primary id property's types, so both id
          // column lists must line up by position.
          dataType = idProp.getDataTypes()[i];

          // Determine if there is a foreign key and set it.

          Object foreignKeyPropObj = idProp.getValue("foreignKey");

          // foreignKey may be Boolean false or the string "false" in any case. Once cleared,
          // foreignKeyProp stays false for all later columns.
          if((foreignKeyPropObj != null &&
              (foreignKeyPropObj instanceof Boolean && !((Boolean) foreignKeyPropObj).booleanValue() ||
              ((foreignKeyPropObj instanceof String) && ((String) foreignKeyPropObj).equalsIgnoreCase("false"))))) {
            foreignKeyProp = false;
          }
        }
        else {
          GSAPropertyDescriptor[] primaryProps = pPrimaryTable.getPropertyDescriptors();

          if(primaryProps != null) {
            for(int j = 0; j < primaryProps.length; j++) {
              prop = primaryProps[j];

              String[] colNames = prop.getColumnNames();
              String[] idColNames = pPrimaryTable.getIdColumnNames();
              boolean found = false;

              for(int k = 0; k < colNames.length; k++) {
                for(int m = 0; m < idColNames.length; m++) {
                  String idColName = idColNames[m];
                  // foundProps stops one primary id column from being matched by more than one
                  // property.
                  if(!foundProps.contains(idColName) &&
                      colNames[k].equals(idColName) &&
                      idColName.equals(idColumnName)) {
                    dataType = prop.getDataTypes()[k];
                    found = true;
                    foundProps.add(idColName);

                    // Determine if there is a foreign key and set it.

                    Object foreignKeyPropObj = prop.getValue("foreignKey");

                    if((foreignKeyPropObj != null) &&
                       (foreignKeyPropObj instanceof Boolean && !((Boolean) foreignKeyPropObj).booleanValue()) ||
                       ((foreignKeyPropObj instanceof String) && ((String) foreignKeyPropObj).equalsIgnoreCase("false"))) {
                      foreignKeyProp = false;
                    }
                    break;
                  }
                }

                if(found)
                  break;
              }

              if(found)
                break;
            }
          }
        }
      }

      // Create the tree for the id column this table represents.

      String referenceString = null;

      // For example, "user_tbl(id)" is the primary table name with its id column at the same
      // position.
      if(inlineReference)
        referenceString = new String(pPrimaryTable.mName + "(" + pPrimaryTable.mIdColumnNames[i] + ")");

      // Create the id column.
      
      ColumnDefinitionNode idNode = new ColumnDefinitionNode(idColumnName,
                                                             dataType,
                                                             true,
                                                             false,
                                                             this,
                                                             stringLength(pThisTable.getPropertyDescriptor(idColumnName)),
                                                             referenceString,
                                                             foreignKeyProp);

      // For ids (a, b) against primary "prim" with (x, y) this builds "FOREIGN KEY(a, b) " and
      // "REFERENCES prim(x, y)". Excluded columns are simply left out.
      if(foreignKey && foreignKeyProp) {
        if(foreignKeyLeft == null) {
          foreignKeyLeft = new StringBuffer();
          foreignKeyLeft.append("FOREIGN KEY(");
          foreignKeyLeft.append(idColumnName);
        }
        else {
          foreignKeyLeft.append(", " + idColumnName);
        }

        if(foreignKeyRight == null) {
          foreignKeyRight = new StringBuffer();
          foreignKeyRight.append("REFERENCES ");
          foreignKeyRight.append(pPrimaryTable.mName);
          foreignKeyRight.append("(" + pPrimaryTable.mIdColumnNames[i]);
        }
        else {
          foreignKeyRight.append(", " + pPrimaryTable.mIdColumnNames[i]);
        }
      }

      // Add the primary key for the column and finalize the column definition.

      addPrimaryKey(idColumnName);
      add(idNode);
    }

    // The constraint is added only if at least one column contributed. The closing parentheses are
    // appended here.
    if(foreignKey && foreignKeyLeft != null && foreignKeyLeft.length() > 0) {
      foreignKeyLeft.append(") ");
      foreignKeyRight.append(")");
      addForeignKey(foreignKeyLeft.toString() + foreignKeyRight.toString());
    }
  } // end of createIdColumns()
}
