package atg.nucleus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The environment settings of the program: the system properties, over the
 * ATG-INF/dynamo.env file that assembling the program into an application
 * writes onto the class path.
 */
public class DynamoEnv {

  /** Where the assembled application keeps its environment file */
  public static final String DYNAMO_ENV_RESOURCE = "ATG-INF/dynamo.env";

  /** The setting that keeps repositories from reading or writing their database */
  public static final String AVOID_DATABASE_ACCESS = "atg.dynamo.avoid-database-access";

  /** The settings of the environment file, if there is one */
  static final Properties sEnv = new Properties();

  /** True if the environment file was found */
  static final boolean sBigEar;

  static {
    boolean found = false;
    ClassLoader loader = DynamoEnv.class.getClassLoader();
    try (InputStream in = loader == null ? null : loader.getResourceAsStream(DYNAMO_ENV_RESOURCE)) {
      if (in != null) {
        sEnv.load(in);
        found = true;
      }
    }
    catch (IOException exc) {
      found = false;
    }
    sBigEar = found;
  }

  /**
   * Returns a setting: the system property of the name, else the value in
   * the environment file.
   * @param pName the name
   * @return the value, or null
   */
  public static String getProperty(String pName) {
    String value = System.getProperty(pName);
    return value != null ? value : sEnv.getProperty(pName);
  }

  /**
   * @param pName the name of a setting
   * @return true if the setting is "true"
   */
  public static boolean getBooleanProperty(String pName) {
    return "true".equalsIgnoreCase(getProperty(pName));
  }

  /** @return true if the program runs as an assembled application, with its environment file */
  public static boolean isBigEar() {
    return sBigEar;
  }

  /** @return true if the setting atg.dynamo.avoid-database-access is "true" */
  public static boolean isAvoidingDatabaseAccess() {
    return getBooleanProperty(AVOID_DATABASE_ACCESS);
  }
}
