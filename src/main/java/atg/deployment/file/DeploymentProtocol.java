/*
 * Protocol contract with one receiving method, which hands incoming data to a
 * DeploymentReceiverActor, and three sending methods driven by a DeploymentSenderActor. Each
 * method is given an input and an output stream and may throw IOException.
 */
package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public
interface DeploymentProtocol
{
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/DeploymentProtocol.java#3 $$Change: 1174377 $";

  //---------------------------------------
  
  public void handleReceiving(InputStream pInput,
                              OutputStream pOutput,
                              DeploymentReceiverActor pActor)
    throws IOException;
  
  public void sendHeaders(InputStream pInput,
                          OutputStream pOutput,
                          DeploymentSenderActor pActor)
    throws IOException;
  
 
  /**
   * The command can be any DeploymentCommand, such as a ComponentCommand naming an operation and a
   * Nucleus component path.
   */
  public void sendCommand(InputStream pInput,
                          OutputStream pOutput,
                          DeploymentSenderActor pActor,
                          DeploymentCommand pCommand)
    throws IOException;
  
  public void sendClose(InputStream pInput,
                        OutputStream pOutput,
                        DeploymentSenderActor pActor)
    throws IOException;

}
