package atg.repository;

import atg.adapter.gsa.Utils;
import atg.beans.DynamicPropertyDescriptor;

import java.util.Map;

/**
 * The SecureLoggingContext class marks, per thread, whether property values
 * are being converted to strings for secure logging.
 * </br>
 * The one method that is useful for normal users is 'convertValueToString',
 * this is a static utility which provides the default conversion to string
 * which understands how to obfuscate values when in a Secure Logging context.
 *
 */
public class SecureLoggingContext {


	
	  /**
	   * This holds information to version number of this file.
	   */  
	  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/SecureLoggingContext.java#3 $$Change: 1174377 $";

	  

	  /**
	   * Only the presence of a value matters, so one shared marker object serves every thread.
	   */
	  private static Object m_secureLoggingContext_object = new Object();
      private static ThreadLocal<Object> m_secureLoggingContext;

	  static
	  {  
		  m_secureLoggingContext = new ThreadLocal<Object>();
	  }

      /**
       * pushSecureLoggingContext has 2 extra features:
       * 1. simplifies usage of the secureLoggingContext (and the threadLocal)
       * 2. will not change the thread local if a context exists
       * 
       * The external API can therefore safely call this method
       * without needing to check isInSecureLoggingContext,
       * they can simply call this method over and over without risk.
       */
      public static void pushSecureLoggingContext()
      {
    	  // Pushing is idempotent and keeps no depth count, so a single pop ends the context
    	  // however many pushes preceded it.
    	  Object context = m_secureLoggingContext.get();
    	  if (context == null) {
    		  m_secureLoggingContext.set(m_secureLoggingContext_object);
    	  }
      }
      
      /**
       * popSecureLoggingContext has 2 extra features:
       * 1. simplifies usage of the secureLoggingContext
       * 2. will not clear the thread local if one does not exist
       * 
       * This method is the opposite of pushSecureLoggingContext()
       * 
       * In internal code, we are often multiply nested, eg when converting sets of items
       * or maps, etc.  The first time we enter, we call push, when we leave, outermost
       * we pop.  No nesting level checking is required, since all but the outermost
       * calls to push and pop will be no-ops, or at least appear as no-ops.
       */
      public static void popSecureLoggingContext()
      {
    	  Object context = m_secureLoggingContext.get();
    	  if (context != null) {
    		  // Clearing is unconditional, so a pop from nested code would end an outer caller's
    		  // context. For this reason callers push only when not already inside one.
    		  m_secureLoggingContext.set(null);
    		 
    	  }
      }

      
      /**
       * A quick method to advise if the current thread has been told to
       * convert property values to strings in a slightly obfuscated
       * way, eg matching credit card numbers, hiding passwds, etc
       */
      public static boolean isInSecureLoggingContext() {
    	  Object context = m_secureLoggingContext.get();
    	  return context!=null;
      }

	/**
	 * this method can be used by apps users:
	 */
	public static String printPropertyMap(Map<RepositoryPropertyDescriptor, Object> pPropertyMap) 
	{
		// Push and pop only when no context is active, so the pop in finally belongs to the
		// outermost caller and nested calls leave the outer context in place. The finally also
		// clears it when formatting throws.
		if (!SecureLoggingContext.isInSecureLoggingContext())
		{
		 try {
			SecureLoggingContext.pushSecureLoggingContext();
			return Utils.printPropertyMap(pPropertyMap);
		 }
		 finally {
			SecureLoggingContext.popSecureLoggingContext();
		 }
		}
		else
		    return Utils.printPropertyMap(pPropertyMap);
	}

    /**
     * Returns the secure logging string for secure logging properties,
     * otherwise the default string conversion.
     */
    public static String convertValueToString(DynamicPropertyDescriptor pPropDesc, Object pValue)
    {
    	// Masking depends only on the descriptor's secureLogging flag, not on whether a context is
    	// active. Other descriptors use the default conversion.
    	if (pPropDesc instanceof RepositoryPropertyDescriptor)
    	{
    		if  (((RepositoryPropertyDescriptor)pPropDesc).isSecureLogging())
    			return getSecureLoggingString((RepositoryPropertyDescriptor)pPropDesc, pValue);
    	}
    	return Utils.convertValueToString(pPropDesc, pValue);
    }
    
    /**
     * Convienience method to get an item as a string, with obu properties
     * obfuscated.
     */
    public static String getItemAsString(RepositoryItem pItem)
    {
    	String itemAsString = null;
		// Same outermost-only push and pop as printPropertyMap.
		if (!SecureLoggingContext.isInSecureLoggingContext())
		{
		 try {
			SecureLoggingContext.pushSecureLoggingContext();
			itemAsString = Utils.getItemAsString(pItem,true);
		 }
		 finally {
			SecureLoggingContext.popSecureLoggingContext();
		 }
		}
		else
			itemAsString = Utils.getItemAsString(pItem,true);
    	
		return itemAsString;
    }
    
    /**
     * A convienience function:
     * converts a property value of the item to a string, using the
     * item's descriptor for the property.
     */
    public static String getPropertyValueAsString(RepositoryItem pItem, String pPropertyName)
    {
    	Object value = pItem.getPropertyValue(pPropertyName);
    	DynamicPropertyDescriptor desc = null;
    	try {
			desc = pItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
		} catch (RepositoryException e) {
			// Without a descriptor the value cannot be masked, so it is returned by toString, or
			// as "__NULL__" for null.
			if (value==null)
				return "__NULL__";
			else // best effort.
				return value.toString(); 
		}
    	String stringValue = convertValueToString(desc, value);
    	return stringValue;
    }
    
    /**
	 * A method to test if property is a secure property
	 */
	public static boolean isSecureLoggingProperty(RepositoryItem pItem, String pPropertyName)
	{
    	// A lookup failure or a missing item descriptor counts as not secure.
    	try {
			RepositoryItemDescriptor desc = pItem.getItemDescriptor();
			if (desc==null)
				return false;
			return isSecureLoggingProperty(desc,pPropertyName); 
		} catch (RepositoryException e) {
		}
    	return false;
	}
	
    /**
	 * A method to test if property is a secure property
	 */
	public static boolean isSecureLoggingProperty(RepositoryItemDescriptor pDesc, String pPropertyName)
	{
		// A null descriptor, or one that is not a RepositoryPropertyDescriptor, counts as not
		// secure.
		DynamicPropertyDescriptor pdesc = pDesc.getPropertyDescriptor(pPropertyName);
		if (pdesc instanceof RepositoryPropertyDescriptor)
			return isSecureLoggingProperty((RepositoryPropertyDescriptor)pdesc);
		else
			return false;
	}

	/**
	 * A method to test if property is a secure property
	 */
	public static boolean isSecureLoggingProperty(RepositoryPropertyDescriptor pdesc)
	{
    	return pdesc.isSecureLogging();
	}

	
	/**
	 * getSecureLoggingString is an method somewhere between the property
	 * descriptor and the formatter.
	 */
	public static String getSecureLoggingString(RepositoryPropertyDescriptor pDesc, Object pValue)
	{
		// Without a descriptor no formatter applies, and the "__NULL__" marker is returned
		// whatever the value.
		if (pDesc!=null)
			return pDesc.getSecureLoggingString(pValue);
		else
      	    return "__NULL__";
	}
	
	/**
	 * Returns a new default secure logging formatter.
	 */
	public static SecureLoggingFormatter getDefaultSecureLoggingFormatter()
	{
		// Each call returns a new instance, so setting a format on it affects no other caller.
		StringSecureLoggingFormatter f = new StringSecureLoggingFormatter();
		return f;
	}

}
