package atg.service.jmdns;

import java.net.InetAddress;
import java.util.Enumeration;

/**
 * Allows ServiceInfo objects to pass out of Dynamo.
 */
public interface ServiceInfoable
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/jmdns/ServiceInfoable.java#3 $$Change: 1174377 $";
    
  //---------------------------------------------------------------------------
  public String getType();

  //---------------------------------------------------------------------------
  public String getName();

  //---------------------------------------------------------------------------
  public String getQualifiedName();

  //---------------------------------------------------------------------------
  public String getServer();

  //---------------------------------------------------------------------------
  public String getHostAddress();

  //---------------------------------------------------------------------------
  public InetAddress getAddress();

  //---------------------------------------------------------------------------
  public InetAddress getInetAddress();

  //---------------------------------------------------------------------------
  public int getPort();

  //---------------------------------------------------------------------------
  public String getURL();

  //---------------------------------------------------------------------------
  public byte[] getPropertyBytes(String name);

  //---------------------------------------------------------------------------
  public String getPropertyString(String name);

  /**
   * Get the Enumeration of property names of the service.
   */
  public Enumeration getPropertyNames();
}
