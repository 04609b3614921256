/*
 * Exposes a JmDNS ServiceInfo through the ServiceInfoable interface by holding one ServiceInfo and
 * forwarding every accessor, plus hashCode, toString and getPropertyNames, to it unchanged.
 * Equality and hashing both come from the wrapped object. As a result, two wrappers around equal
 * ServiceInfo objects compare equal and hash alike, which keeps them usable as map keys or set
 * members.
 */
package atg.service.jmdns;

import java.net.InetAddress;
import java.util.Enumeration;

import javax.jmdns.ServiceInfo;

/**
 * Wraps ServiceInfo objects for a gracefull return outside of Dynamo.
 */
public class ServiceInfoWrapper
  implements ServiceInfoable
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/jmdns/ServiceInfoWrapper.java#3 $$Change: 1174377 $";
    
  //---------------------------------------------------------------------------
  ServiceInfo mInfo;

  //---------------------------------------------------------------------------
  public ServiceInfoWrapper(ServiceInfo pServiceInfo){
    // The reference is stored as given with no null check, so a wrapper built from null throws
    // NullPointerException on its first delegated call.
    mInfo = pServiceInfo;
  }

  //---------------------------------------------------------------------------
  public String getType(){
    return mInfo.getType();
  }

  //---------------------------------------------------------------------------
  public String getName(){
    return mInfo.getName();
  }

  //---------------------------------------------------------------------------
  public String getQualifiedName(){
    return mInfo.getQualifiedName();
  }

  //---------------------------------------------------------------------------
  public String getServer(){
    return mInfo.getServer();
  }

  //---------------------------------------------------------------------------
  public String getHostAddress(){
    return mInfo.getHostAddress();
  }

  //---------------------------------------------------------------------------
  public InetAddress getAddress(){
    return mInfo.getAddress();
  }

  //---------------------------------------------------------------------------
  public InetAddress getInetAddress(){
    return mInfo.getInetAddress();
  }

  //---------------------------------------------------------------------------
  public int getPort(){
    return mInfo.getPort();
  }

  //---------------------------------------------------------------------------
  public String getURL(){
    return mInfo.getURL();
  }

  //---------------------------------------------------------------------------
  public byte[] getPropertyBytes(String name){
    // Returns whatever the wrapped ServiceInfo returns for the name, including null when it has no
    // such property; the array is handed back here without copying.
    return mInfo.getPropertyBytes(name);
  }

  //---------------------------------------------------------------------------
  public String getPropertyString(String name){
    return mInfo.getPropertyString(name);
  }

  //---------------------------------------------------------------------------
  public int hashCode(){
    // Agrees with equals below, which also defers to the wrapped object, so the equals/hashCode
    // contract holds as long as ServiceInfo keeps it.
    return mInfo.hashCode();
  }

  //---------------------------------------------------------------------------
  public boolean equals(Object pObject){
    ServiceInfo info = null;

    // A null argument, a bare ServiceInfo, or another ServiceInfoable implementation all return
    // false; only another wrapper is compared, and only by its wrapped object.
    if(!(pObject instanceof ServiceInfoWrapper)){
      return false;
    }

    return mInfo.equals(((ServiceInfoWrapper)pObject).mInfo);
  }

  //---------------------------------------------------------------------------
  public String toString(){
    return mInfo.toString();
  }

  /**
   * Get the Enumeration of property names of the wrapped service.
   */
  public Enumeration getPropertyNames() {
    return mInfo.getPropertyNames();
  }
}
