/*
 * Writes rows to a CSV file and can copy each data row to an extra output stream. startOperation
 * opens a buffered writer on the file, appending or truncating per the append flag, and writes the
 * header row only when the file is then empty. writeRows emits one line per row with values
 * ordered by the headers, and endOperation flushes and closes. Calls must follow that order, since
 * writeRows uses the writer opened by startOperation.
 */
package atg.service.transfer.csv;

import atg.service.transfer.AssetFileExportOperation;
import atg.service.transfer.FileRow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

public class CSVFileExportOperation 
  implements AssetFileExportOperation
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/csv/CSVFileExportOperation.java#4 $$Change: 1179550 $";


    String[] mHeaders; 

    public void setHeaders(String[] pHeaders) {
		mHeaders = pHeaders;
	}
    
	public String[] getHeaders() {
		return mHeaders;
	}
	
	String mAssetTypeDisplayName = null;
	
	public void setAssetTypeDisplayName(String pAssetTypeDisplayName) {
		mAssetTypeDisplayName = pAssetTypeDisplayName;
	}
	
	public String getAssetTypeDisplayName() {
		return mAssetTypeDisplayName;
	}
 
	String mContentType = "application/x-download";

	public String getContentType() {
		return mContentType;
	}
	
	String mFileNameExtension = ".csv";
	
	public String getFileNameExtension() {
		return mFileNameExtension;
	}
	
	/**
	 * Receives data rows only; the header row goes to the file alone.
	 */
	OutputStream csvOutputStream;
	
	@Override
	public void setOut(OutputStream pOut) {
		csvOutputStream=pOut;
	}
	
	public OutputStream getOut() {
		return csvOutputStream;
	}

	/**
	 * Values of 0 or less make initWriter use the BufferedWriter default size.
	 */
	int mBufferSize;

	@Override
	public void writeHeaders() throws IOException {
				
			}
	
	@Override
	public void writeFreeFormRows(FileRow[] pRows) throws IOException {
		
	}


    public CSVFileExportOperation(File pExportFile,
                                  String[] pHeaders,
                                  int pBufferSize,
                                  boolean pAppend)
     {
       mExportFile = pExportFile;
       mHeaders = pHeaders;
       mBufferSize = pBufferSize;
       mAppend = pAppend;
     }
    
	public CSVFileExportOperation() {
	}

	File mExportFile;
	Writer mWriter;
	boolean mAppend;

    public void startOperation() 
           throws IOException
    {
       initWriter();
       // The writer is opened first, so a non-append run has already truncated the file to zero
       // length and always gets headers. Appending to a non-empty file skips them.
       if (mExportFile.length()==0)
         initHeaders();
    }

    private void initHeaders() throws IOException
    {
      String headerRow = CSVFileHandler.buildCSVRow(mHeaders);
      mWriter.write(headerRow, 0, headerRow.length());
    }


    private void initWriter() 
            throws IOException
    {
      // The second argument selects append mode; false replaces any existing content.
      FileWriter fWriter = new FileWriter(mExportFile, mAppend);
      if (mBufferSize <= 0)
        mWriter = new BufferedWriter(fWriter);
      else
        mWriter = new BufferedWriter(fWriter, mBufferSize);
    }

    public void writeRows(FileRow[] pRows) 
                 throws IOException
    {
      if (pRows==null)
        return;
      for(int i= 0; i<pRows.length;i++){
    	  FileRow row = pRows[i];
    	  Map rowVals = row.getRowValues();
    	  
    	  // Each output line has exactly one value per header, in header order; row entries whose
    	  // names are not headers are dropped.
    	  String[]processedVals = new String[mHeaders.length];
    	  
    	  for (int j = 0; j < mHeaders.length; j++) {
    		 String header = mHeaders[j];
    		 String rowVal = (rowVals == null) ? null : (String) rowVals.get(header);
    		 // Missing and null values become empty fields. E.g. headers id and name with values
    		 // {name=a,b} give the line ,"a,b" followed by a newline.
    		 if (rowVal == null)
    			 processedVals[j] = "";
    		 else
    			 processedVals[j] = rowVal;
    	  }

          String csvRow = CSVFileHandler.buildCSVRow(processedVals);
          mWriter.write(csvRow, 0, csvRow.length());
          // the extra output stream is only present when one was set via setOut
          if (csvOutputStream != null)
            csvOutputStream.write(csvRow.getBytes());
      }

    }

    public void endOperation()
           throws IOException
    {
      // The finally block closes the writer even when the flush fails.
      try {
        if (mWriter != null)
          mWriter.flush();
      }
      finally {
        closeWriter();
      }
    }

    protected void finalize()
           throws Throwable
    {
      closeWriter();
    }

    
    private void closeWriter()
    {
      if (mWriter==null)
        return;
      try {
        mWriter.close();
      }
      catch(IOException exc)
      {
      }
      // Clearing the field makes later calls, including the one from finalize, return at once.
      mWriter = null;
    }

}
