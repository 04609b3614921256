/*
 * Factory for file operations: one method builds an import operation that begins at a given row of
 * a file, the other an export operation over listed properties, optionally appending.
 */
package atg.service.transfer;

import java.io.File;
import java.io.IOException;

public interface FileHandler {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileHandler.java#3 $$Change: 1174377 $";

    public FileImportOperation createImportOperation(
             File pImportFile, 
             int pStartingRow) throws IOException;

    public FileExportOperation createExportOperation(File pExportFile,
                     String[] pProperties,
                     boolean pAppend) 
            throws IOException;

}
