package atg.repository;

import atg.nucleus.GenericService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ScopedPropertyDescriptorData is used by ScopedPropertyDescriptor.java.
 * holds a map of items and property data.
 * This holds this information such that the ScopedPropertyDescriptor does not need to
 * re-implementated.
 *
 */
public class ScopedPropertyDescriptorData extends GenericService {

	/**
	 * This holds information to version number of this file.
	 */  
	public static final String CLASS_VERSION=
			"$Id: //product/DAS/version/11.2/Java/atg/repository/ScopedPropertyDescriptorData.java#3 $$Change: 1174377 $";
	
	/**
	 * Reads use the map without the lock, so it must allow concurrent access. A ConcurrentHashMap
	 * also rejects null values, which setPropertyValue never puts.
	 */
	private Map<String, Object> mPropertyValues=new ConcurrentHashMap<String, Object>();
	
	public Map<String, Object> getPropertyValues() {return mPropertyValues;	}
	public void setPropertyValues(Map<String, Object> pPropertyValues) {mPropertyValues = pPropertyValues;	}
	
	public void setPropertyValue(RepositoryItem pItem, RepositoryPropertyDescriptor pPropertyDescriptor,Object pValue)
	{
		  synchronized(this)
		  {
		  // The condition reduces to "key present with an equal value, or value null". An equal
		  // value is left alone, null removes any entry, and anything else is put.
		  String key = createKey(pItem, pPropertyDescriptor);
		  // check to see if an entry exist
		  if (getPropertyValues().containsKey(key) 
				  && 
				  ( ! getPropertyValues().containsKey(key) || getPropertyValues().get(key).equals(pValue) ) 
				  || pValue==null)
		  {
			  // people will sometimes set values with nulls before an actual value is set.
			  // in this case dont add the null to the map, but if it exists, delete it.
			  if (getPropertyValues().containsKey(key) && pValue==null)
			  {
				  getPropertyValues().remove(key);
			  }
		  }
		  else
		  {
			  getPropertyValues().put(key,pValue);  
		  }
		  }
	}
	public Object getPropertyValue(RepositoryItem pItem, RepositoryPropertyDescriptor pPropertyDescriptor)
	{
		String key = createKey(pItem, pPropertyDescriptor);
		return getPropertyValues().get(key);		
	}
	public String createKey(RepositoryItem pItem, RepositoryPropertyDescriptor pPropertyDescriptor)
	{
		// Repository "r", item string "i" and property "p" give the key "r..i..p". Items with the
		// same toString in one repository share an entry.
		return pItem.getRepository().getRepositoryName() + ".." + pItem.toString() + ".." + pPropertyDescriptor.getName();
	}
}
