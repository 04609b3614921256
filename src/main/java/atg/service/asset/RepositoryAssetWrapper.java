/*
 * Wraps a repository item as asset info of family "RepositoryItem", with the item itself as the
 * asset. The display name comes from the item, and the type and type display name come from its
 * item descriptor. The container path is the repository's Nucleus name when the repository is a
 * GenericService. Every accessor reads the item given to the constructor, which is stored as is.
 */
package atg.service.asset;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * This class wraps a repository item in AssetInfo suitable for use in
 * resolveAssetInfo and resolveReference.
 **/

public class RepositoryAssetWrapper extends AssetInfoImpl
  implements AssetWrapper
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------
  
  // General Information 
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/service/asset/RepositoryAssetWrapper.java#3 $$Change: 1174377 $";
  
  // Asset Information
  
  public static final String ASSET_FAMILY = "RepositoryItem";
  
  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------
  
  private RepositoryItem mRepositoryItem = null;
  
  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------
  
  public RepositoryAssetWrapper( RepositoryItem pRepositoryItem, String pURI )
  {
    super( pURI );      
    mRepositoryItem = pRepositoryItem;
  }
  
  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------
  
  public Object getAsset()
  {
    return mRepositoryItem;
  }
  
  public String getDisplayName()
  {
    return mRepositoryItem.getItemDisplayName();
  }
  
  public String getType()
  {
    try {
      // RepositoryException is checked, so it is rethrown inside a RuntimeException to keep this
      // method free of a throws clause; getTypeDisplayName does the same.
      return mRepositoryItem.getItemDescriptor().getItemDescriptorName();
    }
    catch( RepositoryException re ) {
      throw new RuntimeException( re );
    }
  }
  
  public String getTypeDisplayName()
  {
    try {
      // The descriptor's display name is worked out by AssetUtils rather than read directly here.
      return AssetUtils.getRepositoryItemDescriptorDisplayName( mRepositoryItem.getItemDescriptor() );
    }
    catch( RepositoryException re ) {
      throw new RuntimeException( re );
    }
  }
  
  public String getContainerPath()
  {
    // A repository that is a Nucleus service gives its absolute Nucleus name as the container
    // path; any other repository falls back to the inherited path.
    if( mRepositoryItem.getRepository() instanceof GenericService )
      return ( (GenericService) mRepositoryItem.getRepository() ).getAbsoluteName();
    else
      return super.getContainerPath();
  }
  
  public String toString()
  {
    // The asset's toString is called directly, so the wrapped item must be non-null when this
    // runs.
    return super.toString() + " displayName: " + getDisplayName() + " asset: " + getAsset().toString();
  }
  
}
