/*
 * Export operation that writes batches of rows between the start and end calls inherited from the
 * base operation.
 */
package atg.service.transfer;

import java.io.IOException;

public interface FileExportOperation extends FileOperation {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileExportOperation.java#3 $$Change: 1174377 $";
   
    public void writeRows(FileRow[] pRows) throws IOException;
  

}
