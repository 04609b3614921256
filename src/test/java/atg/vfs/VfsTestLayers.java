package atg.vfs;

import atg.nucleus.Nucleus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Starts Nucleus for the vfs tests from the shipped layer, a test layer
 * under src/test/resources/vfs, and a layer written into a temporary folder
 * that sets what depends on the folder (local paths, URIs).
 */
public class VfsTestLayers {

  /**
   * @param pLayer the test layer under src/test/resources/vfs
   * @param pTmp the temporary folder; the generated layer goes to pTmp/layer
   * @param pComponents component path to the text of its .properties
   */
  public static Nucleus start(String pLayer, Path pTmp, Map<String, String> pComponents)
    throws Exception
  {
    return Nucleus.startNucleus(new String[] { configPath(pLayer, pTmp, pComponents), "-initialService", "/Initial" });
  }

  /**
   * Writes the generated layer and returns the absolute config path of the three layers.
   * @param pLayer the test layer under src/test/resources/vfs
   * @param pTmp the temporary folder; the generated layer goes to pTmp/layer
   * @param pComponents component path to the text of its .properties
   */
  public static String configPath(String pLayer, Path pTmp, Map<String, String> pComponents)
    throws Exception
  {
    Path layer = pTmp.resolve("layer");
    for (Map.Entry<String, String> e : pComponents.entrySet()) {
      Path file = layer.resolve(e.getKey().substring(1) + ".properties");
      Files.createDirectories(file.getParent());
      Files.writeString(file, e.getValue().replace("\\", "\\\\") + "\n");
    }
    Files.createDirectories(layer);
    return new File("src/main/config").getAbsolutePath() + File.pathSeparator +
      new File("src/test/resources/vfs/" + pLayer).getAbsolutePath() + File.pathSeparator + layer.toAbsolutePath();
  }
}
