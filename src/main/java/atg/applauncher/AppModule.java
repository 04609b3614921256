package atg.applauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

/**
 * A module read from its folder of the installation.
 */
public class AppModule implements AppModuleInterface {

  final String mName;
  final File mRoot;
  final Manifest mManifest;

  /**
   * @param pName the module name
   * @param pRoot the module's folder
   * @param pManifest its manifest
   */
  public AppModule(String pName, File pRoot, Manifest pManifest) {
    mName = pName;
    mRoot = pRoot;
    mManifest = pManifest;
  }

  @Override
  public String getName() { return mName; }

  /** @return the module's folder */
  public File getRoot() { return mRoot; }

  @Override
  public Manifest getManifest() { return mManifest; }

  @Override
  public String getAttribute(String pName) {
    return mManifest.getMainAttributes().getValue(pName);
  }

  @Override
  public List<String> getListAttribute(String pName) {
    String value = getAttribute(pName);
    if (value == null) return null;
    List<String> list = new ArrayList<>();
    for (String part : value.trim().split("\\s+")) if (part.length() > 0) list.add(part);
    return list;
  }

  @Override
  public String toString() {
    return "AppModule[" + mName + " at " + mRoot + "]";
  }
}
