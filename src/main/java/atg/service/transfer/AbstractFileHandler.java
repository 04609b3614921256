/*
 * Holds the buffer sizes handed to file operations and leaves the creation of import and export
 * operations to subclasses. Both sizes start at 1000. A subclass's factory methods read them when
 * an operation is created, so a change affects only operations created afterwards.
 */
package atg.service.transfer;

import java.io.File;
import java.io.IOException;

public abstract class AbstractFileHandler implements FileHandler {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/AbstractFileHandler.java#3 $$Change: 1174377 $";
   
    /**
     * Line buffer size for import readers; the CSV reader treats 0 as its default size.
     */
    int mImportOperationBufferSize = 1000;
    
    int mExportOperationBufferSize = 1000;
    
    public void setExportOperationBufferSize(int pExportOperationBufferSize) {
        mExportOperationBufferSize = pExportOperationBufferSize;
    }
    
    public int getExportOperationBufferSize() {
        return mExportOperationBufferSize;
    }

	
    public void setImportOperationBufferSize(int pImportOperationBufferSize) {
        mImportOperationBufferSize = pImportOperationBufferSize;
    }
    
    public int getImportOperationBufferSize() {
        return mImportOperationBufferSize;
    }

    public abstract FileImportOperation createImportOperation(
             File pImportFile, 
             int pStartingRow) throws IOException;

    public abstract FileExportOperation createExportOperation(File pExportFile,
                     String[] pProperties,
                     boolean pAppend) 
            throws IOException;

    
}
