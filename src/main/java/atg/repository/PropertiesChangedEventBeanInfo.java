/*
 * Supplies the JavaBeans metadata for atg.repository.PropertiesChangedEvent: a bean descriptor,
 * the event sets, fourteen method descriptors and six read-write property descriptors. Each public
 * getter checks a static cache field and, if it is null, runs the matching generate method. That
 * method fills a local map, passes the map and the event class to a merge helper inherited from
 * GeneratedBeanInfo, and stores the result in the field. Short descriptions come from the resource
 * bundle atg.repository.RepositoryBeanInfoResources, which must be loaded before any generate
 * method reads it. All caches are static, so every instance of this class shares them.
 */
package atg.repository;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The four public getters are the entry points. Each one builds its slice of metadata the first
 * time it is asked, and again only after that slice's static field has been set back to null.
 */
public class PropertiesChangedEventBeanInfo extends GeneratedBeanInfo {
   public PropertiesChangedEventBeanInfo() {
   }

   public static String beanInfoGeneratorVersion = "$Id$";

   /**
    * Shared instance that getPropertiesChangedEventBeanInfo returns and that every generate method
    * passes to the merge helpers. It is created on first use and never replaced afterwards.
    */
   static PropertiesChangedEventBeanInfo mBeanInfo;

   /**
    * Every getString call in the generate methods reads this bundle. It stays null until
    * _initResourceBundle runs.
    */
   static ResourceBundle mResourceBundle;
   /**
    * Loads the bundle once and returns it. The method is synchronized on the class, so two callers
    * arriving together still trigger only one getBundle call, and later calls just return the
    * cached reference.
    */
   private static synchronized ResourceBundle _initResourceBundle()
   {
      // If getBundle throws MissingResourceException, the field stays null and the exception
      // reaches the public getter's caller. No generate method calls this inside one of its try
      // blocks.
      if (mResourceBundle == null) {
      	 mResourceBundle = ResourceBundle.getBundle("atg.repository.RepositoryBeanInfoResources");
      }
      return mResourceBundle;
   }

   /**
    * Returns the shared instance and, as a side effect, loads the bundle. Every generate method
    * calls this first, which is why their later mResourceBundle.getString calls never see a null
    * field.
    */
   private PropertiesChangedEventBeanInfo getPropertiesChangedEventBeanInfo() {
      _initResourceBundle();
      // The shared instance is a different object from whichever instance a caller invoked. All
      // descriptor fields are static, though, so both objects read and write the same data.
      if (mBeanInfo == null) {
      	mBeanInfo = new PropertiesChangedEventBeanInfo();
	  }
      return mBeanInfo;
   }

   /**
    * This method generates the bean descriptor for atg.repository.PropertiesChangedEvent,
    * merging data from all of the bean's superclasses.
    */
   static BeanDescriptor beanDescriptor;
   /**
    * Creates the bean descriptor for the event class and puts it in the static field. It then
    * hands the class and the shared instance to mergeSuperclassAttributeBeanInfos.
    * getBeanDescriptor returns the field afterwards, so whatever is left there is the result.
    */
   private void generateBeanDescriptorData() {
     PropertiesChangedEventBeanInfo propertiesChangedEventBeanInfo = getPropertiesChangedEventBeanInfo();

     // Goes into the static field first. The setBeanDescriptor call through the shared instance
     // that follows writes the same field again, before the merge helper runs.
     beanDescriptor = new BeanDescriptor(atg.repository.PropertiesChangedEvent.class);

     /* Bean reflection information merged from all superclasses of this bean.*/
     propertiesChangedEventBeanInfo.setBeanDescriptor(beanDescriptor);
     mergeSuperclassAttributeBeanInfos(atg.repository.PropertiesChangedEvent.class, propertiesChangedEventBeanInfo);

   }  // end of generateBeanDescriptorData()

   /**
    * This method generates the event set descriptors for atg.repository.PropertiesChangedEvent
    * by merging data from all of the class's superclasses.
    */
   static EventSetDescriptor[] eventSetDescriptors;
   /**
    * Builds the event set descriptors. No events are declared here, so the stored array is exactly
    * what mergeSuperclassEventSetBeanInfos returns for the event class.
    */
   private void generateEventSetDescriptorData() {
     PropertiesChangedEventBeanInfo propertiesChangedEventBeanInfo = getPropertiesChangedEventBeanInfo();

     // Nothing in this method adds to this map, so it reaches the merge call empty.
     ConcurrentHashMap localEventSetDescriptors = new ConcurrentHashMap();
     

     /* Event reflection information merged from all superclasses of this bean. */
     eventSetDescriptors= mergeSuperclassEventSetBeanInfos (atg.repository.PropertiesChangedEvent.class, propertiesChangedEventBeanInfo, localEventSetDescriptors);

   } // end of generateEventSetDescriptorData()

   /**
    * This method generates the method descriptors for atg.repository.PropertiesChangedEvent
    * and merges them with data from all of the bean's superclasses.
    */
   static MethodDescriptor[] methodDescriptors;
   /**
    * Builds one MethodDescriptor for each of fourteen methods of the event class and keys each by
    * the methodSignature of its reflected Method. It then merges the map with superclass data into
    * the static methodDescriptors array. Each descriptor sits in its own try block. A missing
    * bundle key, or a method that methodReferenceFor cannot resolve, prints a message and drops
    * only that entry; the others are still built.
    */
   private void generateMethodDescriptorData() {
     PropertiesChangedEventBeanInfo propertiesChangedEventBeanInfo = getPropertiesChangedEventBeanInfo();

     // Keyed by method signature, so a second descriptor with the same signature would replace the
     // first. The fourteen entries here all differ in name or parameter types.
     ConcurrentHashMap localMethodDescriptors = new ConcurrentHashMap();
     
     // Methods for this bean.

     try {
       MethodDescriptor setTypeMethodDescriptor;
       {
       // One slot, because setType takes a single int. The slot order must match the parameter
       // order of the reflected method.
       ParameterDescriptor[] setTypeParameterDescriptors = new ParameterDescriptor[1];
	   setTypeParameterDescriptors[0] = new ParameterDescriptor();
       setTypeParameterDescriptors[0].setName("pType");
       // getString throws MissingResourceException when the key is absent. The catch below then
       // drops the whole setType descriptor, not just its text.
       setTypeParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setType.param0.shortDescription"));
	   // The String array gives the parameter type names, here the primitive int, and is used with
	   // the method name to find the reflected method. This call passes null as the last argument,
	   // whereas the property code below passes a return type name there.
	   setTypeMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setType", new String[]{"int"}  ,null), setTypeParameterDescriptors);
       }
       
       setTypeMethodDescriptor.setExpert(false);
       // The six setters stay visible and non-expert. All six getters, plus toString and
       // toSecureLoggingString, are marked hidden. Tools that honour the hidden flag therefore
       // list only the setters among this class's own methods.
       setTypeMethodDescriptor.setHidden(false);
       setTypeMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setType.shortDescription"));

       // getMethod() returns the reflected Method, and its signature becomes the map key. If this
       // step throws, the descriptor is not added.
       localMethodDescriptors.put(methodSignature(setTypeMethodDescriptor.getMethod()),setTypeMethodDescriptor);
     } catch (Throwable pe) {
	// Errors go to standard error and are not rethrown. getMethodDescriptors still returns an
	// array, just without this entry.
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setType:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getTypeMethodDescriptor;
       {
       // no parameter descriptors
       getTypeMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getType", null ,null));
       }
       
       // Getters get no parameter descriptors and no short description, so their blocks read no
       // bundle keys. Only an unresolvable method can make them fail.
       getTypeMethodDescriptor.setExpert(false);
       getTypeMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getTypeMethodDescriptor.getMethod()),getTypeMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getType:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor setItemMethodDescriptor;
       {
       ParameterDescriptor[] setItemParameterDescriptors = new ParameterDescriptor[1];
	   setItemParameterDescriptors[0] = new ParameterDescriptor();
       setItemParameterDescriptors[0].setName("pItem");
       setItemParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setItem.param0.shortDescription"));
	   // setItem's parameter is named by its fully qualified class name,
	   // atg.repository.RepositoryChangedItem, so the lookup matches only a setter declared with
	   // exactly that type.
	   setItemMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setItem", new String[]{"atg.repository.RepositoryChangedItem"}  ,null), setItemParameterDescriptors);
       }
       
       setItemMethodDescriptor.setExpert(false);
       setItemMethodDescriptor.setHidden(false);
       setItemMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setItem.shortDescription"));

       localMethodDescriptors.put(methodSignature(setItemMethodDescriptor.getMethod()),setItemMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setItem:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getItemMethodDescriptor;
       {
       // no parameter descriptors
       getItemMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getItem", null ,null));
       }
       
       getItemMethodDescriptor.setExpert(false);
       // Hidden as a method, yet still reachable through the visible item property below, because
       // that PropertyDescriptor uses this same getter.
       getItemMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getItemMethodDescriptor.getMethod()),getItemMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getItem:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor setRepositoryIdMethodDescriptor;
       {
       ParameterDescriptor[] setRepositoryIdParameterDescriptors = new ParameterDescriptor[1];
	   setRepositoryIdParameterDescriptors[0] = new ParameterDescriptor();
       setRepositoryIdParameterDescriptors[0].setName("pRepositoryId");
       setRepositoryIdParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setRepositoryId.param0.shortDescription"));
	   setRepositoryIdMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setRepositoryId", new String[]{"java.lang.String"}  ,null), setRepositoryIdParameterDescriptors);
       }
       
       setRepositoryIdMethodDescriptor.setExpert(false);
       setRepositoryIdMethodDescriptor.setHidden(false);
       // Setter keys follow the pattern PropertiesChangedEvent.<method>.shortDescription, and
       // parameter keys add .param0. Renaming a setter means adding both keys to the bundle, or
       // its descriptor is dropped.
       setRepositoryIdMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setRepositoryId.shortDescription"));

       localMethodDescriptors.put(methodSignature(setRepositoryIdMethodDescriptor.getMethod()),setRepositoryIdMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setRepositoryId:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getRepositoryIdMethodDescriptor;
       {
       // no parameter descriptors
       getRepositoryIdMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getRepositoryId", null ,null));
       }
       
       getRepositoryIdMethodDescriptor.setExpert(false);
       getRepositoryIdMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getRepositoryIdMethodDescriptor.getMethod()),getRepositoryIdMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getRepositoryId:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor setItemDescriptorNameMethodDescriptor;
       {
       ParameterDescriptor[] setItemDescriptorNameParameterDescriptors = new ParameterDescriptor[1];
	   setItemDescriptorNameParameterDescriptors[0] = new ParameterDescriptor();
       setItemDescriptorNameParameterDescriptors[0].setName("pItemDescriptorName");
       setItemDescriptorNameParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setItemDescriptorName.param0.shortDescription"));
	   // setRepositoryId and setOriginalItemDescriptorName take the same java.lang.String
	   // parameter. Only the method name tells the three lookups apart and keeps their map keys
	   // distinct.
	   setItemDescriptorNameMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setItemDescriptorName", new String[]{"java.lang.String"}  ,null), setItemDescriptorNameParameterDescriptors);
       }
       
       setItemDescriptorNameMethodDescriptor.setExpert(false);
       setItemDescriptorNameMethodDescriptor.setHidden(false);
       setItemDescriptorNameMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setItemDescriptorName.shortDescription"));

       localMethodDescriptors.put(methodSignature(setItemDescriptorNameMethodDescriptor.getMethod()),setItemDescriptorNameMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setItemDescriptorName:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getItemDescriptorNameMethodDescriptor;
       {
       // no parameter descriptors
       getItemDescriptorNameMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getItemDescriptorName", null ,null));
       }
       
       getItemDescriptorNameMethodDescriptor.setExpert(false);
       // Hidden, with no short description, like the other getters. Its entry therefore needs no
       // bundle key.
       getItemDescriptorNameMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getItemDescriptorNameMethodDescriptor.getMethod()),getItemDescriptorNameMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getItemDescriptorName:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor setOriginalItemDescriptorNameMethodDescriptor;
       {
       ParameterDescriptor[] setOriginalItemDescriptorNameParameterDescriptors = new ParameterDescriptor[1];
	   setOriginalItemDescriptorNameParameterDescriptors[0] = new ParameterDescriptor();
       setOriginalItemDescriptorNameParameterDescriptors[0].setName("pOriginalItemDescriptorName");
       setOriginalItemDescriptorNameParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setOriginalItemDescriptorName.param0.shortDescription"));
	   setOriginalItemDescriptorNameMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setOriginalItemDescriptorName", new String[]{"java.lang.String"}  ,null), setOriginalItemDescriptorNameParameterDescriptors);
       }
       
       setOriginalItemDescriptorNameMethodDescriptor.setExpert(false);
       setOriginalItemDescriptorNameMethodDescriptor.setHidden(false);
       setOriginalItemDescriptorNameMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setOriginalItemDescriptorName.shortDescription"));

       localMethodDescriptors.put(methodSignature(setOriginalItemDescriptorNameMethodDescriptor.getMethod()),setOriginalItemDescriptorNameMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setOriginalItemDescriptorName:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getOriginalItemDescriptorNameMethodDescriptor;
       {
       // no parameter descriptors
       getOriginalItemDescriptorNameMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getOriginalItemDescriptorName", null ,null));
       }
       
       getOriginalItemDescriptorNameMethodDescriptor.setExpert(false);
       getOriginalItemDescriptorNameMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getOriginalItemDescriptorNameMethodDescriptor.getMethod()),getOriginalItemDescriptorNameMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getOriginalItemDescriptorName:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor setPropertiesMethodDescriptor;
       {
       ParameterDescriptor[] setPropertiesParameterDescriptors = new ParameterDescriptor[1];
	   setPropertiesParameterDescriptors[0] = new ParameterDescriptor();
       setPropertiesParameterDescriptors[0].setName("pProperties");
       setPropertiesParameterDescriptors[0].setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setProperties.param0.shortDescription"));
	   // Generic type arguments are erased at run time, so naming java.util.Map matches
	   // setProperties whatever type arguments its declaration uses.
	   setPropertiesMethodDescriptor = new MethodDescriptor(
		methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setProperties", new String[]{"java.util.Map"}  ,null), setPropertiesParameterDescriptors);
       }
       
       setPropertiesMethodDescriptor.setExpert(false);
       setPropertiesMethodDescriptor.setHidden(false);
       setPropertiesMethodDescriptor.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.setProperties.shortDescription"));

       localMethodDescriptors.put(methodSignature(setPropertiesMethodDescriptor.getMethod()),setPropertiesMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.setProperties:");
	pe.printStackTrace();
     }
     try {
       MethodDescriptor getPropertiesMethodDescriptor;
       {
       // no parameter descriptors
       getPropertiesMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getProperties", null ,null));
       }
       
       getPropertiesMethodDescriptor.setExpert(false);
       // Hidden like the other getters. The properties map still shows up through the visible
       // properties PropertyDescriptor below.
       getPropertiesMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(getPropertiesMethodDescriptor.getMethod()),getPropertiesMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.getProperties:");
	pe.printStackTrace();
     }
     try {
       // toString takes no parameters, so null stands for an empty parameter list. Like the
       // getters, this entry reads no bundle keys and is marked hidden.
       MethodDescriptor toStringMethodDescriptor;
       {
       // no parameter descriptors
       toStringMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "toString", null ,null));
       }
       
       toStringMethodDescriptor.setExpert(false);
       toStringMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(toStringMethodDescriptor.getMethod()),toStringMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.toString:");
	pe.printStackTrace();
     }
     try {
       // toSecureLoggingString is handled like toString: no parameters, no description and hidden.
       // It is the last of the fourteen method entries put into the map before the merge.
       MethodDescriptor toSecureLoggingStringMethodDescriptor;
       {
       // no parameter descriptors
       toSecureLoggingStringMethodDescriptor = new MethodDescriptor(
			methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "toSecureLoggingString", null ,null));
       }
       
       toSecureLoggingStringMethodDescriptor.setExpert(false);
       toSecureLoggingStringMethodDescriptor.setHidden(true);

       localMethodDescriptors.put(methodSignature(toSecureLoggingStringMethodDescriptor.getMethod()),toSecureLoggingStringMethodDescriptor);
     } catch (Throwable pe) {
	System.err.println("Error adding method descriptor atg.repository.PropertiesChangedEvent.toSecureLoggingString:");
	pe.printStackTrace();
     }
     

     /* Method reflection information merged from all superclasses of this bean. */
     methodDescriptors= mergeSuperclassMethodBeanInfos (atg.repository.PropertiesChangedEvent.class, propertiesChangedEventBeanInfo, localMethodDescriptors);

   } // end of generateMethodDescriptorData()

   /**
    * This method generates the property descriptors for atg.repository.PropertiesChangedEvent
    * and merges them with data from all of the bean's superclasses.
    */
   static PropertyDescriptor[] propertyDescriptors;
   /**
    * Builds six property descriptors, each pairing a getter and a setter resolved by name,
    * parameter types and return type. They go into a map keyed by property name, which is then
    * merged into the static propertyDescriptors array. Each property has its own try block, so one
    * failure drops only that property.
    */
   private void generatePropertyDescriptorData() {
     PropertiesChangedEventBeanInfo propertiesChangedEventBeanInfo = getPropertiesChangedEventBeanInfo();

     // ConcurrentHashMap keeps no insertion order, so the order of the blocks below says nothing
     // about the order of the map's entries.
     ConcurrentHashMap localPropertyDescriptors = new ConcurrentHashMap();
     
     /** Properties for this bean. **/
     /* originalItemDescriptorName property */
     try {
       // The getter reference carries the return type name and no parameters; the setter carries
       // one parameter type and void. The PropertyDescriptor constructor throws
       // IntrospectionException if the read and write types disagree, and the catch below then
       // drops the property.
       PropertyDescriptor originalItemDescriptorNamePropDesc = new PropertyDescriptor("originalItemDescriptorName",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getOriginalItemDescriptorName", null, "java.lang.String"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setOriginalItemDescriptorName", new String[]{"java.lang.String"}, "void"));
       // Not bound and not constrained, so the descriptor announces no PropertyChangeEvent or veto
       // events when the value is set.
       originalItemDescriptorNamePropDesc.setBound(false);
       originalItemDescriptorNamePropDesc.setConstrained(false);
       originalItemDescriptorNamePropDesc.setPropertyEditorClass(null);
       originalItemDescriptorNamePropDesc.setExpert(false);
       // The property is visible even though its getter is hidden as a method. Tools list
       // originalItemDescriptorName as a read-write property.
       originalItemDescriptorNamePropDesc.setHidden(false);
       // The property key PropertiesChangedEvent.originalItemDescriptorName.shortDescription is
       // separate from the setter's method key. Both must exist in the bundle.
       originalItemDescriptorNamePropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.originalItemDescriptorName.shortDescription"));
      // getName() returns the name passed to the constructor, so the key is the property name. A
      // second descriptor with the same name would replace this one.
      localPropertyDescriptors.put(originalItemDescriptorNamePropDesc.getName(), originalItemDescriptorNamePropDesc);
     } catch(Throwable pe) {
	// Printed and swallowed, like the method errors. getPropertyDescriptors then returns the
	// merged array without originalItemDescriptorName.
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.originalItemDescriptorName:");
	pe.printStackTrace();
     }
     /* properties property */
     try {
       // The getter's return type name and the setter's parameter type name are both
       // java.util.Map, matching the method descriptors above.
       PropertyDescriptor propertiesPropDesc = new PropertyDescriptor("properties",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getProperties", null, "java.util.Map"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setProperties", new String[]{"java.util.Map"}, "void"));
       propertiesPropDesc.setBound(false);
       propertiesPropDesc.setConstrained(false);
       propertiesPropDesc.setPropertyEditorClass(null);
       propertiesPropDesc.setExpert(false);
       propertiesPropDesc.setHidden(false);
       propertiesPropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.properties.shortDescription"));
      localPropertyDescriptors.put(propertiesPropDesc.getName(), propertiesPropDesc);
     } catch(Throwable pe) {
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.properties:");
	pe.printStackTrace();
     }
     /* type property */
     try {
       // type uses the primitive int, written "int" for both the getter's return and the setter's
       // parameter, not java.lang.Integer. A getter returning Integer would not match this lookup.
       PropertyDescriptor typePropDesc = new PropertyDescriptor("type",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getType", null, "int"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setType", new String[]{"int"}, "void"));
       typePropDesc.setBound(false);
       typePropDesc.setConstrained(false);
       typePropDesc.setPropertyEditorClass(null);
       typePropDesc.setExpert(false);
       typePropDesc.setHidden(false);
       typePropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.type.shortDescription"));
      localPropertyDescriptors.put(typePropDesc.getName(), typePropDesc);
     } catch(Throwable pe) {
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.type:");
	pe.printStackTrace();
     }
     /* item property */
     try {
       // item is the only property whose type is a class from this package, RepositoryChangedItem.
       // The same fully qualified name appears in both method references.
       PropertyDescriptor itemPropDesc = new PropertyDescriptor("item",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getItem", null, "atg.repository.RepositoryChangedItem"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setItem", new String[]{"atg.repository.RepositoryChangedItem"}, "void"));
       itemPropDesc.setBound(false);
       itemPropDesc.setConstrained(false);
       itemPropDesc.setPropertyEditorClass(null);
       itemPropDesc.setExpert(false);
       itemPropDesc.setHidden(false);
       itemPropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.item.shortDescription"));
      localPropertyDescriptors.put(itemPropDesc.getName(), itemPropDesc);
     } catch(Throwable pe) {
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.item:");
	pe.printStackTrace();
     }
     /* itemDescriptorName property */
     try {
       // itemDescriptorName and originalItemDescriptorName are separate String properties with
       // their own accessors and bundle keys.
       PropertyDescriptor itemDescriptorNamePropDesc = new PropertyDescriptor("itemDescriptorName",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getItemDescriptorName", null, "java.lang.String"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setItemDescriptorName", new String[]{"java.lang.String"}, "void"));
       itemDescriptorNamePropDesc.setBound(false);
       itemDescriptorNamePropDesc.setConstrained(false);
       itemDescriptorNamePropDesc.setPropertyEditorClass(null);
       itemDescriptorNamePropDesc.setExpert(false);
       itemDescriptorNamePropDesc.setHidden(false);
       itemDescriptorNamePropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.itemDescriptorName.shortDescription"));
      localPropertyDescriptors.put(itemDescriptorNamePropDesc.getName(), itemDescriptorNamePropDesc);
     } catch(Throwable pe) {
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.itemDescriptorName:");
	pe.printStackTrace();
     }
     /* repositoryId property */
     try {
       // repositoryId is the last of the six properties added before the merge. Its getter and
       // setter both use java.lang.String.
       PropertyDescriptor repositoryIdPropDesc = new PropertyDescriptor("repositoryId",
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "getRepositoryId", null, "java.lang.String"), 
                methodReferenceFor(atg.repository.PropertiesChangedEvent.class, "setRepositoryId", new String[]{"java.lang.String"}, "void"));
       repositoryIdPropDesc.setBound(false);
       repositoryIdPropDesc.setConstrained(false);
       repositoryIdPropDesc.setPropertyEditorClass(null);
       repositoryIdPropDesc.setExpert(false);
       repositoryIdPropDesc.setHidden(false);
       repositoryIdPropDesc.setShortDescription(mResourceBundle.getString("PropertiesChangedEvent.repositoryId.shortDescription"));
      localPropertyDescriptors.put(repositoryIdPropDesc.getName(), repositoryIdPropDesc);
     } catch(Throwable pe) {
	System.err.println("Error adding property descriptor atg.repository.PropertiesChangedEvent.repositoryId:");
	pe.printStackTrace();
     }

     /* Property reflection information merged from all superclasses of this bean. */
     propertyDescriptors= mergeSuperclassPropertyBeanInfos (atg.repository.PropertiesChangedEvent.class, propertiesChangedEventBeanInfo, localPropertyDescriptors);
  } // end of generatePropertyDescriptorData()

  // Method to return the bean descriptor for this bean.  
   public BeanDescriptor getBeanDescriptor() {
      // Builds the descriptor on the first call and returns the cached static one afterwards. If
      // the build fails with an exception, the field stays null and the next call tries again.
      if (beanDescriptor == null)
         generateBeanDescriptorData();
      return beanDescriptor;
   }
   /**
    * Replaces the shared static descriptor for every instance. Passing null makes the next
    * getBeanDescriptor call rebuild it.
    */
   public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
      beanDescriptor = pBeanDescriptor;
   }

  // Methods to return the event set descriptors for this bean.
   public EventSetDescriptor[] getEventSetDescriptors() {
      // Returns the cached array or builds it. If the merge helper returns null, the field stays
      // null and the next call builds again.
      if (eventSetDescriptors == null)
         generateEventSetDescriptorData();
      return eventSetDescriptors;
   }
   /**
    * Writes the shared static field, so the array set here is what getEventSetDescriptors returns
    * on every instance until it is set to null.
    */
   public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
      eventSetDescriptors = pEventSetDescriptors;
   }

  //  Method to return the method descriptors for this bean.
   public MethodDescriptor[] getMethodDescriptors() {
      // The first call runs all fourteen method lookups. Later calls return the same array object,
      // so any caller that changes its elements changes what every later caller sees.
      if (methodDescriptors == null)
         generateMethodDescriptorData();
      return methodDescriptors;
   }
   /**
    * A non-null array set here stops generateMethodDescriptorData from running, because
    * getMethodDescriptors rebuilds only while the field is null.
    */
   public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
      methodDescriptors = pMethodDescriptors;
   }

  // Method to return the property descriptors for this bean.
   public PropertyDescriptor[] getPropertyDescriptors() {
      // Same lazy pattern as the other getters. The six property lookups run only while the static
      // field is null.
      if (propertyDescriptors == null)
         generatePropertyDescriptorData();
      return propertyDescriptors;
   }
   /**
    * Overrides the property descriptors for all instances. Setting null brings back the generated
    * six on the next getPropertyDescriptors call.
    */
   public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
      propertyDescriptors = pPropertyDescriptors;
   }

}
