package atg.nucleus;

import atg.vfs.VirtualFile;

import java.io.IOException;
import java.util.Properties;

/**
 * Reads a .properties file of the configuration path in some other way than
 * java.util.Properties does.
 */
public interface PropertiesFileLoader {

  /**
   * Loads the file into the properties.
   * @param pProperties the properties to fill
   * @param pFile the file
   * @return the text of the file
   * @exception IOException if the file cannot be read
   */
  public String loadAndRead(Properties pProperties, VirtualFile pFile) throws IOException;
}
