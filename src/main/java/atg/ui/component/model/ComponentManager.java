package atg.ui.component.model;

import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Writes the configuration of components into the layers (folders) of the
 * configuration path: the properties set in a ConfigurationState go into the
 * component's .properties file of the named layer, over what that file
 * already holds.
 */
public class ComponentManager extends GenericService {

  /**
   * Finds the layer of the configuration path with the given name: the name
   * of its file system's descriptor, or its display name.
   * @param pLayer the layer name
   * @return the file system, or null if no layer has that name
   */
  public VirtualFileSystem findLayer(String pLayer) {
    Nucleus nucleus = getNucleus() != null ? getNucleus() : Nucleus.getGlobalNucleus();
    ConfigurationFileSystems systems = nucleus == null ? null : nucleus.getConfigurationFileSystems();
    if (systems == null) return null;
    if (pLayer == null) return systems.getDefaultUpdateSystem();
    VirtualFileSystem[] all = systems.getFileSystems();
    for (int i = all.length - 1; i >= 0; i--) {
      if (pLayer.equals(all[i].getDescriptor().getName())
          || pLayer.equals(all[i].getDescriptor().getDisplayName())) return all[i];
    }
    return null;
  }

  /**
   * Writes the properties set in a configuration state into the component's
   * .properties file of a layer.  Properties the file held before and the
   * state does not set stay.
   * @param pPath the Nucleus path of the component
   * @param pState the configuration state; its unset (null) properties are not written
   * @param pLayer the name of the layer, or null for the layer updates go to
   * @return true if the file was written
   */
  public boolean setConfigurationState(String pPath, ConfigurationState pState, String pLayer) {
    VirtualFileSystem layer = findLayer(pLayer);
    if (layer == null) {
      if (isLoggingError()) logError("No configuration layer named " + pLayer + " for " + pPath);
      return false;
    }
    if (layer.getDescriptor().isReadOnly()) {
      if (isLoggingError()) logError("Configuration layer " + pLayer + " is read-only");
      return false;
    }
    String path = pPath.startsWith("/") ? pPath : "/" + pPath;
    VirtualFile file = layer.getFile(path + ".properties");
    Properties props = new Properties();
    try {
      if (file.exists()) {
        try (InputStream in = file.getInputStream()) {
          props.load(in);
        }
      }
      else if (pState.getComponentClass() != null) {
        props.setProperty("$class", pState.getComponentClass().getName());
      }
      if (pState.getScope() != null) props.setProperty(ConfigurationState.SCOPE_PROPERTY, pState.getScope());
      if (pState.getDescription() != null)
        props.setProperty(ConfigurationState.DESCRIPTION_PROPERTY, pState.getDescription());
      for (Enumeration e = pState.listPropertyNames(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        ConfigurationProperty prop = pState.getProperty(name);
        if (prop != null) prop.addToProperties(props, name);
      }
      VirtualFile parent = file.getParentFile();
      if (parent != null && !parent.exists()) parent.mkdirs();
      try (OutputStream out = file.getOutputStream()) {
        props.store(out, null);
      }
      return true;
    }
    catch (IOException exc) {
      if (isLoggingError()) logError("Could not write the configuration of " + pPath + " into " + pLayer, exc);
      return false;
    }
  }
}
