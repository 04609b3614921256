package atg.cortex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 
 * This class represents database server specific information about a type
 * supported by the underlying database server.
 * 
 */

public class TypeInfo {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/TypeInfo.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  String mTYPE_NAME;

  /** the name of the type */
  
  public String getTYPE_NAME() {
    return mTYPE_NAME;
  }

  
  int mDATA_TYPE;

  /** the java.sql.Types value of this type */
  
  public int getDATA_TYPE() {
    return mDATA_TYPE;
  }
  

  //-------------------------------------
  public void setTYPE_NAME(String val) {
    mTYPE_NAME = val;
  }

  public void setDATA_TYPE(int val) {
    mDATA_TYPE = val;
  }


  //-------------------------------------

  /**
   * This returns the list of types supported by the database server,
   * as reported by the connection's DatabaseMetaData.
   **/

  public static TypeInfo[] getTypeInfoList(Connection pConnection) throws SQLException {
    DatabaseMetaData dmd = pConnection.getMetaData();
    ResultSet rs = dmd.getTypeInfo();
    Vector v = new Vector();
    try {
      while (rs.next()) {
        TypeInfo ti = new TypeInfo();
        // In JDBC getTypeInfo, columns 1 and 2 are TYPE_NAME and DATA_TYPE; the remaining columns
        // are not read.
        ti.setTYPE_NAME(rs.getString(1));
        ti.setDATA_TYPE(rs.getInt(2));
        v.addElement(ti);
      }
    } finally {
      rs.close();
    }
    // Types come in the driver's order. The array is sized exactly and is empty when the driver
    // reports no types.
    TypeInfo[] ret = new TypeInfo[v.size()];
    v.copyInto(ret);
    return ret;
  }
  
  //-------------------------------------
  // toString()

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("TypeInfo");
    buf.append('(');
    buf.append("TYPE_NAME: ");
    buf.append(mTYPE_NAME);
    buf.append("  ");
    buf.append("DATA_TYPE: ");
    buf.append(mDATA_TYPE);
    buf.append("  ");
    buf.append(')');
    return buf.toString();
  }
}
