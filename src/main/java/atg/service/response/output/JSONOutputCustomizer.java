package atg.service.response.output;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import atg.service.actor.Model;
import atg.service.actor.ModelBean;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Writes an object graph as JSON: the output is a JSONObject whose values are JSON objects,
 * arrays and simple values, built down to the maximum nesting depth and then turned into text.
 */
public class JSONOutputCustomizer extends OutputCustomizerImpl {

  /**
   * @return a new, empty JSONObject
   */
  public Object createOutputContainer(Map<OptionKey, ?> pOptions) throws OutputException {
    return new JSONObject();
  }

  /**
   * @return a JSONObject of the properties of a bean
   */
  public Object createBeanOutput(Object pTargetObject, int pNestingDepth, Map<OptionKey, ?> pOptions,
                                 Stack<Object> pAncestors) throws OutputException {
    JSONObject obj = new JSONObject();
    createOutputObject(pTargetObject, obj, pNestingDepth, pOptions, pAncestors);
    return obj;
  }

  public String generateResponse(Object pTargetObject, Map<OptionKey, ?> pOptions) throws OutputException {
    return generateResponseAsObject(pTargetObject, pOptions).toString();
  }

  /**
   * Builds the JSON of an object. With user input in the options, the result holds the input
   * and the object under the response key; otherwise the object's own values.
   */
  public Object generateResponseAsObject(Object pTargetObject, Map<OptionKey, ?> pOptions) throws OutputException {
    JSONObject container = (JSONObject) createOutputContainer(pOptions);
    Stack<Object> ancestors = new Stack<Object>();
    String userInput = getUserInput(pOptions);
    if (userInput != null) {
      add(container, getUserInputKey(pOptions), userInput);
      addValueToOutputObject(getResponseKey(pOptions), pTargetObject, container, 0, pOptions, ancestors);
    }
    else if (isSimpleType(pTargetObject) || pTargetObject instanceof List || pTargetObject instanceof Set
             || (pTargetObject != null && pTargetObject.getClass().isArray()))
      addValueToOutputObject(getRootElementString(pOptions), pTargetObject, container, 0, pOptions, ancestors);
    else
      createOutputObject(pTargetObject, container, 0, pOptions, ancestors);
    return container;
  }

  public void generateAndWriteResponse(Object pTargetObject, DynamoHttpServletResponse pResponse,
                                       Map<OptionKey, ?> pOptions) throws OutputException, IOException {
    writeResponseFromObject(generateResponseAsObject(pTargetObject, pOptions), pResponse, null, pOptions);
  }

  public void writeResponseFromObject(Object pData, DynamoHttpServletResponse pResponse, Writer pWriter,
                                      Map<OptionKey, ?> pOptions) throws OutputException, IOException {
    writeResponseFromJSONObject((JSONObject) pData, pResponse, pWriter, pOptions);
  }

  /**
   * Writes JSON text to a writer, or to the response with the JSON content type.
   * @param pData the JSON
   * @param pResponse the response, or null
   * @param pWriter the writer, or null for the response's
   * @param pOptions the options
   * @exception IOException if writing fails
   */
  public void writeResponseFromJSONObject(JSONObject pData, DynamoHttpServletResponse pResponse, Writer pWriter,
                                          Map<OptionKey, ?> pOptions) throws IOException {
    Writer out = pWriter;
    if (out == null) {
      pResponse.setContentType(getMimeTypes()[0] + "; charset=UTF-8");
      out = pResponse.getWriter();
    }
    out.write(pData.toString());
    out.flush();
  }

  //-------------------------------------
  // Adding values

  public void addArrayToOutputObject(String pPropertyName, Object[] pValue, Object pParent, int pNestingDepth,
                                     Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    addCollection(pPropertyName, Arrays.asList(pValue), pParent, pNestingDepth, pOptions, pAncestors);
  }

  public void addPrimitiveArrayToOutputObject(String pPropertyName, Object pValue, Object pParent, int pNestingDepth,
                                              Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    if (!continueNesting(pNestingDepth, getMaxNestingDepth(pOptions)))
      return;
    if (pValue instanceof char[]) {
      add(pParent, pPropertyName, new String((char[]) pValue));
      return;
    }
    JSONArray array = new JSONArray();
    int len = java.lang.reflect.Array.getLength(pValue);
    for (int i = 0; i < len; i++)
      add(array, null, java.lang.reflect.Array.get(pValue, i));
    add(pParent, pPropertyName, array);
  }

  public void addListToOutputObject(String pPropertyName, List<?> pValue, Object pParent, int pNestingDepth,
                                    Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    addCollection(pPropertyName, pValue, pParent, pNestingDepth, pOptions, pAncestors);
  }

  public void addSetToOutputObject(String pPropertyName, Set<?> pValue, Object pParent, int pNestingDepth,
                                   Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    addCollection(pPropertyName, pValue, pParent, pNestingDepth, pOptions, pAncestors);
  }

  public void addMapToOutputObject(String pPropertyName, Map<String, ?> pValue, Object pParent, int pNestingDepth,
                                   Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    if (!continueNesting(pNestingDepth, getMaxNestingDepth(pOptions)))
      return;
    JSONObject obj = new JSONObject();
    createOutputObject(pValue, obj, pNestingDepth, pOptions, pAncestors);
    add(pParent, pPropertyName == null ? getMapElementString(pOptions) : pPropertyName, obj);
  }

  /**
   * Adds any value, by its kind: simple values as they are (dates formatted, classes by name),
   * arrays, lists, sets and maps through their add methods one level deeper, and other objects
   * as nested JSON objects of their properties.
   */
  @SuppressWarnings("unchecked")
  public void addValueToOutputObject(String pPropertyName, Object pValue, Object pParent, int pNestingDepth,
                                     Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    if (!continueNesting(pNestingDepth, getMaxNestingDepth(pOptions)))
      return;
    String name = isValidObjectName(pPropertyName) ? pPropertyName : getCollectionElementString(pOptions);
    Object value = pValue;
    if (value instanceof ModelBean && isSimpleType(value)) {
      ModelBean bean = (ModelBean) value;
      value = bean.getSource();
      Object mime = bean.getAttribute(Model.StandardAttributeKey.EmbeddedMimeType);
      if (mime != null && value instanceof String && Arrays.asList(getMimeTypes()).contains(mime)) {
        try {
          value = new JSONObject((String) value);
        }
        catch (JSONException exc) {
          throw new OutputException(exc);
        }
      }
    }
    if (value == null)
      add(pParent, name, JSONObject.NULL);
    else if (value instanceof Throwable)
      add(pParent, name, ((Throwable) value).getMessage());
    else if (value instanceof JSONObject || value instanceof JSONArray)
      add(pParent, name, value);
    else if (isSimpleType(value)) {
      if (value instanceof Date && isEnableFormatDateOutput(pOptions))
        value = formatStringForDate((Date) value, getTimeZoneId(pOptions));
      else if (value instanceof Class) {
        value = ((Class<?>) value).getName();
        if (isAtSymbolPrependedToClass() && "class".equalsIgnoreCase(name))
          name = "@class";
      }
      else if (value instanceof Enum)
        value = ((Enum<?>) value).name();
      add(pParent, name, value);
    }
    else if (value.getClass().isArray()) {
      if (value.getClass().getComponentType().isPrimitive())
        addPrimitiveArrayToOutputObject(name, value, pParent, pNestingDepth + 1, pOptions, pAncestors);
      else
        addArrayToOutputObject(name, (Object[]) value, pParent, pNestingDepth + 1, pOptions, pAncestors);
    }
    else if (value instanceof List)
      addListToOutputObject(name, (List<?>) value, pParent, pNestingDepth + 1, pOptions, pAncestors);
    else if (value instanceof Set)
      addSetToOutputObject(name, (Set<?>) value, pParent, pNestingDepth + 1, pOptions, pAncestors);
    else if (value instanceof Map)
      addMapToOutputObject(name, (Map<String, ?>) value, pParent, pNestingDepth + 1, pOptions, pAncestors);
    else {
      if (!continueNesting(pNestingDepth + 1, getMaxNestingDepth(pOptions)))
        return;
      add(pParent, name, createBeanOutput(value, pNestingDepth + 1, pOptions, pAncestors));
    }
  }

  /** Adds the elements of a collection as a JSON array. */
  private void addCollection(String pPropertyName, java.util.Collection<?> pValue, Object pParent, int pNestingDepth,
                             Map<OptionKey, ?> pOptions, Stack<Object> pAncestors) throws OutputException {
    if (!continueNesting(pNestingDepth, getMaxNestingDepth(pOptions)))
      return;
    JSONArray array = new JSONArray();
    for (Object element : pValue)
      addValueToOutputObject(null, element, array, pNestingDepth, pOptions, pAncestors);
    add(pParent, pPropertyName == null ? getArrayElementString(pOptions) : pPropertyName, array);
  }

  /** Puts a value into an object under a name, or appends it to an array. */
  private static void add(Object pParent, String pName, Object pValue) throws OutputException {
    try {
      if (pParent instanceof JSONArray)
        ((JSONArray) pParent).put(pValue);
      else
        ((JSONObject) pParent).put(pName, pValue);
    }
    catch (JSONException exc) {
      throw new OutputException(exc);
    }
  }
}
