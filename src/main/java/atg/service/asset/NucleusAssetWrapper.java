/*
 * Wraps a Nucleus component as asset info of family "nucleus", looking the component up by path
 * through the global Nucleus when the wrapper is built. The lookup runs once, so the held
 * component and its path stay fixed for the wrapper's life. Display name, type and string form are
 * all derived from those two fields. A failed lookup leaves the component null, and each accessor
 * handles that case.
 */
package atg.service.asset;

import atg.naming.NameContext;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

/**
 * This class wraps a Nucleus component in AssetInfo suitable for use in
 * resolveAssetInfo and resolveReference.
 **/

public class NucleusAssetWrapper extends AssetInfoImpl
  implements AssetWrapper
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------
  
  // General Information 
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/service/asset/NucleusAssetWrapper.java#3 $$Change: 1174377 $";
  
  // Asset Information
  
  public static final String ASSET_FAMILY = "nucleus";
  
  // Asset Type Information
  
  /**
   * Type name for a name context (a directory of components).
   **/
  public static String TYPE_NAME_CONTEXT = "nameContext";
  
  /**
   * Type name for a Nucleus component.
   **/
  public static String TYPE_COMPONENT = "component";
  
  // Properties
  
  private Object mNucleusComponent = null;
  /**
   * Kept beside the resolved component so a display name can still be built when nothing resolved
   * at this path.
   */
  private String mNucleusPath = null;
  
  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------
  
  /**
   * Resolves the component at the given Nucleus path.
   **/
  
  public NucleusAssetWrapper( String pURI, String pNucleusPath )
  {
    super( pURI );      
    mNucleusPath = pNucleusPath;
    // Resolution is eager, so a component that appears at this path later is not seen by this
    // wrapper.
    mNucleusComponent = Nucleus.getGlobalNucleus().resolveName( mNucleusPath );
  }
  
  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------
  
  public Object getAsset()
  {
    return mNucleusComponent;
  }
  
  public String getDisplayName()
  {
    // Checked first because a failed lookup leaves the component null; path "/atg/Foo" then yields
    // "(/atg/Foo) not found". For objects that are neither services nor name contexts, the name is
    // the path from its last slash, so "/atg/foo/Bar" gives "/Bar".
    if( mNucleusComponent == null )
      return "(" + mNucleusPath + ") not found";
    else
      if( mNucleusComponent instanceof GenericService )
        return ( (GenericService) mNucleusComponent ).getName();
      else
        if ( mNucleusComponent instanceof NameContext )
          return ( (NameContext) mNucleusComponent ).getName();
        else
          return mNucleusPath.substring( mNucleusPath.lastIndexOf( "/" ) );
  }
  
  public String getType()
  {
    // Null when the lookup failed, otherwise the component's class name; getTypeDisplayName
    // returns the same value.
    return mNucleusComponent == null ? null : mNucleusComponent.getClass().getName();
  }
  
  public String getTypeDisplayName()
  {
    return getType();
  }
  
  public String getAssetFamily()
  {
    return atg.service.asset.NucleusAssetWrapper.ASSET_FAMILY;
  }
  
  public String toString()
  {
    // String.valueOf prints "null" for an unresolved component rather than calling toString on it.
    return super.toString() + " displayName: " + getDisplayName() + " asset: " + String.valueOf( getAsset() );
  }
  
}
