/*
 * Describes one change reported by a version manager, which is the event source, tagged with an
 * int type from the five constants. The development line and the asset can be given either as
 * objects or as URIs. getDevelopmentLine and getAsset return the stored object when there is one,
 * and otherwise look it up through the manager using the stored URIs. Asset type and repository
 * are not set by any constructor; they are filled in afterwards through setters.
 */
package atg.versionmanager.event;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.EventObject;

public class VersionEvent extends EventObject {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/event/VersionEvent.java#3 $$Change: 1174377 $";

  /**
   * getEventType returns these values and the was* methods test them; the constructors accept any
   * int, and a value outside 1 to 5 makes every was* method return false.
   */
  public static final int CHECKIN = 1;
  public static final int CHECKOUT = 2;
  public static final int NEW_ASSET = 3;
  public static final int RESOLVE = 4;
  public static final int REVERT = 5;

  private VersionManager m_versionManager;
  private DevelopmentLine m_line;
  /**
   * Only the constructor that takes a Workspace sets this, so it is null for every other
   * constructor.
   */
  private Workspace m_checkinWorkspace; //only populated for checkin
  private VersionManagerURI m_lineURI;
  private AssetVersion m_asset;
  private VersionManagerURI m_assetURI;
  private int m_eventType;
  /**
   * Null unless a constructor with an oldAssetURI argument was used; no method sets it later.
   */
  private VersionManagerURI m_oldAssetURI;
  /**
   * Null until setAssetType is called.
   */
  private String mAssetType;
  private String mAssetRepository;
  
  public VersionEvent(Object source) {
    super(source);

    // Every constructor chains down to this one, so the cast always runs: a source that is not a
    // VersionManager throws ClassCastException, and EventObject rejects a null source.
    m_versionManager = (VersionManager) source;
  }
  public VersionEvent(int type, VersionManager vm) {
    this(vm);
    
    m_eventType = type;
    m_versionManager = vm;
  }
  public VersionEvent(int type, VersionManager vm, DevelopmentLine line) {
    this(type, vm);
    
    m_line = line;
  }
  public VersionEvent(int type, VersionManager vm, AssetVersion asset) {
    this(type, vm);
    
    m_asset = asset;
  }
  public VersionEvent(int type, VersionManager vm, AssetVersion asset, VersionManagerURI oldAssetURI) {
    this(type, vm, asset);
    
    m_oldAssetURI = oldAssetURI;
  }
  
  public VersionEvent(int type, VersionManager vm, DevelopmentLine line,AssetVersion asset) {
    this(type, vm, line);
    
    m_asset = asset;
  }
  public VersionEvent(int type, VersionManager vm, DevelopmentLine line, AssetVersion asset, VersionManagerURI oldAssetURI) {
    this(type, vm, line, asset);
    
    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, DevelopmentLine line, VersionManagerURI asset) {
    this(type, vm);
    
    m_assetURI = asset;
    m_line = line;
  }
  public VersionEvent(int type, VersionManager vm, DevelopmentLine line, VersionManagerURI asset, Workspace checkinWorkspace) {
    this(type, vm);
    
    m_assetURI = asset;
    m_line = line;
    m_checkinWorkspace = checkinWorkspace;
  }
  public VersionEvent(int type, VersionManager vm, DevelopmentLine line, VersionManagerURI asset, VersionManagerURI oldAssetURI) {
    this(type, vm, line, asset);
    
    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, VersionManagerURI devLine, VersionManagerURI asset) {
    this(type, vm);
    
    m_lineURI = devLine;
    m_assetURI = asset;
  }
  public VersionEvent(int type, VersionManager vm, VersionManagerURI devLine, VersionManagerURI asset, VersionManagerURI oldAssetURI) {
    this(type, vm, devLine, asset);
    
    m_oldAssetURI = oldAssetURI;
  }

  public VersionEvent(int type, VersionManager vm, String devLine, VersionManagerURI asset) {
    this(type, vm);
    
    // Builds the line URI from the manager's URI text, then the part separator, then the given
    // name, so the line is later resolved through getLine as with the URI constructors.
    m_lineURI = VersionManagerURI.getURI(VersionManagerURI.DEV_LINE, (new StringBuffer(vm.getURI().toString()).append(VersionManagerURI.getPartSeparator()).append(devLine)).toString());
    m_assetURI = asset;
  }
  public VersionEvent(int type, VersionManager vm, String devLine, VersionManagerURI asset, VersionManagerURI oldAssetURI) {
    this(type, vm, devLine, asset);
    
    m_oldAssetURI = oldAssetURI;
  }

  public int getEventType() {
    return m_eventType;
  }
  
  public boolean wasCheckin() {
    return(this.m_eventType == CHECKIN);
  }
  public boolean wasCheckout() {
    return(this.m_eventType == CHECKOUT);
  }  
  public boolean wasNewAsset() {
    return(this.m_eventType == NEW_ASSET);
  }  
  public boolean wasResolve() {
    return(this.m_eventType == RESOLVE);
  }
  
  public boolean wasRevert() {
    return(this.m_eventType == REVERT);
  }

  public VersionManager getVersionManager() {
    return m_versionManager;
  }
  
  /**
   * Returns the line object if one was given; otherwise it asks the manager for the line at
   * m_lineURI on every call, because that lookup is not cached.
   */
  public DevelopmentLine getDevelopmentLine() throws VersionException {
    if(m_line != null) {
      return m_line;
    } else {
      return m_versionManager.getLine(m_lineURI);
    }
  }

  public Workspace getCheckinWorkspace() {
    return m_checkinWorkspace;
  }
  
  /**
   * Caches the first non-null lookup in m_asset, so a null result is looked up again on the next
   * call. When a line is available, the asset is fetched within that line's URI; otherwise it is
   * fetched by asset URI alone. getDevelopmentLine is called twice, so without a stored line the
   * manager is queried twice.
   */
  public AssetVersion getAsset() throws VersionException {
    if(m_asset != null) {
      return m_asset;
    }

    if (getDevelopmentLine() != null) {
      m_asset = m_versionManager.getAssetVersion(m_assetURI, getDevelopmentLine().getURI());
    } else {
      m_asset = m_versionManager.getAssetVersion(m_assetURI);
    }
    return m_asset;
  }

  public VersionManagerURI getOldAssetURI() {
    return m_oldAssetURI;
  }

  public void setAssetType(String pAssetType) {
    mAssetType = pAssetType;
  }

  public String getAssetType() {
    return mAssetType;
  }

  public void setAssetRepository(String pAssetRepository) {
    mAssetRepository = pAssetRepository;
  }

  public String getAssetRepository() {
    return mAssetRepository;
  }
  
  /**
   * Types without a matching check add no label. Each URI field is preferred over its object, and
   * a pair with neither set adds nothing.
   */
  public String toString() {
    StringBuffer outstr = new StringBuffer("Version Event:");
    if(wasCheckin()) outstr.append(" CHECKIN");
    if(wasCheckout()) outstr.append(" CHECKOUT");
    if(wasNewAsset()) outstr.append(" NEW_ASSET");
    if(wasResolve()) outstr.append(" RESOLVE");
    outstr.append(" on ");
    if(m_lineURI != null) {
      outstr.append(m_lineURI);
    } else if(m_line != null) {
      outstr.append(m_line.getURI());
    }
    outstr.append(" for asset ");
    if(m_assetURI != null) {
      outstr.append(m_assetURI);
    } else if(m_asset != null) {
      outstr.append(m_asset.getURI());
    }
    
    return outstr.toString();
  }
}
