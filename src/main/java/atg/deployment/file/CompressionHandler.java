/*
 * Declares two stream wrappers, one mapping an OutputStream to an OutputStream and one an
 * InputStream to an InputStream; DeploymentConfiguration keeps implementations in
 * compressionHandlerMap.
 */
package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CompressionHandler
{
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/CompressionHandler.java#3 $$Change: 1174377 $";

  OutputStream uncompressOutputStream(OutputStream pStream)
    throws IOException;
  
  InputStream compressInputStream(InputStream pStream)
    throws IOException;
}
