package atg.applauncher;

import atg.applauncher.versioner.Versionator;

import java.io.File;

/**
 * The AppModuleManager of a local installation whose version the
 * Versionator reads.
 */
public class MultiInstallLocalAppModuleManager extends AppModuleManager {

  final Versionator mVersionator;

  /**
   * @param pRoot the root folder of the installation
   */
  public MultiInstallLocalAppModuleManager(File pRoot) {
    super(pRoot);
    mVersionator = new Versionator(this);
  }

  /** @return what reads the version of the installation */
  public Versionator getVersionator() {
    return mVersionator;
  }
}
