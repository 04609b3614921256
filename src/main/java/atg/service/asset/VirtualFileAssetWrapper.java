/*
 * Wraps a virtual file as asset info of family "VirtualFile", with the file as the asset and its
 * name as the display name. Type information is read from the repository item behind a
 * RepositoryVirtualFile. The type is the item descriptor's name, and the type display name is the
 * descriptor's bean display name. Repository errors are rethrown unchecked.
 */
package atg.service.asset;

import atg.repository.RepositoryException;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;

/**
 * This class wraps a virtual file in AssetInfo suitable for use in
 * resolveAssetInfo and resolveReference.
 **/

public class VirtualFileAssetWrapper extends AssetInfoImpl
  implements AssetWrapper
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------
  
  // General Information 
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/service/asset/VirtualFileAssetWrapper.java#3 $$Change: 1174377 $";
  
  // Asset Information
  
  public static final String ASSET_FAMILY = "VirtualFile";
  
  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------
  
  private VirtualFile mVirtualFile = null;
  
  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------
  
  public VirtualFileAssetWrapper( VirtualFile pVirtualFile, String pURI )
  {
    super( pURI );      
    mVirtualFile = pVirtualFile;
  }
  
  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------
  
  public Object getAsset()
  {
    return mVirtualFile;
  }
  
  public String getDisplayName()
  {
    return mVirtualFile.getName();
  }
  
  public String getType()
  {
    // Requires a RepositoryVirtualFile, because the cast is unguarded, unlike in
    // getTypeDisplayName, which falls back to the inherited value for other files.
    RepositoryVirtualFile rvf = (RepositoryVirtualFile) mVirtualFile;
    try {
      return rvf.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
    }
    catch( RepositoryException re ) {
      // RepositoryException is checked, so it is wrapped in a RuntimeException to keep this method
      // free of a throws clause.
      throw new RuntimeException( re );
    }
  }
  
  public String getTypeDisplayName()
  {
    // Only repository-backed files have an item descriptor to read; every other file uses the
    // inherited type display name.
    if( mVirtualFile instanceof RepositoryVirtualFile ) {
      RepositoryVirtualFile rvf = (RepositoryVirtualFile) mVirtualFile;
      try {
        // Read the display name straight from the item descriptor's bean descriptor
        return rvf.getRepositoryItem().getItemDescriptor().getBeanDescriptor().getDisplayName();
      }
      catch( RepositoryException re ) {
        throw new RuntimeException( re );
      }
    }
    else
      return super.getTypeDisplayName();
  }
  
  public String toString()
  {
    // The asset's toString is called directly, so the wrapped file must be non-null when this
    // runs.
    return super.toString() + " displayName: " + getDisplayName() + " asset: " + getAsset().toString();
  }
  
}
