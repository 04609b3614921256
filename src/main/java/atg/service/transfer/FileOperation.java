/*
 * Base contract for file transfers: startOperation prepares the underlying file or stream and
 * endOperation releases it.
 */
package atg.service.transfer;

import java.io.IOException;

public interface FileOperation {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileOperation.java#3 $$Change: 1174377 $";
   
	public void startOperation() throws IOException;
	
	
	public void endOperation() throws IOException;


}
