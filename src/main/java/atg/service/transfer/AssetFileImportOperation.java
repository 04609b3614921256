/*
 * Extends an import operation so input can come from a stream in a chosen encoding, with one
 * free-form row read apart from the header and data rows.
 */
package atg.service.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface AssetFileImportOperation extends FileImportOperation {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/AssetFileImportOperation.java#3 $$Change: 1174377 $";


	public FileRow getFreeFormRow() throws IOException;
	
	public void setFormatStrings(Map pFormatStrings);
     
	public void setInputStream(InputStream pIn);
	
    public void setEncoding(String pEncoding);
}
