package atg.droplet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One use of a droplet in a page, as a page editor's customizer edits it: the droplet's name
 * and the parameters given to it.
 */
public class DropletInvocation
{
  String mDropletName;
  final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();

  /** Creates the invocation of a droplet */
  public DropletInvocation(String pDropletName) {
    mDropletName = pDropletName;
  }

  /** Returns the droplet's Nucleus name */
  public String getDropletName() { return mDropletName; }

  /** Returns the parameters given to the droplet, by name */
  public Map<String, Object> getParameters() { return mParameters; }
}
