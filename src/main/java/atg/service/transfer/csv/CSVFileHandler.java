/*
 * CSV factory and codec. It creates CSV import and export operations sized by the inherited buffer
 * settings. It also provides the static routines both use to split a line into fields and to join
 * fields into a line. Splitting handles double-quoted fields, doubled quotes inside them, and
 * quoted values that span several physical lines. Joining quotes only the values that need it.
 */
package atg.service.transfer.csv;

import atg.core.util.StringUtils;
import atg.service.transfer.AbstractFileHandler;
import atg.service.transfer.FileExportOperation;
import atg.service.transfer.FileImportOperation;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFileHandler extends AbstractFileHandler
{
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/csv/CSVFileHandler.java#4 $$Change: 1179550 $";
  
  
  public FileImportOperation createImportOperation(
           File pImportFile, 
           int pStartingRow) throws IOException {
    return new CSVFileImportOperation(pImportFile, 
                                     pStartingRow, 
                                     getImportOperationBufferSize());
  }

  public FileExportOperation createExportOperation(File pExportFile,
                   String[] pProperties,
                   boolean pAppend) 
              throws IOException
  {
     return new CSVFileExportOperation(pExportFile, 
                                        pProperties, 
                                        getExportOperationBufferSize(),
                                        pAppend);
  }


  /**
   * Reads one logical row. A null or blank first line returns null, the same signal as end of
   * input, so callers stop there.
   */
  public static String[] tokenizeCSVRow(LineNumberReader pReader)
         throws IllegalArgumentException, IOException
  {
    String row = pReader.readLine();
    if (row==null || StringUtils.isBlank(row)) {
      return null;
    }
    String[] parts = CSVFileHandler.tokenizeCSVRow(row, true);
    String singleRow = row;
    // keep appending lines while a quoted value is still open
    while ((parts==null) && (singleRow!=null)) {
      singleRow = pReader.readLine();
      if (singleRow==null)
        break;
      row = row+"\n"+singleRow;
      parts = CSVFileHandler.tokenizeCSVRow(row, true);
    }
    // Input ended inside an open quote, so the gathered text is split without enforcement and the
    // open field runs to the end.
    if (singleRow==null) {
      parts = tokenizeCSVRow(row, false);
    }
    return parts;
  }
  
  
  public static String[] tokenizeCSVRow(String pRow)
         throws IllegalArgumentException
  {
    return tokenizeCSVRow(pRow, false);
  }

  public static String[] tokenizeCSVRow(String pRow,
                           boolean pEnforceCompleteQuotes)
         throws IllegalArgumentException
  {
    // Empty or null input is rejected rather than returning zero fields.
    if ((pRow == null)||(pRow.length()==0))
      throw new IllegalArgumentException("No data to parse");
    
    boolean insideQuotes = false;
    boolean escapeMode   = false;
    boolean lastChar     = false;

    List tokens = new ArrayList();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pRow.length(); i++)
    {
      char ch = pRow.charAt(i);
      char next = '\n';
      if (pRow.length()-1>i)
        next = pRow.charAt(i+1);
      
      if (ch == '"')
      {
        // Any quote met outside quoting opens it, even in the middle of a field; the quote itself
        // is not kept.
        if (insideQuotes == false)
        {
          insideQuotes = true;
          continue;
        }
        if (escapeMode == false)
        {
          // A quote followed by a separator, a line break or the end of the string (where next
          // stays a newline) closes the field.
          if (entryTerminator(next))
          {
            insideQuotes = false;
            continue;
          }
          // Otherwise the quote starts an escape and the following quote is kept as a literal, so
          // the field "say ""hi""" yields say "hi".
          escapeMode = true;
          continue;
        }
        escapeMode = false;
      }
      else if (entryTerminator(ch) && (insideQuotes==false))
      {
        tokens.add(sb.toString());
        sb = new StringBuffer();
        continue;
      }
      sb.append(ch);
    }
    // The last field is always added, so a, gives two fields: a and an empty one.
    tokens.add(sb.toString());
    
    if (pEnforceCompleteQuotes && (insideQuotes==true))
      return null;
    return (String[]) tokens.toArray(new String[0]);
  }


  public static String buildCSVRow(String[] pRowEntries)
                      throws IllegalArgumentException
  {
    if ((pRowEntries==null)||(pRowEntries.length==0))
      throw new IllegalArgumentException("No entries. Unable to build row");

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pRowEntries.length; i++)
    {
      if (i != 0)
        sb.append(',');
      // Null entries become empty fields.
      sb.append(buildCSVString(pRowEntries[i], ","));
    }
    // Each built row ends with a newline, so written rows can be concatenated directly.
    sb.append('\n');
    return sb.toString();
  }

  public static String buildCSVString(String pValue,
                                        String pSeparator)
           throws IllegalArgumentException
  {
    return buildCSVString(pValue, pSeparator, false);
  }

  public static String buildCSVString(String pValue,
                                        String pSeparator,
                                        boolean pQuotesAroundSpaces)
           throws IllegalArgumentException
  {
    if (pValue == null)
      return "";
    boolean needToQuote = false;
    
    // Quoting is needed for a separator, CR, LF, quote character, or leading or trailing space.
    // The isEmpty test keeps an empty string unquoted, because for it lastIndexOf(' ') returns -1,
    // which equals length minus 1.
    if (   (pValue.indexOf(pSeparator)!=-1)
        || (pValue.indexOf("\n")     !=-1)
        || (pValue.indexOf("\r")     !=-1))
    {
        needToQuote = true;
    }
    else if (pValue.indexOf('"')!=-1)
    {
        needToQuote = true;
    }
    else if ((pValue.isEmpty()==false) &&
    		((pValue.indexOf(' ')==0)
            || (pValue.lastIndexOf(' ')==pValue.length()-1)))
    {  
        needToQuote = true;
    }
    if (needToQuote == false)
      return pValue;
    StringBuffer sb = new StringBuffer();
    sb.append('"');
    for (int j = 0; j < pValue.length(); j++)
    {
      char ch = pValue.charAt(j);
      // Embedded quotes are doubled, e.g. a "b" becomes "a ""b""".
      if (ch == '"')
        sb.append('"');
      sb.append(ch);
    }
    sb.append('"');
    return sb.toString();
  }

  
  /**
   * Separator set used by the tokenizer: comma, line feed or carriage return.
   */
  static boolean entryTerminator(char pChar)
  {
    if (   (pChar == '\n')
        || (pChar == '\r')
        || (pChar == ','))
      return true;
    return false;
  }


}
