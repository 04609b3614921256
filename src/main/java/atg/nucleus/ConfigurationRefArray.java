package atg.nucleus;

import atg.core.util.ClassAlias;
import atg.naming.NameResolver;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;

//-------------------------------------
/**
 * This class is used to reference a other components whose names are
 * specified in the values of a properties.  The components are componets
 * are inserted into an array of the specified refernce type.
 *
 **/

public class ConfigurationRefArray
  extends ConfigurationPropertyImpl
{
  static final long serialVersionUID = 6587515624912306444L;
  /**
   * The version of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRefArray.java#4 $$Change: 1179550 $";

  /**
   * The reference type.
   * @serial
   **/
  private ClassAlias mType;

  /**
   * The list of string reference names.
   * @serial
   **/
  private String[] mRefNames;
  
  /**
   * Parsed names kept parallel to mRefNames and cached for component-name resolvers.
   */
  private volatile ComponentName[] mRefComponentNames;
  

  /**
   * Create a new ConfigurationRefArray.
   * @param pType  The type of the references.
   * @param pRefNames  The reference names.
   **/
  public ConfigurationRefArray(Class pType, String[] pRefNames)
  {
    mType = new ClassLoaderServiceClassAlias(pType);
    mRefNames = pRefNames;
  }

  /**
   * Create a new ConfigurationRefArray from an array of ConfigurationRefs.
   * @param pType The type of the array components.
   * @param pRefs A list of ConfigurationRef refrences.
   **/
  public static ConfigurationRefArray createFromConfigurationRefs(Class pType, ConfigurationRef[] pRefs)
  {
    // A null ref keeps a null name at the same index, so positions stay aligned.
    String[] refNames = new String[ pRefs.length ];
    
    for ( int i=0; i < pRefs.length; i++ )
      {
      ConfigurationRef ref = pRefs[i];
      if ( ref != null )
        refNames[i] = ref.getRefName();
      else
        refNames[i] = null;
      }
  
    return new ConfigurationRefArray( pType, refNames );
  }

  /**
   * Get the Type
   **/
  public Class getType()
  {
    return mType.getAliasedClass();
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
    // The array is sized to all the names; filtered slots are removed after resolution.
    Object ret = Array.newInstance(mType.getAliasedClass(), mRefNames.length);
    
    IncompleteConfigurationException confExc = null;
    // indexes of filtered components, left out of the result
    HashSet setIndexesToRemove = new HashSet();

    for(int i=0; i<mRefNames.length; i++) {
      // The first pass records the indexes the resolver filters. Those are neither resolved nor
      // reported as missing.
      if(isFilteredComponent(mRefNames[i],pResolver)) {
        if(setIndexesToRemove == null) {
          setIndexesToRemove = new HashSet();
        }
        setIndexesToRemove.add(new Integer(i));
      }
    }

    ComponentName[] refCmpnNames=null;
    ComponentNameResolver cmpnResolver=null;
    if(pResolver instanceof ComponentNameResolver) {
      refCmpnNames=getRefComponentNames();
      cmpnResolver=(ComponentNameResolver)pResolver;
    }

    // Failures are collected rather than thrown, so every element is tried and each good element
    // still lands at its index.
    for ( int j=0; j<mRefNames.length; j++ )
    {
      try
      {
        Object service=null;
        String strRefName=mRefNames[j];
        // Null or empty names are not resolved and, unless filtered, are reported as unresolvable.
        if ( strRefName != null && 
             !strRefName.isEmpty () && 
             !setIndexesToRemove.contains(new Integer(j))) {
          if(cmpnResolver!=null)
            service=cmpnResolver.resolveName(refCmpnNames[j]);
          else
            service=pResolver.resolveName(mRefNames[j]);
        }

        if ( service != null ) {
          try
            {
              // Array.set throws IllegalArgumentException when the service is not assignable to
              // the element type.
              Array.set(ret, j, service);
            }
          catch (IllegalArgumentException exc)
            {
              Object[] args={service,strRefName,mType.getAliasedClass()};
              throw new ConfigurationException(getResource("cantSetArrayElement",args),exc);
            }
        } else if ( !setIndexesToRemove.contains(new Integer(j)) ) {
          Object[] args={strRefName};
          throw new ConfigurationException(getResource("cantResolveComponent",args));
        }
      }
      catch (ConfigurationException exc)
        {
          if(confExc == null) {
            confExc = new IncompleteConfigurationException();
          }
          confExc.addParentException(exc);
        }
    }
    // Drop the filtered components from the result.
    if(!setIndexesToRemove.isEmpty()) {
      // Example: with five names and index 2 filtered, the result has four elements taken from
      // indexes 0, 1, 3 and 4. Slots that failed to resolve stay null.
      ArrayList alistNew = new ArrayList();

      for ( int i=0; i<mRefNames.length; i++ ) {
        if(!setIndexesToRemove.contains(new Integer(i)))  {
          alistNew.add(Array.get(ret,i));
        }
      }
      Object retTrimmed =
        Array.newInstance(mType.getAliasedClass(),alistNew.size());
      for(int i=0; i<alistNew.size(); i++) {
        Array.set(retTrimmed,i,alistNew.get(i));
      }
      ret=retTrimmed;
    }

    // Thrown after trimming and carries the partial array, so callers can still use the elements
    // that resolved.
    if(confExc != null) {
      confExc.setIncompleteValue(ret);
      throw (confExc);
    }

    return ret;
  }

  /**
   * Return a list of component names.
   **/
  public String[] getRefNames()
  {
    return mRefNames;
  }

  /**
   * Returns an array of ConfigurationRefs.
   **/
  public ConfigurationRef[] getAsConfigurationRefs()
  {
    ConfigurationRef[] refs = new ConfigurationRef[mRefNames.length];
    for ( int i=0; i < mRefNames.length; i++ )
    {
      refs[i] = new ConfigurationRef(mRefNames[i]);
    }
      
    return refs;
  }

  private ComponentName[] getRefComponentNames()
  {
    if (mRefNames == null)
      return null;
    ComponentName[] result = mRefComponentNames;
    if (result == null)
    {
      // Null names leave null entries. The finished array is cached for later calls.
      result = new ComponentName[mRefNames.length];
      for (int i = 0; i < mRefNames.length; ++i)
      {
        if (mRefNames[i] != null)
          result[i] = ComponentName.getComponentName(mRefNames[i]);
      }
      mRefComponentNames = result;
    }
    return result;
  }

  /**
   * Returns the reference names separated by commas.
   **/
  public String toString()
  {
    // A null name prints as "null"; {"/a","/b"} gives "/a,/b". The base equals and hashCode depend
    // on this string.
    StringBuilder sb= new StringBuilder();
    for ( int i=0; i < mRefNames.length; i++ )
      {
      sb.append(mRefNames[i]);
      if (i+1<mRefNames.length)
        sb.append(",");
      }
    
    return sb.toString();
  }
}
