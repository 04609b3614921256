package atg.nucleus;

import atg.naming.NameResolver;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

//-------------------------------------
/**
 * This class is used to reference a other components whose names are
 * specified in the values of a properties.  The components are componets
 * are inserted into a Map.
 *
 * @see Configuration
 **/

public class ConfigurationRefMap extends ConfigurationPropertyImpl
{
  static final long serialVersionUID = -5431942547720074937L;
  /**
   * The version of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRefMap.java#3 $$Change: 1174377 $";

  /**
   * The list of string vlaue pairs.
   * @serial
   **/
  private String[] mPairs;

  /**
   * Create a new ConfigurationRefMap.
   *
   * @param pRefMapEntries array Strings of the format 'key=value'
   **/
  public ConfigurationRefMap(String[] pRefMapEntries)
  {
    mPairs = pRefMapEntries;
  }

  /**
   * Create a new ConfigurationRefMap from a dictionary.
   *
   * @param pRefMapDict dictionary Strings of the format 'key=value'
   **/
  public ConfigurationRefMap(Dictionary pRefMapDict)
  {
    // Blank values leave a null slot in mPairs; getValue and getRefMap skip null slots.
    mPairs= new String[pRefMapDict.size()];
    Enumeration keys= pRefMapDict.keys();
    for (int i= 0; i < mPairs.length; i++) {
      // Keys and values must be Strings, and values must be non-null, because of the casts and the
      // trim below.
      String key= (String)keys.nextElement();
      String value= (String)pRefMapDict.get(key);
      if(value.trim().length() > 0) {
        mPairs[i]= key + '=' + value;
      }
    }
  }

  /**
   * Gets value associated with name.  This converts the value to the actual
   * configured value for the property.  The value is resolved using the given
   * scope and local resolver.
   *
   * @exception ConfigurationException thrown on instantiation error
   **/
  public Object getValue(NameResolver pResolver) throws ConfigurationException
  {
    ServiceMap m= new ServiceMap();
 
    // make a new map using absolute names fist
    Map configMap= new HashMap();
    for(int i=0; i<mPairs.length; i++)
    {
      String abspair= mPairs[i];
      if(abspair!=null)
      {
        // Splits at the first '=', so values may themselves contain '='. The key is trimmed, the
        // value is not: " a = /x/Y" gives key "a" and value " /x/Y". Entries without '=' are
        // dropped.
        int ix= abspair.indexOf('=');
        if(ix>=0)
        {
          String key= abspair.substring(0,ix).trim();
          String absvalue= abspair.substring(ix+1);
          // A later duplicate key replaces an earlier one.
          configMap.put(key,absvalue);
        }
      }
    }
    
    Iterator iter= configMap.keySet().iterator();
    while(iter.hasNext())
    {
      String key= (String)iter.next();
      String absvalue= (String)configMap.get(key);
      // The first unresolved, unfiltered value throws at once, and no partial map is returned.
      Object service = pResolver.resolveName(absvalue);
      if(service!= null) {
        m.put( key, service );
      } else if (!isFilteredComponent(absvalue,pResolver)) {
        Object[] args={absvalue};
        throw(new ConfigurationException(getResource("cantResolveComponent",args)));
      }
    }

    return m;
  }

  /**
   * Returns a dictionary version of the Map.
   **/
  public Dictionary getRefMap()
  {
    Dictionary h = new Hashtable();
    for ( int i=0; i < mPairs.length; i++ ) 
    {
      String abspair = mPairs[i];
      if(abspair==null)
        continue;
      // Parsed the same way as in getValue: split at the first '=', key trimmed, entries without
      // '=' skipped.
      int ix= abspair.indexOf('=');
      if(ix>=0)
      {
        String key = abspair.substring(0,ix).trim();
        String absvalue= abspair.substring(ix+1);
        h.put( key, absvalue );
      }
    }
    return h;
  }

  /**
   * Returns the pairs separated by commas.
   **/
  public String toString()
  {
    StringBuilder sb= new StringBuilder();
    for ( int i=0; i < mPairs.length; i++ ) 
    {
      sb.append(mPairs[i]);
      if (i+1<mPairs.length)
        sb.append(",");
    }
    return sb.toString();
  }

}
