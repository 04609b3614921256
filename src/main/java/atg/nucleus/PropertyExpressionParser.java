package atg.nucleus;

/**
 * Evaluates the expressions written in braces inside property values, such
 * as the "{atg.dynamo.home}" of "file:{atg.dynamo.home}/data": an expression
 * names a setting of the environment (a system property, or a value of the
 * environment file).
 */
public class PropertyExpressionParser {

  /**
   * Evaluates an expression.
   * @param pExpression the name of a setting, without the braces
   * @return its value, or "" if it is not set
   */
  public static String evaluateExpression(String pExpression) {
    if (pExpression == null) return "";
    String value = DynamoEnv.getProperty(pExpression.trim());
    return value == null ? "" : value;
  }
}
