package atg.repository.test;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs XML repository test scripts (see ValidatedTestParser): each action of the script is
 * run in order against the repository it names, or this component's repository. An action
 * that throws a Warning is recorded and the script goes on; any other failure stops it.
 */
public class Test extends GenericService
{
  MutableRepository mRepository;

  /** Sets the repository that actions naming none work on. */
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public MutableRepository getRepository() { return mRepository; }

  /**
   * Runs the script in the file; returns the result of each action (the item an add action
   * added, the text of a dump, the Warning of an action that could not run).
   */
  public List<Object> runScript(String pFileName) throws Exception {
    try (InputStream in = new FileInputStream(pFileName)) {
      return runScript(in);
    }
  }

  /** Runs the script read from the stream. */
  public List<Object> runScript(InputStream pScript) throws Exception {
    List<Action> actions = ValidatedTestParser.parse(pScript, this);
    List<Object> results = new ArrayList<Object>();
    for (Action a : actions) {
      if (isLoggingDebug())
        logDebug("running " + a);
      try {
        results.add(a.execute(null));
      }
      catch (Warning w) {
        if (isLoggingWarning())
          logWarning(a + ": " + w.getMessage());
        results.add(w);
      }
    }
    return results;
  }
}
