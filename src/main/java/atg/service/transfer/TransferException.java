/*
 * IOException subtype that can carry a map of details about a failed transfer alongside its
 * message. Because it is an IOException, it passes through the operation methods that declare
 * IOException.
 */
package atg.service.transfer;

import java.io.IOException;
import java.util.HashMap;


public class TransferException extends IOException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/TransferException.java#3 $$Change: 1174377 $";
private static final long serialVersionUID = 4122538791081883698L;
  

  /**
   * Null when built with the message-only constructor.
   */
  HashMap mExceptionInfo = null;
  
  

  public HashMap getExceptionInfo() {
    return mExceptionInfo;
  }
  
  public void setExceptionInfo(HashMap pExceptionInfo) {
    mExceptionInfo = pExceptionInfo;
  }
  
  
  public TransferException(String msg)
  {
    super(msg);
  }

  public TransferException(String msg, HashMap pExceptionInfo)
  {
    super(msg);
    setExceptionInfo(pExceptionInfo);
  }  

}
