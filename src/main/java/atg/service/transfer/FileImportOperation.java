/*
 * Import operation that exposes the file's header names and hands out data rows in batches of a
 * requested size.
 */
package atg.service.transfer;

import java.io.IOException;

public interface FileImportOperation extends FileOperation {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileImportOperation.java#3 $$Change: 1174377 $";

    public String[] getHeaders() throws IOException;
  
	
    public FileRow[] getNextRows(int pNumRows) throws IOException;
    
    
}
