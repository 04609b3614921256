package atg.service.response.output;

import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Writes an object graph in an output format (JSON ...). The output is built in an output
 * container (createOutputContainer), which the add methods fill with named values, nested
 * down to the maximum nesting depth.
 */
public interface OutputCustomizer {

  /**
   * The key of an option of the output.
   */
  public interface OptionKey {
  }

  /**
   * The options the customizers read.
   */
  public static enum StandardOptionKey implements OptionKey {
    /** The output format, such as "json". */
    Format,
    /** An Integer limiting the nesting depth. */
    MaxNestingDepth,
    /** Text of the user's request, echoed at the top of the output. */
    UserInput,
    /** The key the user input is written under. */
    UserInputKey,
    /** The key the response is written under when user input is echoed. */
    ResponseKey,
    /** A Boolean: write dates as formatted strings. */
    EnableFormatDateOutput,
    /** The time zone id dates are formatted in. */
    TimeZoneId
  }

  public Object createOutputContainer(Map<OptionKey, ?> pOptions) throws OutputException;

  public Object createBeanOutput(Object pTargetObject, int pNestingDepth, Map<OptionKey, ?> pOptions,
                                 Stack<Object> pAncestors) throws OutputException;

  /**
   * Writes an object.
   * @param pTargetObject the object
   * @param pOptions the options
   * @return the output as a string
   * @exception OutputException if it cannot be written
   */
  public String generateResponse(Object pTargetObject, Map<OptionKey, ?> pOptions) throws OutputException;

  /**
   * Builds the output of an object without turning it into text.
   * @param pTargetObject the object
   * @param pOptions the options
   * @return the output container
   * @exception OutputException if it cannot be built
   */
  public Object generateResponseAsObject(Object pTargetObject, Map<OptionKey, ?> pOptions) throws OutputException;

  /**
   * Writes an object to a response.
   * @param pTargetObject the object
   * @param pResponse the response
   * @param pOptions the options
   * @exception OutputException if it cannot be built
   * @exception IOException if it cannot be written
   */
  public void generateAndWriteResponse(Object pTargetObject, DynamoHttpServletResponse pResponse,
                                       Map<OptionKey, ?> pOptions) throws OutputException, IOException;

  public void addArrayToOutputObject(String pPropertyName, Object[] pValue, Object pParent, int pNestingDepth,
                                     Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  public void addPrimitiveArrayToOutputObject(String pPropertyName, Object pValue, Object pParent, int pNestingDepth,
                                              Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  public void addListToOutputObject(String pPropertyName, List<?> pValue, Object pParent, int pNestingDepth,
                                    Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  public void addSetToOutputObject(String pPropertyName, Set<?> pValue, Object pParent, int pNestingDepth,
                                   Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  public void addMapToOutputObject(String pPropertyName, Map<String, ?> pValue, Object pParent, int pNestingDepth,
                                   Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  public void addValueToOutputObject(String pPropertyName, Object pValue, Object pParent, int pNestingDepth,
                                     Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException;

  /**
   * Writes a built output container to a response or writer.
   * @param pData the container
   * @param pResponse the response, or null
   * @param pWriter the writer to use, or null for the response's
   * @param pOptions the options
   * @exception OutputException if it cannot be written
   * @exception IOException if writing fails
   */
  public void writeResponseFromObject(Object pData, DynamoHttpServletResponse pResponse, Writer pWriter,
                                      Map<OptionKey, ?> pOptions) throws OutputException, IOException;
}
