/*
 * Extends an export operation with stream output, a free-form block of rows and header handling.
 * It also gives the content type and file name extension a caller needs to offer the exported data
 * as a download.
 */
package atg.service.transfer;

import java.io.IOException;
import java.io.OutputStream;

public interface AssetFileExportOperation extends FileExportOperation {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/AssetFileExportOperation.java#3 $$Change: 1174377 $";
   
    public void setOut(OutputStream pOut);

	
    public void writeFreeFormRows(FileRow[] pRows) throws IOException;
    
	public String getContentType();
	
	public String getFileNameExtension();

	
	public void setAssetTypeDisplayName(String pAssetTypeDisplayName);


	public void setHeaders(String[] pHeaders);
     
	public void writeHeaders() throws IOException;

}
