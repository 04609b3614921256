package atg.nucleus;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A property whose value is a list of reference names. Each name is resolved to a component or a
 * component property, or kept as the literal string if it cannot be resolved.
 */
public class ConfigurationRefPropertyPartial extends ConfigurationPropertyImpl
{
  private static final long serialVersionUID = 1L;

  //-------------------------------------
  // constants
  //-------------------------------------
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRefPropertyPartial.java#2 $$Change: 1180345 $";

  //-------------------------------------
  // fields
  //-------------------------------------
  String[] mRefNames;
  Class mClass;
  ApplicationLogging mLogging;
  private boolean mPropertyFound;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public ConfigurationRefPropertyPartial(String[] pRefNames, Class pClass, ApplicationLogging pLogging)
  {
    mRefNames = pRefNames;
    mClass = pClass;
    mLogging = pLogging;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  /**
   * Returns the resolved ref values as an array of the type represented by mClass.
   * If the type is not an array, it will still return a collection.
   * For each reference name, it tries to resolve the value. That is does the referenced component exist
   * and if the reference is a property, does that property exist. If they both exist, then the
   * value is added to the array. If they do not exist, then it assumes the value is just a string.
   * 
   */
  public Object getValue (NameResolver pResolver) 
       throws ConfigurationException
  {
    //store the resolved values in a Collection. After resolving them, they are
    //converted to a typed array if mClass is an array type
    Collection values = null;
    // A Set target collects into a HashSet, so duplicates collapse and order is lost. Any other
    // target keeps insertion order and duplicates in an ArrayList.
    if(mClass.equals(Set.class))
    {
      values = new HashSet();
    } else{
      values = new ArrayList();
    }
    String refName;
    Object value;
    for(int i=0;i<mRefNames.length;i++)
    {
      refName = mRefNames[i];
      // A marked entry removes a value added by an earlier entry, so entry order matters. The
      // value is matched with equals against the remaining string. An ArrayList drops only the
      // first match.
      if(refName.startsWith("/$[REMOVE_VALUE]$/"))
      {
        String valueToRemove = refName.substring("/$[REMOVE_VALUE]$/".length());
        values.remove(valueToRemove);
      } 
      else
      {
        //try to resolve the reference. If we get something back, then add it to the values
        //else add the string representation of the reference to the values
        value = resolveReference(pResolver,refName);
        // If the name did not resolve, the literal name is kept. If it resolved to a null value,
        // nothing is added.
        if(!mPropertyFound)
        {
          values.add(refName);
        } 
        else if(value != null)
        {
          // Collection and array values are flattened, so "/a.list" holding [x, y] adds x and y
          // rather than the list itself.
          if(value instanceof Collection)
          {
            values.addAll((Collection)value);
          } 
          else if(value.getClass().isArray())
          {
            int arrayLength = Array.getLength(value);
            for(int j=0;j<arrayLength;j++)
            {
              values.add(Array.get(value, j));
            }
          } 
          else
          {
            values.add(value);
          }
        }
      }
    }
    // An empty result, including one where every value was removed, gives null rather than an
    // empty collection or array.
    if(values.size() <= 0)
      return null;
    
    // For a non-array type the Collection itself is returned, even if mClass is some other type.
    if(mClass.isArray())
      return getTypedArray(values);  
    else
      return values;
  } // getValue()
  
  //resolve a reference of the form component or component.propertyName;
  //sets mPropertyFound if the reference could be resolved
  private Object resolveReference(NameResolver pResolver,String pReferenceName)
  {
    // Reset on each call so that a previous name's outcome does not carry over. getValue reads
    // this flag right after each call.
    mPropertyFound = false;
    //check if the string is of the form component or component.propertyName
    int dotIndex = pReferenceName.lastIndexOf('.');
    // The split is at the last dot, so "/a/b.c.d" means component "/a/b.c" and property "d". A
    // name with no dot must name a component directly.
    if(dotIndex < 0)
    {
      Object component = getComponent(pResolver, pReferenceName);
      if(component == null)
      {
        if(mLogging.isLoggingDebug())
        {
          mLogging.logDebug("Element " + pReferenceName + " is not in the format of a reference" +
          		            " to another component. Assuming this is not a reference to another " +
          		            "component");
        }
        return null;
      } 
      mPropertyFound = true;
      return component;
    } else {
      String componentName = pReferenceName.substring(0,dotIndex);
      //check to see if the component exists
      String propertyName = pReferenceName.substring(dotIndex+1);
      Object component = getComponent(pResolver, componentName);
      Object value = null;
      //if the component does not exist, then assume the entire reference is a String
      if(component == null) {
        if(mLogging.isLoggingDebug())
        {
          mLogging.logDebug("No Component found named" + componentName + ". Assuming " +
            "this is not a reference to another component");
        }
        // mPropertyFound stays false here, so the caller keeps the whole reference as a string.
        return null;
      } else {
        try{
          //try to get the value of the property
          value = DynamicBeans.getPropertyValue(component, propertyName);
          // This is set only once the read returns. A property that exists but holds null still
          // counts as found, so nothing is added for it.
          mPropertyFound = true;
        } catch(PropertyNotFoundException e) {
          if(mLogging.isLoggingDebug())
          {
            mLogging.logDebug("Property " + propertyName + " was not found on component " +
              componentName + ". Assuming this is not a reference to another component");
          }
        }
      } 
      return value;
    }

  } //resolveReference(String)
  
  /**
   * Looks up the component represented by pComponentName.
   * If the passed in resolver is not a ComponentNameResolver, then it resolves the passed
   * in name directly.
   * 
   * If the passed in resolver is a ComponentNameResolver, then it gets the ComponentName and resolves
   * for that component name.
   * 
   * @param pResolver
   * @param pComponentName
   * @return the component, or null if it could not be resolved
   */
  private Object getComponent(NameResolver pResolver, String pComponentName)
  {
    Object component = null;
    if(!(pResolver instanceof ComponentNameResolver))
    {
      component = pResolver.resolveName(pComponentName);
    } else {
      ComponentName cmpnName = ComponentName.getComponentName(pComponentName);
      // A name that cannot be parsed yields null, which is treated the same as a missing
      // component.
      if(cmpnName!=null) {
        component = ((ComponentNameResolver)pResolver).resolveName(cmpnName);
      }
    }
    return component;
  }
  
  /**
   * Primitive and wrapper component types are parsed from each value's string form, so "42"
   * becomes 42 in an int[]. Text that cannot be parsed throws NumberFormatException. For char, an
   * empty string throws. Boolean gives false for anything other than "true", ignoring case. Other
   * types are cast and throw ClassCastException on a mismatch.
   */
  private Object getTypedArray(Collection pValues)
  {
    Object arrObj = Array.newInstance(mClass.getComponentType(), pValues.size());
    int i=0;
    for(Object obj:pValues)
    {
      Class compClass = mClass.getComponentType();
      //primitive and wrapper types are parsed from the value's string form;
      //any other type is cast to the component type
      if(compClass.equals(int.class) || compClass.equals(Integer.class)){
        Array.set(arrObj, i++, Integer.valueOf(obj.toString()));
      } else if(compClass.equals(double.class) || compClass.equals(Double.class)){
        Array.set(arrObj, i++, Double.valueOf(obj.toString()));  
      } else if(compClass.equals(float.class) || compClass.equals(Float.class)){
        Array.set(arrObj, i++, Float.valueOf(obj.toString()));  
      } else if(compClass.equals(long.class) || compClass.equals(Long.class)){
        Array.set(arrObj, i++, Long.valueOf(obj.toString()));  
      } else if(compClass.equals(char.class) || compClass.equals(Character.class)){
        Array.set(arrObj, i++, obj.toString().charAt(0));  
      } else if(compClass.equals(byte.class) || compClass.equals(Byte.class)){
        Array.set(arrObj, i++, Byte.valueOf(obj.toString()));  
      } else if(compClass.equals(boolean.class) || compClass.equals(Boolean.class)){
        Array.set(arrObj, i++, Boolean.valueOf(obj.toString()));  
      } else if(compClass.equals(short.class) || compClass.equals(Short.class)){
        Array.set(arrObj, i++, Short.valueOf(obj.toString()));  
      } else {
        Array.set(arrObj, i++, mClass.getComponentType().cast(obj));
      }
    }
    return arrObj;
  }
  
  /**
   * Equality and hash use only the reference names, so two instances with different target classes
   * compare equal.
   */
  public boolean equals(Object obj) {
    if(!(obj instanceof ConfigurationRefPropertyPartial)) return false;
    ConfigurationRefPropertyPartial prop = (ConfigurationRefPropertyPartial)obj;
    return Arrays.equals(mRefNames, prop.mRefNames);
  }
  
  public int hashCode() {
    return Arrays.hashCode(mRefNames);
  }
  
  public String toString()
  {
    return Arrays.toString(mRefNames);
  }

}
