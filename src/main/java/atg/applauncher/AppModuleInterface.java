package atg.applauncher;

import java.util.List;
import java.util.jar.Manifest;

/**
 * A module of the installation: a folder with a META-INF/MANIFEST.MF whose
 * main attributes (ATG-Config-Path, ATG-Class-Path, ATG-Required ...) say
 * what the module brings.
 */
public interface AppModuleInterface {

  /** @return the name of the module, such as "DAS" or "DCS.Search" */
  public String getName();

  /** @return the module's manifest */
  public Manifest getManifest();

  /**
   * @param pName the name of a main attribute of the manifest
   * @return its value, or null
   */
  public String getAttribute(String pName);

  /**
   * @param pName the name of a main attribute whose value is a list separated by white space
   * @return a new list of the values, or null if the attribute is not set
   */
  public List<String> getListAttribute(String pName);
}
