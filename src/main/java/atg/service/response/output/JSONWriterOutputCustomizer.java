package atg.service.response.output;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;
import atg.service.actor.Model;
import atg.service.actor.ModelBean;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Implementation of the OutputCustomizer interface that provides a JSONWriter instance as its output container.
 * This class should be used only if a JSON writer stream implementation is required for the OutputCustomizer.
 * In most cases, the alternate implementation JSONOutputCustomizer should be preferred which provides an 
 * implementation which produces a JSON object graph instead.
 * 
 * Known restrictions when using this customizer:
 * An alternate output customizer accessible via getAlternateOutputCustomizer() must be provided to implement the
 * {@link OutputCustomizer#generateResponse(Object, Map<OptionKey, ?>)} method.
 * 
 * @see OutputCustomizer
 *
 */
public class JSONWriterOutputCustomizer 
	extends JSONOutputCustomizer
{
	//---------------------------------------------------------------------------
	// property: CLASS_VERSION
	//---------------------------------------------------------------------------
	/** Standard version header. */
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/service/response/output/JSONWriterOutputCustomizer.java#4 $$Change: 1179550 $";
	
	//---------------------------------------------------------------------------
	public enum Type
	{
		/**
		 * Pushed by JSONWriter2 so callers can tell whether the next value needs a key (inside an
		 * object) or not (inside an array).
		 */
		OBJECT,
		ARRAY
	};
	
	//---------------------------------------------------------------------------
	// property: AlternateOutputCustomizer
	private OutputCustomizer mAlternateOutputCustomizer = null;
	
    /**
     * This customizer doesn't directly provide an implementation for the {@link OutputCustomizer#generateResponse(Object, Map<OptionKey, ?>)} method.
     * Instead, a "logical sibling" customizer that does direct JSON representation serialization
     * must be provided for this purpose.
     * 
     * @return AlternateOutputCustomizer.
     */
    public OutputCustomizer getAlternateOutputCustomizer() {
        // Stays null until set. generateResponse and generateResponseAsObject call through it
        // without a check.
        return mAlternateOutputCustomizer;
    }

    /**
     * This is the "logical sibling" customizer used by this customizer.
     * 
     * @param pAlternateOutputCustomizer The AlternateOutputCustomizer to set.
     * @see #getAlternateOutputCustomizer
     */
    public void setAlternateOutputCustomizer(OutputCustomizer pAlternateOutputCustomizer) {
        mAlternateOutputCustomizer = pAlternateOutputCustomizer;
    }
	
	//---------------------------------------------------------------------------
    // [OutputCustomizer implementation]
    //---------------------------------------------------------------------------
	
	/**
	 * @return A JSONWriter instance.
	 */
	@Override
    public Object createOutputContainer(Map<OptionKey,?> pOptions) throws OutputException {
	    DynamoHttpServletRequest req;
        try {
            // A current request is required here, and the writer is taken from its response, so
            // output goes to the client as it is produced.
            req = ServletUtil.getCurrentRequest();
            DynamoHttpServletResponse response = req.getResponse();
            Writer w = response.getWriter();
            // The other methods cast the container to JSONWriter2 and rely on its object/array
            // tracking, so a plain JSONWriter would not do.
            return new JSONWriter2(w);
        } catch (IOException pE) {
            throw new OutputException(pE);
        }
	}
	
	/**
	 * {@inheritDoc}
	 * <p>This implementation does not support this method and throws a runtime exception.
	 */
	@Override
    public Object createBeanOutput(Object pTargetObject, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException
	{
		// A streaming writer yields no detached bean object to return. Beans are written inline by
		// addObjectToJSONWriter instead.
		throw new RuntimeException("Unexpected use of createBeanOutput method in JSONWriterOutputCustomizer class - not supported with JSONWriter");
	}
	
	/**
	 * {@inheritDoc}
	 * <p>This implementation delegates to the alternate output customizer.
	 */
	@Override
    public String generateResponse(Object pTargetObject, Map<OptionKey,?> pOptions) throws OutputException {
		// Building a String or an object graph needs a retained representation, so this goes
		// through the sibling. That sibling must be set, or this call throws NullPointerException.
		return this.getAlternateOutputCustomizer().generateResponse(pTargetObject,pOptions);
	}

	@Override
    public Object generateResponseAsObject(Object pTargetObject, Map<OptionKey,?> pOptions) throws OutputException {
        return this.getAlternateOutputCustomizer().generateResponseAsObject(pTargetObject,pOptions);
    }
	
	/**
	 * The writer from createOutputContainer is bound to the response's writer, so serialising is
	 * the write itself and pResponse is not used. Trace logging runs only after the whole response
	 * has been written.
	 */
	@Override
    public void generateAndWriteResponse(Object pTargetObject, DynamoHttpServletResponse pResponse, Map<OptionKey,?> pOptions) throws OutputException, IOException {
	    //this will create a JSONWriter and use its native methods for JSON representation serialization
		Object outObj = this.generateResponseAsJSONWriter(pTargetObject, pOptions);
		if (this.isLoggingTrace()) {
			DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
			StringBuilder b = new StringBuilder();
			// Without a current request only the response part is logged.
			if (req!=null) {
				b.append("REQUEST:\n").append(req.toString()).append("\n");
			}
			b.append("RESPONSE:\n").append(((JSONWriter2) outObj).mDebugStringWriter);
			this.logTrace(b.toString());
		}
	}
	
	/**
	 * Serialises straight into the current response's writer. Every object() is paired with
	 * endObject() so nesting is closed before returning. An exception partway through leaves the
	 * output partly written.
	 */
	public JSONWriter2 generateResponseAsJSONWriter(Object pTargetObject, Map<OptionKey,?> pOptions) throws OutputException {
		try {
			JSONWriter2 jsonWriter = (JSONWriter2) this.createOutputContainer(pOptions);
			
			// Objects can be nested, keep track of nesting ancestry. 
			Stack<Object> ancestors = new Stack<Object>();
						
			// With user input present the root object holds two keys. For example, input key "q",
			// input "shoes" and response key "result" give {"q":"shoes","result":...}. Without
			// user input, the target's own properties fill the root object.
			String userInput = getUserInput(pOptions);
			if (userInput != null) {
				String inputKey = getUserInputKey(pOptions);
				jsonWriter.object();
				jsonWriter.key(inputKey);
				jsonWriter.value(userInput);
				addValueToJSONWriter(getResponseKey(pOptions), pTargetObject, jsonWriter, 0, pOptions, ancestors);
				jsonWriter.endObject();
			} else {
		        jsonWriter.object();
				createOutputObject(pTargetObject,jsonWriter,0,pOptions,ancestors);
				jsonWriter.endObject();
			}
						
			//this will format properly as there are matching begin/end calls 
			return jsonWriter;
		} catch (JSONException pE) {
			throw new OutputException(pE);
		} 
	}	
	
    //---------------------------------------------------------------------------
    // [Using specialized JSONWriter instance]
    //---------------------------------------------------------------------------
	
    /**
     * This method is used to add an array or native Java primitive array to the object being written.
     */
	@Override
    @SuppressWarnings("unchecked")
	public void addArrayToOutputObject(String pPropertyName, Object[] pValue, Object pParent, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException {
		try {
			// pParent must be the JSONWriter2 from createOutputContainer. Any other container
			// fails this cast, and the same holds for the other add*ToOutputObject methods.
			addArrayToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions,pAncestors);
		} catch (JSONException pE) {
			throw new OutputException(pE);
		}
	}
	
	
    /**
     * Writes an array or Java primitive array to JSONWriter instance.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue A java array or primitive array to be written to array
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * 
     * @exception OutputException
     * @exception JSONException
     */
	protected void addArrayToJSONWriter(String pPropertyName, 
			Object pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
			Stack<Object> pAncestors) 
			throws OutputException, JSONException
	{
        // The limit is checked before the key, so an array past the maximum depth leaves no trace,
        // not even its key.
        int maxNestingDepth = getMaxNestingDepth(pOptions);
        if (!continueNesting(pNestingDepth, maxNestingDepth)) {
            if (isLoggingDebug()) {
                logDebug("reached max depth "+maxNestingDepth);
            }
            return;
        }
        // A primitive array cannot be cast to Object[], so it takes its own path, which takes no
        // ancestor stack.
        Class<?> cls = pValue.getClass().getComponentType();
        if (cls.isPrimitive()) {
	        addPrimitiveArrayToJSONWriter(pPropertyName,pValue,pJSON,pNestingDepth,pOptions);
        } else {
	        addObjectArrayToJSONWriter(pPropertyName,(Object[])pValue,pJSON,pNestingDepth,pOptions,pAncestors);
        }
	}
	
    /**
     * Writes an array of objects to JSONWriter instance.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue A java array or primitive array to be written to array
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * 
     * @exception OutputException
     * @exception JSONException
     */
	protected void addObjectArrayToJSONWriter(String pPropertyName, 
			Object[] pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
		    Stack<Object> pAncestors) 
			throws OutputException, JSONException
	{
        // A key is written only when the innermost open container is an object. Inside an array or
        // at the top level the array is written bare. A null name falls back to
        // getArrayElementString.
        if (pJSON.isInObject()) {
            String propertyName = (pPropertyName != null) ?  pPropertyName : this.getArrayElementString(pOptions);
            pJSON.key(propertyName);
        }
        
        pJSON.array();
        for (Object v: pValue) {
    		// Every element gets the array's property name and the array's depth. No keys are
    		// written for them, because the writer is now inside the array.
    		this.addObjectToJSONWriter(pPropertyName,v,pJSON,pNestingDepth,pOptions,pAncestors);
        }
	    pJSON.endArray();
	}

    /**
     * This method is used to add a property value to the JSONWriter instance being written to.
     * If the specified property value is a valid Java object class name and represents a primitive object, 
     * its meta data and value is written to the JSONWriter object.  If the value represents a Java object, 
     * the object's properties are also written to the JSONWriter instance.  If an array exists as the property value, 
     * the array is processed and added in JSON format to the JSONWriter.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The property value to be added to the resulting JSON serialization 
     * @param pParent The object to which this property value should be added.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * 
 	 * @exception OutputException
     */
    @SuppressWarnings("unchecked")
	@Override
    public void addValueToOutputObject(String pPropertyName, 
    		Object pValue, 
    		Object pParent, 
    		int pNestingDepth, 
    		Map<OptionKey,?> pOptions,
            Stack<Object> pAncestors) 
    	throws OutputException
    {
    	addValueToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions,pAncestors);
    }
    
    /**
     * Adds the specified property name and value to the specified JSONWriter instance.
     * 
     * @param pPropertyName
     * @param pValue
     * @param pJSON
     * @param pNestingDepth
     * @param pOptions
     * @param pAncestors
     * 
     * @throws OutputException
     */
	public void addValueToJSONWriter(String pPropertyName, 
			Object pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
			Stack<Object> pAncestors) 
		throws OutputException 
	{
    	String propertyName = pPropertyName;
    	// Names that fail isValidObjectName are replaced with getCollectionElementString before
    	// anything is written.
    	if (!isValidObjectName(propertyName)) {
        	propertyName = this.getCollectionElementString(pOptions);
    	}
    	try {
			// A null value here always writes a key, unlike in addObjectToJSONWriter. This path
			// therefore expects the writer to be inside an open object.
			if (pValue == null) {
				pJSON.key(propertyName);			
				pJSON.value(JSONObject.NULL);
			} else if (isSimpleType(pValue)) {
				// Values are written at the same depth here and collections below are not moved
				// down a level. Only addObjectToJSONWriter adds one to the depth for what it
				// nests.
				this.addObjectToJSONWriter(propertyName,pValue,pJSON,pNestingDepth,pOptions,pAncestors);
				
			} else if (pValue.getClass().isArray()) {
				addArrayToJSONWriter(propertyName,pValue,pJSON,pNestingDepth,pOptions,pAncestors);
				
			} else if (pValue instanceof List) {
				List<?> l = (List<?>) pValue;
				addListToJSONWriter(propertyName,l,pJSON,pNestingDepth,pOptions,pAncestors);
			} else if (pValue instanceof Map) {
				Map<String,?> targetMap = (Map<String,?>) pValue;
				addMapToJSONWriter(propertyName,targetMap,pJSON,pNestingDepth,pOptions,pAncestors);
				
			} else if (pValue instanceof Set<?>) {
				Set<?> targetSet = (Set<?>) pValue;
				addSetToJSONWriter(propertyName,targetSet,pJSON,pNestingDepth,pOptions,pAncestors);
				
			} else if (pValue instanceof Object) {
				addObjectToJSONWriter(propertyName,pValue,pJSON,pNestingDepth,pOptions,pAncestors);

			} else {
				String msg = atg.service.filter.bean.Messages.getString("atg.service.response.output.JSONOutputCustomizer.errorUnhandledDataType",new Object[] { pValue.getClass().getName() });
				throw new OutputException(msg);
			}
		} catch (JSONException pE) {
			// Any writer error is reported with the name of the property being written.
			String msg = atg.service.filter.bean.Messages.getString("atg.service.response.output.JSONOutputCustomizer.errorUnableToGetPropertyValue",new Object[] { propertyName });
			throw new OutputException(msg, pE);
		}
	}
	
    /**
     * This method is used to add a java.util.List to the Java object being processed.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The Java list to be added in JSON format to the filter bean instance.
     * @param pParent the object to which this List should be added as a JSONArray.
     * 
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestor objects which have been preprocessed.
     * 
 	 * @exception OutputException
     */
	@SuppressWarnings("unchecked")
    @Override
    public void addListToOutputObject(String pPropertyName, List<?> pValue, Object pParent, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException {
		try {
			addListToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions,pAncestors);
		} catch (JSONException pE) {
			throw new OutputException(pE);
		}
	}
	
	
    /**
     * Writes a list of values to JSONWriter.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The Java list to be added in JSON format to the filter bean instance.
     * @param pJSON The JSONWriter object to which to write
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * @param pOptions Map of options used for populating the object container
     * 
 	 * @exception OutputException
  	 * @exception JSONException
     */
	protected void addListToJSONWriter(String pPropertyName, 
			List<?> pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
			Stack<Object> pAncestors) 
		throws OutputException, JSONException 
	{
        int maxNestingDepth = getMaxNestingDepth(pOptions);
        if (!continueNesting(pNestingDepth, maxNestingDepth)) {
            if (isLoggingDebug()) {
                logDebug("reached max depth "+maxNestingDepth);
            }
            return;
        }

        if (pJSON.isInObject()) {
            String propertyName = (pPropertyName != null) ?  pPropertyName : this.getArrayElementString(pOptions);
            pJSON.key(propertyName);
        }
	    pJSON.array();

        for (Object value : pValue) {
	        addObjectToJSONWriter(pPropertyName,value,pJSON,pNestingDepth,pOptions,pAncestors);
        }
        
        pJSON.endArray();
	}
	
    /**
     * This method is used to add a java.util.Set to the Java object being processed.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The Java set to be added in JSON format to the filter bean instance.
     * @param pParent The parent object to which the Set should be added.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestor objects which have been preprocessed.
     * 
 	 * @exception OutputException
     */
	@Override
    @SuppressWarnings("unchecked")
	public void addSetToOutputObject(String pPropertyName, Set<?> pValue, Object pParent, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException {
		try {
			addSetToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions,pAncestors);
		} catch (JSONException pE) {
			throw new OutputException(pE);
		}
	}

    /**
     * Adds a set to the specified JSONWriter instance.
     *
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The Java set to be added in JSON format to the filter bean instance.
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * @param pOptions Map of options used for populating the object container
     * 
 	 * @exception OutputException
 	 * @exception JSONException
     */
	protected void addSetToJSONWriter(String pPropertyName, 
			Set<?> pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
			Stack<Object> pAncestors) 
		throws OutputException, JSONException 
	{
        int maxNestingDepth = getMaxNestingDepth(pOptions);
        if (!continueNesting(pNestingDepth, maxNestingDepth)) {
            if (isLoggingDebug()) {
                logDebug("reached max depth "+maxNestingDepth);
            }
            return;
        }
        if (pJSON.isInObject()) {
            String propertyName = (pPropertyName != null) ?  pPropertyName : this.getArrayElementString(pOptions);
            pJSON.key(propertyName);
        }

        pJSON.array();
        // The array follows the set's own iteration order.
        for (Object value: pValue) {
			addObjectToJSONWriter(pPropertyName,value,pJSON,pNestingDepth,pOptions,pAncestors);
        }
        pJSON.endArray();
	}

	@SuppressWarnings("unchecked")
    @Override
	public void addMapToOutputObject(String pPropertyName, Map<String,?> pValue, Object pParent, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException {
		try {
			addMapToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions,pAncestors);
		} catch (JSONException pE) {
			throw new OutputException(pE);
		}
	}

	
    /**
     * Method used when adding a map to an existing JSONWriter instance.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The map instance to be added to the resulting filter bean serialization.
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * 
 	 * @exception OutputException
 	 * @exception JSONException
     */
	protected void addMapToJSONWriter(String pPropertyName, 
			Map<String,?> pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
			Stack<Object> pAncestors) 
		throws OutputException, JSONException 
	{
        int maxNestingDepth = getMaxNestingDepth(pOptions);
        if (!continueNesting(pNestingDepth, maxNestingDepth)) {
            if (isLoggingDebug()) {
                logDebug("reached max depth "+maxNestingDepth);
            }
            return;
        }
        if (pJSON.isInObject()) {
            // Maps with no name fall back to getMapElementString, not the array element name.
            String propertyName = (pPropertyName != null) ?  pPropertyName : this.getMapElementString(pOptions);
            pJSON.key(propertyName);
        }
        
        pJSON.object();
		// Map keys are passed on as String property names, so a map whose keys are not Strings
		// fails with ClassCastException here. An empty map is written as {}.
		Set entrySet = pValue.entrySet();
		if ((entrySet != null) && (entrySet.size() > 0)) {
			for (Object entryObj: entrySet) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) entryObj;
				this.addObjectToJSONWriter(entry.getKey(),entry.getValue(),pJSON,pNestingDepth,pOptions,pAncestors);
			}
		}
		pJSON.endObject();
	}

	
    /**
     * This method is used to add a primitive array to the object that is being written to.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The primitive array object being written.
     * @param pParent The JSONWriter instance being written to.
     * @param pNestingDepth the current nesting depth of objects being processed. 
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * 
 	 * @exception OutputException
     */
	@Override
    public void addPrimitiveArrayToOutputObject(String pPropertyName, Object pValue, Object pParent, int pNestingDepth, Map<OptionKey,?> pOptions, Stack<Object> pAncestors) throws OutputException {
		try {
			// Primitive values have no ancestry, so no ancestor stack is passed.
			addPrimitiveArrayToJSONWriter(pPropertyName,pValue,(JSONWriter2) pParent,pNestingDepth,pOptions);
		} catch (JSONException pE) {
			throw new OutputException(pE);
		}
	}
	
	
    /**
     * Method used to create a JSON representation of the specified primitive array.
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The primitive array object targeted for JSON representation 
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth The current nesting depth of object(s) being serialized.
     * @param pOptions Map of options used for populating the object container
     * 
     * @exception OutputException
     * @exception JSONException
     */
	protected void addPrimitiveArrayToJSONWriter(String pPropertyName, 
			Object pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions) 
		throws OutputException, JSONException 
	{
        // The key is written before the type switch, so it also applies to the char[] case.
        if (pJSON.isInObject()) {
            String propertyName = (pPropertyName != null) ?  pPropertyName : this.getArrayElementString(pOptions);
            pJSON.key(propertyName);
        }
		// A char array becomes one JSON string rather than an array, so {'h','i'} is written as
		// "hi".
		if (pValue instanceof char[]) {
			char[] array = (char[]) pValue;
			String str = new String(array);
			pJSON.value(str);
		} else {
			pJSON.array();
			if (pValue instanceof byte[]) {
				byte[] array = (byte[]) pValue;
				for (byte v: array) {
					pJSON.value(new Byte(v));
				}
			} else if (pValue instanceof int[]) {
				int[] array = (int[]) pValue;
				for (int v: array) {
					pJSON.value(new Integer(v));
				}
			} else if (pValue instanceof long[]) {
				long[] array = (long[]) pValue;
				for (long v: array) {
					pJSON.value(new Long(v));
				}
			} else if (pValue instanceof short[]) {
				short[] array = (short[]) pValue;
				for (short v: array) {
					pJSON.value(new Short(v));
				}
			} else if (pValue instanceof double[]) {
				double[] array = (double[]) pValue;
				for (double v: array) {
					pJSON.value(new Double(v));
				}
			} else if (pValue instanceof float[]) {
				float[] array = (float[]) pValue;
				for (float v: array) {
					pJSON.value(new Float(v));
				}
			} else if (pValue instanceof boolean[]) {
				boolean[] array = (boolean[]) pValue;
				for (boolean v: array) {
					pJSON.value(new Boolean(v));
				}
			}
			// Each primitive type other than char has a branch above, so every element of a
			// non-char array is written before the array closes.
			pJSON.endArray();
		}
	}
	
    /**
     * This method determines the Java object type of the specified object and calls the appropriate method for writing the data to the specified JSONWriter instance. 
     * 
     * @param pPropertyName The name of property whose value is specified by the pValue parameter.
     * @param pValue The object to be written to the JSONWriter instance.
     * @param pJSON The JSONWriter instance being written to.
     * @param pNestingDepth the depth of the current object being processed
     * @param pOptions Map of options used for populating the object container
     * @param pAncestors The stack of ancestors encountered during the nesting process.  Used to track nesting relationships.
     * 
	 * @exception OutputException
	 */
	protected void addObjectToJSONWriter(String pPropertyName, 
			Object pValue, 
			JSONWriter2 pJSON, 
			int pNestingDepth, 
			Map<OptionKey,?> pOptions, 
		    Stack<Object> pAncestors) 
		throws OutputException 
	{
		try {
            // This check comes before any key is written, so a value past the limit is dropped
            // together with its key. That applies to scalars as well as containers.
            int maxNestingDepth = getMaxNestingDepth(pOptions);
            if (!continueNesting(pNestingDepth, maxNestingDepth)) {
                if (isLoggingDebug()) {
                    logDebug("reached max depth "+maxNestingDepth);
                }
                return;
            }
			if (pValue == null) {	    
		        if (pJSON.isInObject()) {
		            pJSON.key(pPropertyName);
		        }
				pJSON.value(JSONObject.NULL);
			} else if (pValue instanceof Throwable) {
				if (pJSON.isInObject()) {
					pJSON.key(pPropertyName);
				}
				// Only the message is written, with no class name or stack trace.
				pJSON.value(((Throwable) pValue).getMessage());
			} else if (OutputCustomizerImpl.isSimpleType(pValue)) {
                Object value = pValue;
                boolean classProperty = false;
                // A ModelBean is replaced by its source. If its embedded mime type equals one of
                // getMimeTypes() and the source is a String, the String is parsed into a
                // JSONObject. That embeds it as JSON rather than as a quoted string, and a parse
                // failure becomes an OutputException below.
                if (pValue instanceof ModelBean) {
                    ModelBean modelBean = (ModelBean) pValue;
                    value = modelBean.getSource();
                    
                    String embeddedMimeType = (String) modelBean.getAttribute(Model.StandardAttributeKey.EmbeddedMimeType);
                    if (embeddedMimeType != null && value instanceof String) {
                        String[] controllerSupportedMimeTypes = getMimeTypes();
                        for (String mimeType: controllerSupportedMimeTypes) {
                            if (mimeType.equals(embeddedMimeType)) {
                                value = new JSONObject((String) value);
                                break;
                            }
                        }
                    }
                }
                
                // Dates are formatted to a string only when the option is on. Otherwise the Date
                // object itself is handed to value().
                if (value instanceof Date && isEnableFormatDateOutput(pOptions)) {
                    // Format the date
                    String timezoneId = getTimeZoneId(pOptions);
                    value = formatStringForDate((Date) value, timezoneId);
                } else if (value instanceof Class<?>) {
                    value = ((Class<?>) value).getName();
                    classProperty = true;
                }
                if (pJSON.isInObject()) {
                    // Simple values with no name fall back to getRootElementString.
                    String propertyName = (pPropertyName != null) ? pPropertyName : this.getRootElementString(pOptions);
                    // For example, a property named "class" or "Class" holding String.class, with
                    // this option on, is written as "@class":"java.lang.String".
                    if (classProperty && isAtSymbolPrependedToClass()) {
                        if (propertyName.equalsIgnoreCase("class")) {
                            propertyName = "@class";
                        }
                    }
                    pJSON.key(propertyName);
                }
				pJSON.value(value);
				
			} else if (pValue.getClass().isArray()) {
				// Arrays, lists, maps and sets found here are passed on at depth plus one, and
				// each of them checks the limit again at that depth. Their elements come back to
				// this method at that same depth. For example, a list met at depth 0 is checked at
				// 1, its elements arrive at 1, and a map inside one of them is checked at 2.
				addArrayToJSONWriter(pPropertyName,pValue,pJSON,pNestingDepth+1,pOptions,pAncestors);
				
			} else if (pValue instanceof List<?>) {
				List<?> l = (List<?>) pValue;
				addListToJSONWriter(pPropertyName,l,pJSON,pNestingDepth+1,pOptions,pAncestors);
				
			} else if (pValue instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
                Map<String,?> m = (Map<String,?>) pValue;
				addMapToJSONWriter(pPropertyName,m,pJSON,pNestingDepth+1,pOptions,pAncestors);
				
			} else if (pValue instanceof Set<?>) {
				Set<?> set = (Set<?>) pValue;
				addSetToJSONWriter(pPropertyName,set,pJSON,pNestingDepth+1,pOptions,pAncestors);
				
			} else {
			    // Any other object becomes a nested JSON object. Its properties are written by
			    // createOutputObject one level deeper, with the ancestor stack passed along.
			    if (pJSON.isInObject()) {
			        pJSON.key(pPropertyName);
			    }
				pJSON.object();
				this.createOutputObject(pValue,pJSON,pNestingDepth+1,pOptions,pAncestors);
		        pJSON.endObject();
	        }
		} catch (JSONException pE) {
	        throw new OutputException(pE);
	    }
	}
	
    //---------------------------------------------------------------------------
	// [Miscellaneous methods]
	//---------------------------------------------------------------------------
	
	@Override
    public void writeResponseFromObject(Object pData, DynamoHttpServletResponse pResponse, Writer pWriter, Map<OptionKey,?> pOptions) throws OutputException, IOException {
		// A JSONWriter has already streamed its output, so nothing is written for it. Any other
		// data must be a JSONObject, or the cast fails.
		if (!(pData instanceof JSONWriter)) {
			this.writeResponseFromJSONObject((JSONObject)pData,pResponse,pWriter,pOptions);
		}
	}
	
	//---------------------------------------------------------------------------
	// class: JSONWriter2
	//---------------------------------------------------------------------------
	public class JSONWriter2 
		extends JSONWriter
	{
		/**
		 * This stack mirrors the open containers: object() and array() push, and the end calls
		 * pop. isInObject and isInArray read only its top, and key writing throughout this class
		 * depends on them.
		 */
		private Stack<Type> mStack = new Stack<Type>();
		private StringWriter mDebugStringWriter = null;
		private JSONWriter mDebugWriter = null;

		public JSONWriter2(Writer pWriter) {
			super(pWriter);
			// The mirror writer is created only if debug or trace logging is on when this writer
			// is built. It then receives a copy of every call, and later changes to the logging
			// level do not add or remove it.
			if (JSONWriterOutputCustomizer.this.isLoggingDebug() || JSONWriterOutputCustomizer.this.isLoggingTrace()) {
				this.mDebugStringWriter = new StringWriter(1000);
				this.mDebugWriter = new JSONWriter(this.mDebugStringWriter);
			}
		}

		public boolean isInObject() {
			// An empty stack means top level, where neither keys nor array context apply.
			return (this.mStack.empty()) ? false : Type.OBJECT == this.mStack.peek(); 
		}
		
		public boolean isInArray() {
			return (this.mStack.empty()) ? false : Type.ARRAY == this.mStack.peek(); 
		}
		
		@Override
    	public JSONWriter array() throws JSONException {
			// The entry is pushed before the writer is called, so a JSONException from the writer
			// leaves the stack one entry deeper than the writer.
			this.mStack.push(Type.ARRAY);
			if (this.mDebugWriter!=null) this.mDebugWriter.array();
    		return super.array();
    	}
    	
		@Override
    	public JSONWriter endArray() throws JSONException {
			// The pop runs before the call reaches the writer. An end call with no open container
			// throws EmptyStackException instead of a JSONException.
			this.mStack.pop();
			if (this.mDebugWriter!=null) this.mDebugWriter.endArray();
			return super.endArray();
    	}
    	
		/**
		 * Keys do not change nesting, so only the mirror writer is updated.
		 */
		@Override
    	public JSONWriter key(String s) throws JSONException {
			if (this.mDebugWriter!=null) this.mDebugWriter.key(s);
    		return super.key(s);
    	}
    	
		@Override
    	public JSONWriter object() throws JSONException {
			this.mStack.push(Type.OBJECT);
			if (this.mDebugWriter!=null) this.mDebugWriter.object();
    		return super.object();
    	}
    	
		@Override
    	public JSONWriter endObject() throws JSONException {
			this.mStack.pop();
			if (this.mDebugWriter!=null) this.mDebugWriter.endObject();
    		return super.endObject();
    	}
    	
		@Override
    	public JSONWriter value(boolean b) throws JSONException {
			if (this.mDebugWriter!=null) this.mDebugWriter.value(b);
    		return super.value(b);
    	}
    	
		@Override
    	public JSONWriter value(double d) throws JSONException {
			if (this.mDebugWriter!=null) this.mDebugWriter.value(d);
    		return super.value(d);
    	}

		@Override
    	public JSONWriter value(long l) throws JSONException {
			if (this.mDebugWriter!=null) this.mDebugWriter.value(l);
    		return super.value(l);
    	}
    	
		@Override
    	public JSONWriter value(Object o) throws JSONException {
			if (this.mDebugWriter!=null) this.mDebugWriter.value(o);
    		return super.value(o);
    	}
    	
	}
	
}
