package atg.appassembly;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A J2EE module declared in the manifest of a module of the installation.
 */
public class J2EEModuleInfoImpl implements J2EEModuleInfo {

  final String mName;
  final File mSourceFile;
  final int mModuleType;
  final String mContextRoot;
  final boolean mEnterpriseNucleusWar;
  final boolean mBootstrapModule;
  final boolean mUseDynamoClassPath;
  final boolean mTempSourceFile;
  String mOutputDirectoryName;

  /**
   * @param pName the module's path as declared
   * @param pSourceFile the module's file or folder
   * @param pModuleType {@link #WEB_MODULE} or {@link #EJB_MODULE}
   * @param pContextRoot the context root of a web module, or null for "/" and the URI's base name
   * @param pEnterpriseNucleusWar true for the web application that starts Nucleus
   * @param pBootstrapModule true for a module that is always copied
   * @param pUseDynamoClassPath true for an EJB jar that gets the libraries on its Class-Path
   * @param pTempSourceFile true if the source was made for this assembly
   */
  public J2EEModuleInfoImpl(String pName, File pSourceFile, int pModuleType, String pContextRoot,
                            boolean pEnterpriseNucleusWar, boolean pBootstrapModule,
                            boolean pUseDynamoClassPath, boolean pTempSourceFile) {
    mName = pName;
    mSourceFile = pSourceFile;
    mModuleType = pModuleType;
    mContextRoot = pContextRoot;
    mEnterpriseNucleusWar = pEnterpriseNucleusWar;
    mBootstrapModule = pBootstrapModule;
    mUseDynamoClassPath = pUseDynamoClassPath;
    mTempSourceFile = pTempSourceFile;
  }

  @Override
  public String getName() { return mName; }

  @Override
  public File getSourceFile() { return mSourceFile; }

  @Override
  public String getModuleURI() { return mSourceFile.getName(); }

  @Override
  public String getOutputDirectoryName() { return mOutputDirectoryName; }

  /** @param pName the folder name in the application, used instead of the URI */
  public void setOutputDirectoryName(String pName) { mOutputDirectoryName = pName; }

  @Override
  public int getModuleType() { return mModuleType; }

  @Override
  public String getContextRoot() {
    if (mContextRoot != null)
      return mContextRoot;
    String base = getModuleURI();
    int dot = base.lastIndexOf('.');
    return "/" + (dot > 0 ? base.substring(0, dot) : base);
  }

  @Override
  public Manifest getManifest() {
    Manifest manifest = null;
    try {
      if (mSourceFile.isDirectory()) {
        File f = new File(mSourceFile, JarFile.MANIFEST_NAME.replace('/', File.separatorChar));
        if (f.isFile()) {
          try (InputStream in = new FileInputStream(f)) {
            manifest = new Manifest(in);
          }
        }
      }
      else if (mSourceFile.isFile()) {
        try (JarFile jar = new JarFile(mSourceFile)) {
          manifest = jar.getManifest();
        }
      }
    }
    catch (IOException exc) {
      manifest = null;
    }
    if (manifest == null)
      manifest = new Manifest();
    if (manifest.getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION) == null)
      manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    return manifest;
  }

  @Override
  public boolean isEnterpriseNucleusWar() { return mEnterpriseNucleusWar; }

  @Override
  public boolean isBootstrapModule() { return mBootstrapModule; }

  @Override
  public boolean isUseDynamoClassPath() { return mUseDynamoClassPath; }

  @Override
  public boolean isTempSourceFile() { return mTempSourceFile; }

  @Override
  public String toString() {
    return "J2EEModuleInfo[" + mName + " at " + mSourceFile + "]";
  }
}
