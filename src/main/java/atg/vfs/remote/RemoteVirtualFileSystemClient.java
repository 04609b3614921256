package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * <p> This class provides a virtual file system which can be in any
 * location. VirtualFiles returned through this means can be shared
 * across machines and VMs.
 *
 */
public class RemoteVirtualFileSystemClient implements VirtualFileSystem
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteVirtualFileSystemClient.java#4 $$Change: 1179550 $";
  
  private RemoteVirtualFileSystem mRemoteVFS = null;
  private String mSeparator = null;
  
  private String mRemoteHost = null;
  public String getRemoteHost(){ return mRemoteHost; }
  public void setRemoteHost( String pRemoteHost ){ mRemoteHost = pRemoteHost; }
  
  private String mRemotePort = null;
  public String getRemotePort(){ return mRemotePort; }
  public void setRemotePort( String pRemotePort ){ mRemotePort = pRemotePort; }

  private String mRemoteVirtualFileSystemNucleusPath = null;
  public void setRemoteVirtualFileSystemNucleusPath( String pRemoteVirtualFileSystemNucleusPath ){ mRemoteVirtualFileSystemNucleusPath = pRemoteVirtualFileSystemNucleusPath; }
  public String getRemoteVirtualFileSystemNucleusPath(){ return mRemoteVirtualFileSystemNucleusPath; }

  public void connect() throws java.lang.Exception, java.rmi.RemoteException {
    try {
      mRemoteVFS = (RemoteVirtualFileSystem) Naming.lookup( getRemoteVFSURL() );
      return;                                                  
    } catch (NotBoundException nbe) {
      System.err.println("**** Error [RemoteVirtualFileSystemClient] Can't find - " + nbe.getMessage());
      throw(new Exception (nbe));
    } catch (MalformedURLException mue) {
      System.err.println("**** Error [RemoteVirtualFileSystemClient] Malformed URI - " + mue.getMessage());
      throw(new Exception (mue));
    } catch (RemoteException re) {
      System.err.println("**** Error [RemoteVirtualFileSystemClient] Remote Error - " + re.getMessage());
      throw(new RemoteException (re.getMessage()));
    }
  }

  private String getRemoteVFSURL(){

    String URL = "rmi://" + this.getRemoteHost() + ":" + this.getRemotePort() + this.getRemoteVirtualFileSystemNucleusPath();

    return URL;

  }// end getRemoteVFSURL()


  public RemoteVirtualFileSystemClient()
  {
  }
  
  /**
   * Gets a descriptor for this filesystem
   */
  @Override
  public VirtualFileSystemDescriptor getDescriptor ()
  {
      try {
        if( mRemoteVFS == null )
          return null;
        else
          return mRemoteVFS.getDescriptor();
      } catch (RemoteException re) {
        re.printStackTrace();
        return null;
      }
  }
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to the file 
   * @return the VirtualFile found at this path
   */
  @Override
  public VirtualFile getFile (String pPath)
  {
      try {
        if( mRemoteVFS == null )
          return null;
        else{
          VirtualFile vFile = new RemoteVirtualFile( mRemoteVFS.getFile (pPath), this);
          return vFile;
        }
      } catch (RemoteException re) {
        re.printStackTrace();
        return null;
      }
  }
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to the file 
   * @return the VirtualFile found at this path
   */
  @Override
  public VirtualFile getFile (VirtualPath pPath)
  {
      try {
        if( mRemoteVFS == null )
          return null;
        else{
          VirtualFile vFile = new RemoteVirtualFile( mRemoteVFS.getFile( pPath ), this );
          return vFile;
        }
      } catch (RemoteException re) {
        re.printStackTrace();
        return null;
      }
  }
  
  /**
   * Gets the path separator for this VirtualFileSystem
   *
   * @return the separator
   */
  @Override
  public String separator ()
  {
      if( mSeparator == null ){
        try {
          if( mRemoteVFS != null )
            mSeparator = mRemoteVFS.separator();
        } catch (RemoteException re) {
          re.printStackTrace();
          return null;
        }
      }
      
      return mSeparator;
  }
  
  /** 
   * Gets the nucleus component name for this virtual file system.
   */
  @Override
  public String getVFSName () {
    VirtualFileSystemDescriptor d = getDescriptor();
    String vfsName = d != null ? d.getName() : null;
    if( vfsName != null ) {
      return vfsName;
    } else {
      return "ERROR_VFS";
    }
  }

  @Override
  public void handleUpdate (){}

}  // End of RemoteVirtualFileSystemClient class
