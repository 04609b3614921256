package atg.adapter.gsa.sample;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import java.io.File;

/**
 * Base of the command line samples: a sample's main keeps its own arguments with saveArgs and
 * hands the rest to runParser, which starts Nucleus, resolves the repository, runs the sample's
 * go method on it and stops Nucleus again. The rest of the arguments are
 * [config-path [repository-path]]; the config path defaults to the system property
 * atg.configpath or else src/main/config, the repository to /atg/dynamo/service/jdbc/SQLRepository.
 */
public abstract class Harness {

  /** The repository used when none is named */
  public static final String DEFAULT_REPOSITORY = "/atg/dynamo/service/jdbc/SQLRepository";

  static String[] sArgs = new String[0];

  /**
   * Prints a line to standard output.
   * @param pLine the line
   */
  public static void pln(String pLine) {
    System.out.println(pLine);
  }

  /**
   * Keeps the sample's own arguments.
   * @param pArgs all command line arguments
   * @param pCount the number of leading arguments that belong to the sample
   * @return the arguments after them
   */
  public static String[] saveArgs(String[] pArgs, int pCount) {
    int n = Math.min(pCount, pArgs.length);
    sArgs = new String[n];
    System.arraycopy(pArgs, 0, sArgs, 0, n);
    String[] rest = new String[pArgs.length - n];
    System.arraycopy(pArgs, n, rest, 0, rest.length);
    return rest;
  }

  /**
   * @param pIndex the index of one of the sample's own arguments
   * @return the argument
   */
  public String getArg(int pIndex) {
    return sArgs[pIndex];
  }

  /**
   * Runs the sample against a repository.
   * @param pRepository the repository
   * @exception RepositoryException if the repository fails
   */
  public abstract void go(Repository pRepository) throws RepositoryException;

  /**
   * Starts Nucleus, runs a sample on the repository, and stops Nucleus.
   * @param pClassName the sample class, a subclass of Harness
   * @param pArgs [config-path [repository-path]]
   * @exception Exception if the sample cannot run
   */
  public static void runParser(String pClassName, String[] pArgs) throws Exception {
    String configPath = pArgs.length > 0 ? pArgs[0] : System.getProperty("atg.configpath", "src/main/config");
    String repositoryPath = pArgs.length > 1 ? pArgs[1] : DEFAULT_REPOSITORY;
    Harness sample = (Harness) Class.forName(pClassName).getDeclaredConstructor().newInstance();
    Nucleus nucleus = Nucleus.startNucleus(new String[] { configPath, "-initialService", "/Initial" });
    try {
      Object rep = nucleus.resolveName(repositoryPath);
      if (!(rep instanceof Repository))
        throw new RepositoryException("No repository at " + repositoryPath + " in config path " + configPath.replace(File.pathSeparator, " "));
      sample.go((Repository) rep);
    }
    finally {
      nucleus.stopService();
    }
  }
}
