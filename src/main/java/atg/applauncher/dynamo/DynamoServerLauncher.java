package atg.applauncher.dynamo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the command lines of the program's tools.
 */
public class DynamoServerLauncher {

  static final Pattern sVariable = Pattern.compile("\\$\\{([^}]+)\\}");

  /**
   * Expands, in place, each ${NAME} in the arguments to the system property
   * NAME, or else the environment variable NAME; an unknown name is left as
   * it is.
   * @param pArgs the arguments
   */
  public static void expandCommandLineArgs(String[] pArgs) {
    for (int i = 0; i < pArgs.length; i++) {
      if (pArgs[i] == null || pArgs[i].indexOf("${") < 0) continue;
      Matcher m = sVariable.matcher(pArgs[i]);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
        String value = System.getProperty(m.group(1));
        if (value == null) value = System.getenv(m.group(1));
        m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
      }
      m.appendTail(sb);
      pArgs[i] = sb.toString();
    }
  }
}
