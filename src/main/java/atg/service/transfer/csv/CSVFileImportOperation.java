/*
 * Reads a CSV file as a header line followed by data rows returned in batches. startOperation
 * opens a line-counting reader, reads and checks the header line, then skips forward to the
 * configured starting line. getNextRows turns each logical row into a FileRow keyed by header
 * name, and endOperation closes the reader. Subclasses change the source by overriding initReader
 * and initHeaders.
 */
package atg.service.transfer.csv;

import atg.service.transfer.FileImportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.TransferException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

public class CSVFileImportOperation 
  implements FileImportOperation
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/csv/CSVFileImportOperation.java#3 $$Change: 1174377 $";

  public static final String RESOURCE_NAME = "atg.service.transfer.Resources";

  /**
   * Loaded when the class initializes; supplies the message for rejected header lines.
   */
  public static ResourceBundle sBundle = ResourceBundle.getBundle(RESOURCE_NAME);

  public static final String IMPORT_CVS_MISMATCH_EXCEPTION = "importCSVMismatchException";

  public static final String PARTS_NUMBER = "partsNumber";
  public static final String HEADERS_NUMBER = "headersNumber";
  public static final String ROW_VALUES = "rowValues";
  public static final String ROW_NUMBER = "rowNumber";
  
  
  /**
   * Shared result for non-positive batch sizes.
   */
  private static final FileRow[] EMPTY_ARRAY = new FileRow[0];



  protected LineNumberReader mReader = null;

  protected String[] mHeaders = null;
  
  protected File mFile = null;
  
  protected int mStartingRow = 0;

  /**
   * 0 selects the reader's default buffer; a negative value makes the reader constructor throw.
   */
  protected int mBufferSize = 0;

  public CSVFileImportOperation(File pFile, int pStartingRow, int pBufferSize)
  {
    mFile = pFile;
    mStartingRow = pStartingRow;
    mBufferSize = pBufferSize;
  }

  public void startOperation()
         throws IOException
  {
    initReader();
    initHeaders();
    if (mStartingRow > 0)
      skipTo(mStartingRow);
  }

  public void endOperation() throws IOException
  {
    closeReader();
  }
  
  protected void initReader() throws IOException
  {
    FileReader fReader = null;
    try {
      fReader = new FileReader(mFile);
    }
    catch(FileNotFoundException exc)
    {
      // Only the message is carried over into the new exception.
      throw new IOException(exc.getMessage());
    }
    if (mBufferSize == 0)
       mReader = new LineNumberReader(fReader);
    else
      mReader = new LineNumberReader(fReader, mBufferSize);
  }

  protected void initHeaders() 
                 throws IOException
  {
    String headerLine = mReader.readLine();
    if (headerLine == null)
      throw new IOException("Unable to read header line. End of file reached");
    char[] headerChars = headerLine.toCharArray();
    for (int i = 0; i < headerChars.length; i++) 
    {
    	// Any ISO control character, tab included, rejects the line, so a file whose first line
    	// holds such characters fails at start.
    	if (Character.isISOControl(headerChars[i]))
        throw new IOException(sBundle.getString("illegalFileType"));
    }

    // Headers are split from this single physical line, without joining quoted line breaks.
    mHeaders = CSVFileHandler.tokenizeCSVRow(headerLine);
  }

  private void skipTo(int pLineNumber) 
               throws IOException
  {
    int currentLine = mReader.getLineNumber();
    if (currentLine > pLineNumber)
      throw new IOException("Unable to skip to line " + 
                            pLineNumber + ". Import operation " +
                            "is already past that point");
    while (currentLine != pLineNumber)
    {
      if (mReader.readLine()==null)
        throw new IOException("Unable to skip to line " + 
                              pLineNumber + ". End of file reached");
      currentLine = mReader.getLineNumber();
    }
  }

  protected void finalize()
         throws Throwable
  {
    closeReader();
  }

  private void closeReader()
  {
    if (mReader==null)
      return;
    try {
      mReader.close();
    }
    catch(IOException exc)
    {
    }
    mReader = null;
  }

  public synchronized String[] getHeaders() 
                                throws IOException
  {
    return mHeaders;
  }

  /**
   * Synchronized, so concurrent batches from one instance read distinct rows.
   */
  public synchronized FileRow[] getNextRows(int pNumRows) 
  throws IOException
  {
	  if (pNumRows <= 0)
		  return EMPTY_ARRAY;
	  
	  List entries = new ArrayList();
	  
	  for (int i = 0; i < pNumRows; i++) 
	  {
		  String[] parts = CSVFileHandler.tokenizeCSVRow(mReader);
		  // Null ends the batch early, at end of input or at a blank line, so fewer than pNumRows
		  // rows may come back.
		  if (parts == null) break;
		  
		  // Every row must have as many fields as there are headers.
		  if (parts.length != mHeaders.length)
		  {
			  StringBuffer sb = new StringBuffer();
			  for (int j = 0; j < parts.length; j++) {
				  sb.append(" " + j + ": " + parts[j]);
			  }
			  HashMap exceptionInfo = new HashMap();
			  exceptionInfo.put(PARTS_NUMBER, parts.length);
			  exceptionInfo.put(HEADERS_NUMBER, mHeaders.length);
			  exceptionInfo.put(ROW_VALUES, sb.toString());
			  // This is the row's 1-based position within the current batch, not its line in the
			  // file.
			  exceptionInfo.put(ROW_NUMBER, i + 1);

			  throw new TransferException(IMPORT_CVS_MISMATCH_EXCEPTION, exceptionInfo);
		  }

		  FileRow fileRow = new FileRow();
		  
		  int currentRowNumber = fileRow.getRowNumber();
		  fileRow.setRowNumber(currentRowNumber++);
		  // Values are keyed by header name, so with duplicate headers the later column's value
		  // wins.
		  for (int j = 0; j < parts.length; j++) 
			  fileRow.addRowValue(mHeaders[j], parts[j]);

		  entries.add(fileRow);
	  }
  
	  return (FileRow[]) entries.toArray(new FileRow[0]);
  }

}
