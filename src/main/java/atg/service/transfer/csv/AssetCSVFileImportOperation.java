/*
 * CSV import that reads from a supplied input stream rather than a file, decoding it with an
 * encoding that starts as UTF-8. The base startOperation calls the overridden initReader and
 * initHeaders. The first line therefore becomes a free-form row keyed by column position, or is
 * dropped if blank. The next line is the header row, and later lines are returned by the inherited
 * getNextRows.
 */
package atg.service.transfer.csv;

import atg.core.util.StringUtils;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Map;


public class AssetCSVFileImportOperation extends CSVFileImportOperation 
                implements AssetFileImportOperation
{
  public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/csv/AssetCSVFileImportOperation.java#4 $$Change: 1179550 $";

  String mEncodedInfo = null;
  InputStream mInputStream = null;
  FileRow mFreeFormRow = null; 
  String mEncoding = "UTF-8";
  
  public void setFreeFormRow(FileRow pFreeFormRow) {
	  mFreeFormRow = pFreeFormRow;
  }
  
  public FileRow getFreeFormRow() {
	  return mFreeFormRow;
  }
  
  public void setInputStream(InputStream pInputStream)
  {
    mInputStream = pInputStream;
  }

  public InputStream getInputStream()
  {
    return mInputStream;
  }
  
	
  @Override
  public void setFormatStrings(Map pFormatStrings) {
  }
  
  @Override
  public void setEncoding(String pEncoding) {
		mEncoding = pEncoding;
	}
    
	public String getEncoding() {
		return mEncoding;
	}

  
  public AssetCSVFileImportOperation(InputStream pInputStream)
  {
    // No file; starting row 0, so no lines are skipped after the headers; buffer size 0, so the
    // reader uses its default size.
    super(null, 0, 0);
    setInputStream(pInputStream);
  }
  
  @Override
  protected void initHeaders() throws IOException
  {
    // The free-form line must be consumed before the base class reads the header line.
    initFreeFormRow();
	super.initHeaders();
  }
  
  protected void initFreeFormRow() throws IOException
  {
	  String row = mReader.readLine();
	  if (row == null || StringUtils.isBlank(row))
          return;
	  String[] parts = CSVFileHandler.tokenizeCSVRow(row);
	  
	  FileRow fileRow = new FileRow();
	  // After reading only the first line this is 1.
	  fileRow.setRowNumber(mReader.getLineNumber());
	  for (int i = 0; i < parts.length; i++) {
		  // Keys are column indexes, e.g. the line x,y gives the values {0=x, 1=y}.
		  fileRow.addRowValue(String.valueOf(i), parts[i]);
	  }
	  setFreeFormRow(fileRow);

  }
  
  protected void initReader() throws IOException
  {
	  Reader fReader = null;
	  // A null encoding falls back to the platform default charset.
	  if (getEncoding() != null) {
		  fReader = new InputStreamReader(getInputStream(), getEncoding());
	  } else {
		  fReader = new InputStreamReader(getInputStream());
	  }
	  
	  if (mBufferSize == 0){
	       mReader = new LineNumberReader(fReader);
	  }
	  else {
	       mReader = new LineNumberReader(
	           fReader, mBufferSize);
	  }
  }
}
