package atg.rview;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/****************************************************************************
 atg.rview.ParameterSources

 A dynamic array of ParameterSource objects.

 ****************************************************************************/

class ParameterSources implements ParameterSource
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/ParameterSources.java#3 $$Change: 1174377 $";

  /**
   * Sources are applied in the order they were added, and that order decides which placeholder
   * each value lands on.
   */
  Vector mSources;

  public int getSourceCount()
  { return mSources.size(); }

  public ParameterSource getSource (int pIndex)
  { return (ParameterSource)mSources.elementAt(pIndex); }

  public void addSource (ParameterSource pSource)
  { mSources.addElement(pSource); }

  // Constructors
  // ------------
  public ParameterSources()
  { mSources = new Vector(); }

  // Methods
  // ------
  public int setPreparedStatementParameters (PreparedStatement pStatement, 
                                             int pIndex, Object pSource)
    throws SQLException
    {
      // With no sources nothing is set and zero is returned.
      int total = 0;

      // Loop over and forward the call to every ParameterSource object in 
      // the list.
       
      for (int i = 0; i < getSourceCount(); i++)
      {
        ParameterSource source = getSource(i);
        int count = source.setPreparedStatementParameters(pStatement, 
                                                          pIndex, pSource);
        // Each source starts where the previous one stopped. With pIndex 1 and sources setting 2
        // and 3 parameters, the second starts at 3 and the total is 5.
        pIndex += count;
        total += count;
      }
      
      return total;
    }

  public SqlTypedValue[] getPreparedStatementParameters (Object pSource)
    throws SQLException
    {
      // Return an array that contains all of the parameters from all of the
      // parameter sources in a single array.  In other words, the
      // returned parameters would be set in the prepared statement if
      // setPreparedStatementParameters was called.

      // Use a vector until the number of parameters is known.
      Vector v = new Vector();

      // Values are gathered in the same source order used for setting, so element i matches
      // placeholder pIndex + i.
      for (int i = 0; i < getSourceCount(); i++)
      {
        ParameterSource source = getSource(i);
        SqlTypedValue[] vals = source.getPreparedStatementParameters(pSource);

        // Enter all vals into v
        for (int j = 0; j < vals.length; j++)
          v.addElement(vals[j]);
      }

      // Return array
      SqlTypedValue[] ret = new SqlTypedValue[v.size()];
      v.copyInto(ret);
      return ret;
    }
}
