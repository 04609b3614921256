/*
 * Supplies java.beans introspection data for Configuration: a bean descriptor, event sets, methods
 * and properties, each built on first request and cached in static fields. Each public getter
 * checks its static cache and, if it is null, calls the matching generate method. That method
 * first calls getConfigurationBeanInfo, which loads the shared resource bundle and creates a
 * shared instance. The generate methods collect descriptors one at a time into a
 * ConcurrentHashMap, then pass that table, Configuration.class and the shared instance to a
 * superclass merge helper, whose result becomes the cached array. A failing method or property
 * entry is printed to standard error and skipped so the rest still load, and the setters overwrite
 * the shared caches for every instance.
 */
package atg.service.dynamo;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lookup and merge helpers called throughout (methodReferenceFor, methodSignature and the
 * mergeSuperclass methods) come from GeneratedBeanInfo.
 */
public class ConfigurationBeanInfo extends GeneratedBeanInfo {
   /**
    * Public, static and not final, so any code can reassign it; nothing in this class reads it.
    */
   public static String beanInfoGeneratorVersion = "$Id$";
   /**
    * Shared instance created lazily by getConfigurationBeanInfo; the generate methods pass it, not
    * this, to setBeanDescriptor and to the superclass merge helpers.
    */
   static ConfigurationBeanInfo mBeanInfo;
   /**
    * These four caches are static, so all instances share them; null means not built yet, and each
    * getter rebuilds its own cache only while it is null.
    */
   static BeanDescriptor beanDescriptor;
   static EventSetDescriptor eventSetDescriptors[];
   static MethodDescriptor methodDescriptors[];
   static PropertyDescriptor propertyDescriptors[];
   /**
    * Loaded once by _initResourceBundle; the generate methods read it directly, so it must be set
    * before any of them looks up a description key.
    */
   static ResourceBundle mResourceBundle;

   /**
    * Synchronized on the class, so concurrent first callers load the bundle only once and later
    * calls return the cached one. ResourceBundle.getBundle throws MissingResourceException when no
    * bundle of that base name exists; nothing here catches it, so the getter that started
    * generation fails.
    */
   private static synchronized ResourceBundle _initResourceBundle() {
      if (mResourceBundle == null) {
         mResourceBundle = ResourceBundle
               .getBundle("atg.service.dynamo.DynamoBeanInfoResources");
      }
      return mResourceBundle;
   }

   /**
    * Called first by every generate method, and that order matters: the bundle load inside it is
    * what makes mResourceBundle non-null for the getString calls that follow.
    */
   private ConfigurationBeanInfo getConfigurationBeanInfo() {
      _initResourceBundle();
      if (mBeanInfo == null)
         mBeanInfo = new ConfigurationBeanInfo();
      return mBeanInfo;
   }

   /**
    * Builds the single BeanDescriptor for Configuration, marked neither expert nor hidden. Unlike
    * the method and property builders it has no try/catch, so a missing bundle key throws
    * MissingResourceException out of getBeanDescriptor. The static field is assigned on the next
    * line, before any key is read, so after such a failure a later getBeanDescriptor call returns
    * that partly filled descriptor without regenerating.
    */
   private void generateBeanDescriptorData() {
      ConfigurationBeanInfo configurationBeanInfo = getConfigurationBeanInfo();
      beanDescriptor = new BeanDescriptor(atg.service.dynamo.Configuration.class);
      beanDescriptor.setExpert(false);
      beanDescriptor.setHidden(false);
      beanDescriptor.setShortDescription(mResourceBundle.getString("Configuration.shortDescription"));
      // Named attribute values attached through FeatureDescriptor.setValue; readers fetch them
      // with getValue using the same key strings.
      beanDescriptor.setValue("functionalComponentCategory", "Configuration");
      beanDescriptor.setValue("featureComponentCategory", "");
      beanDescriptor.setValue("icon", mResourceBundle.getString("Configuration.icon"));
      // setBeanDescriptor writes the same static field already assigned above, so this call stores
      // the same object again.
      configurationBeanInfo.setBeanDescriptor(beanDescriptor);
      // Comes after setBeanDescriptor, so the shared instance already holds the descriptor when it
      // is passed; nothing from this call is assigned to beanDescriptor.
      mergeSuperclassAttributeBeanInfos(atg.service.dynamo.Configuration.class, configurationBeanInfo);
   }

   /**
    * Declares no event sets of its own: the table handed to the merge helper stays empty, and
    * whatever the helper returns becomes the cache. If it returns null, the next
    * getEventSetDescriptors call regenerates, because the getter tests for null.
    */
   private void generateEventSetDescriptorData() {
      ConfigurationBeanInfo configurationBeanInfo = getConfigurationBeanInfo();
      ConcurrentHashMap<String,EventSetDescriptor> mergedTable = new ConcurrentHashMap<String,EventSetDescriptor>();
      eventSetDescriptors = mergeSuperclassEventSetBeanInfos(atg.service.dynamo.Configuration.class, configurationBeanInfo, mergedTable);
   }

   /**
    * Builds one MethodDescriptor for each of the twenty-two listed Configuration methods, each in
    * its own try block, keyed in mergedTable by the methodSignature of the resolved Method. Only
    * getVersion, getBuildNumber and doStartService stay visible with a short description; all the
    * others are hidden.
    */
   private void generateMethodDescriptorData() {
      ConfigurationBeanInfo configurationBeanInfo = getConfigurationBeanInfo();
      // ConcurrentHashMap rejects null keys and values with NullPointerException; such a throw
      // falls into the surrounding catch and drops only that entry. Because the key is the
      // signature, a second descriptor with the same signature would replace the first.
      ConcurrentHashMap<String,MethodDescriptor> mergedTable = new ConcurrentHashMap<String,MethodDescriptor>();
      try {
         // The third argument lists parameter type names and is null for a method with no
         // arguments. The fourth is null here, while the property builders below pass a return
         // type name in that position.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getVersion", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(false);
         methodDescriptor.setShortDescription(mResourceBundle.getString("Configuration.getVersion.shortDescription"));
         // The put runs only after every setter call has succeeded, so a failure partway through
         // never leaves a half-configured descriptor in the table.
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         // Catching Throwable keeps one missing method or bundle key from stopping the rest. The
         // error goes only to standard error, and the method is simply absent from the result.
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getVersion:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getBuildNumber", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(false);
         methodDescriptor.setShortDescription(mResourceBundle.getString("Configuration.getBuildNumber.shortDescription"));
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getBuildNumber:");
         t.printStackTrace();
      }
      try {
         // Parameter names go in ParameterDescriptor objects, one per declared parameter and in
         // order; this array of one matches the single String parameter named in the lookup below.
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pVersion");
         // Passing the array with the method gives the descriptor the name pVersion for the
         // method's only argument.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setVersion", new String[] {"java.lang.String"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         // Hidden and given no short description, unlike the getVersion entry, so tools that
         // honour the hidden flag list only the getter of this pair.
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setVersion:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pCheckForBadSDK");
         // A primitive parameter is named by its keyword, boolean, not by a wrapper class name.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setCheckForBadSDK", new String[] {"boolean"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setCheckForBadSDK:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getCheckForBadSDK", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getCheckForBadSDK:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pMinimumVMVersions");
         // Reference types in the parameter list are written as fully qualified class names, such
         // as java.util.Properties.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setMinimumVMVersions", new String[] {"java.util.Properties"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setMinimumVMVersions:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getMinimumVMVersions", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getMinimumVMVersions:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pProxyHost");
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyHost", new String[] {"java.lang.String"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setProxyHost:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyHost", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getProxyHost:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pProxyPort");
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyPort", new String[] {"int"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setProxyPort:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyPort", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getProxyPort:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pProxyProtocol");
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyProtocol", new String[] {"java.lang.String"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setProxyProtocol:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyProtocol", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getProxyProtocol:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pNeverProxyHostNames");
         // Array types are written with trailing brackets, as java.lang.String[], in the parameter
         // type list.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setNeverProxyHostNames", new String[] {"java.lang.String[]"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setNeverProxyHostNames:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "getNeverProxyHostNames", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.getNeverProxyHostNames:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pRmiOverSSLEnabled");
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setRmiOverSSLEnabled", new String[] {"boolean"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setRmiOverSSLEnabled:");
         t.printStackTrace();
      }
      try {
         // Boolean getters here use the is prefix, which the property builders below rely on for
         // rmiOverSSLEnabled and xssFiltering.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "isRmiOverSSLEnabled", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.isRmiOverSSLEnabled:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "isXssFiltering", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.isXssFiltering:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pXssFiltering");
         // The only parameter in this class given a description; param0 in the key matches this
         // descriptor's index 0 in the array.
         parameterDescriptors[0].setShortDescription(mResourceBundle.getString("Configuration.setXssFiltering.param0.shortDescription"));
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "setXssFiltering", new String[] {"boolean"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.setXssFiltering:");
         t.printStackTrace();
      }
      try {
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "doStartService", null, null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(false);
         methodDescriptor.setShortDescription(mResourceBundle.getString("Configuration.doStartService.shortDescription"));
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.doStartService:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pAddress");
         // The parameter type is the fully qualified java.net.InetAddress, and the entry is hidden
         // like the accessors.
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "convertInetAddressToIPAddress", new String[] {"java.net.InetAddress"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.convertInetAddressToIPAddress:");
         t.printStackTrace();
      }
      try {
         ParameterDescriptor[] parameterDescriptors = {new ParameterDescriptor()};
         parameterDescriptors[0].setName("pArgs");
         MethodDescriptor methodDescriptor = new MethodDescriptor(methodReferenceFor(atg.service.dynamo.Configuration.class, "main", new String[] {"java.lang.String[]"}, null), parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(true);
         mergedTable.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding method descriptor atg.service.dynamo.Configuration.main:");
         t.printStackTrace();
      }
      // Runs after every entry has been tried, so the table holds only the ones that succeeded.
      // The merge helper's result replaces methodDescriptors, and getMethodDescriptors returns it
      // from then on.
      methodDescriptors = mergeSuperclassMethodBeanInfos(atg.service.dynamo.Configuration.class, configurationBeanInfo, mergedTable);
   }

   /**
    * Builds ten PropertyDescriptors, each from a read and a write method looked up with explicit
    * return types, keyed by property name. Only version and buildNumber are visible with
    * descriptions, and buildNumber has no write method.
    */
   private void generatePropertyDescriptorData() {
      ConfigurationBeanInfo configurationBeanInfo = getConfigurationBeanInfo();
      ConcurrentHashMap<String,PropertyDescriptor> mergedTable = new ConcurrentHashMap<String,PropertyDescriptor>();
      try {
         // PropertyDescriptor throws IntrospectionException if the read and write methods disagree
         // on the property type, here String[] for both; the catch below then skips this property.
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("neverProxyHostNames",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getNeverProxyHostNames", null, "java.lang.String[]"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setNeverProxyHostNames", new String[] {"java.lang.String[]"}, "void"));
         // Neither bound nor constrained, so the descriptor does not advertise PropertyChange or
         // VetoableChange events for this property.
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         // No custom editor class is attached to this property.
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         // getName returns the constructor's first argument, neverProxyHostNames, which becomes
         // the table key.
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.neverProxyHostNames:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("minimumVMVersions",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getMinimumVMVersions", null, "java.util.Properties"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setMinimumVMVersions", new String[] {"java.util.Properties"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.minimumVMVersions:");
         t.printStackTrace();
      }
      try {
         // A null write method makes buildNumber read-only; PropertyDescriptor accepts a null
         // setter as long as a getter is given.
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("buildNumber",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getBuildNumber", null, "java.lang.String"),
                           null);
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(false);
         // The bundle is read after the descriptor is built, so a missing key drops buildNumber
         // through the catch rather than registering it without a description.
         propertyDescriptor.setShortDescription(mResourceBundle.getString("Configuration.buildNumber.shortDescription"));
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.buildNumber:");
         t.printStackTrace();
      }
      try {
         // The read method uses the is prefix with return type boolean, which PropertyDescriptor
         // accepts for a boolean property.
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("xssFiltering",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "isXssFiltering", null, "boolean"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setXssFiltering", new String[] {"boolean"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.xssFiltering:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("version",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getVersion", null, "java.lang.String"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setVersion", new String[] {"java.lang.String"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(false);
         propertyDescriptor.setShortDescription(mResourceBundle.getString("Configuration.version.shortDescription"));
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.version:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("proxyHost",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyHost", null, "java.lang.String"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyHost", new String[] {"java.lang.String"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.proxyHost:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("proxyProtocol",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyProtocol", null, "java.lang.String"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyProtocol", new String[] {"java.lang.String"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.proxyProtocol:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("rmiOverSSLEnabled",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "isRmiOverSSLEnabled", null, "boolean"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setRmiOverSSLEnabled", new String[] {"boolean"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.rmiOverSSLEnabled:");
         t.printStackTrace();
      }
      try {
         // The primitive int is given by its keyword both as the getter's return type and as the
         // setter's parameter type.
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("proxyPort",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getProxyPort", null, "int"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setProxyPort", new String[] {"int"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.proxyPort:");
         t.printStackTrace();
      }
      try {
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("checkForBadSDK",
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "getCheckForBadSDK", null, "boolean"),
                           methodReferenceFor(atg.service.dynamo.Configuration.class, "setCheckForBadSDK", new String[] {"boolean"}, "void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(true);
         mergedTable.put(propertyDescriptor.getName(), propertyDescriptor);
      } catch (Throwable t) {
         System.err.println("Error adding property descriptor atg.service.dynamo.Configuration.checkForBadSDK:");
         t.printStackTrace();
      }
      // Only properties that reached the table are passed on. One whose lookup failed is missing
      // from getPropertyDescriptors, even though its accessor methods may still appear in
      // getMethodDescriptors.
      propertyDescriptors = mergeSuperclassPropertyBeanInfos(atg.service.dynamo.Configuration.class, configurationBeanInfo, mergedTable);
   }
   
   /**
    * Returns the cached descriptor. After setBeanDescriptor(null), the next call builds a fresh
    * one through generateBeanDescriptorData.
    */
   public BeanDescriptor getBeanDescriptor() {
      if (beanDescriptor == null)
         generateBeanDescriptorData();
      return beanDescriptor;
   }
   
   /**
    * Assigns the static field through this, so every instance sees the new value, and the getter
    * stops regenerating while it is non-null.
    */
   public void setBeanDescriptor(BeanDescriptor beanDescriptor) {
      this.beanDescriptor = beanDescriptor;
   }
   
   /**
    * Follows the same lazy pattern as getBeanDescriptor, over the static event set cache.
    */
   public EventSetDescriptor[] getEventSetDescriptors() {
      if (eventSetDescriptors == null)
         generateEventSetDescriptorData();
      return eventSetDescriptors;
   }
   
   /**
    * Stores the given array itself in the shared static field, so later changes to its elements
    * are seen by every caller of the getter.
    */
   public void setEventSetDescriptors(EventSetDescriptor[] eventSetDescriptors) {
      this.eventSetDescriptors = eventSetDescriptors;
   }
   
   /**
    * For example, the first call finds methodDescriptors null, tries all twenty-two method
    * entries, and returns the merged array. A second call returns that same array with no lookups.
    */
   public MethodDescriptor[] getMethodDescriptors() {
      if (methodDescriptors == null)
         generateMethodDescriptorData();
      return methodDescriptors;
   }
   
   /**
    * Replaces the shared method cache for all instances; passing null makes the next
    * getMethodDescriptors call rebuild it.
    */
   public void setMethodDescriptors(MethodDescriptor[] methodDescriptors) {
      this.methodDescriptors = methodDescriptors;
   }
   
   /**
    * The first call builds the ten property entries and caches the merged result. Later calls
    * return that cached array until setPropertyDescriptors replaces it.
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      if (propertyDescriptors == null)
         generatePropertyDescriptorData();
      return propertyDescriptors;
   }
   
   /**
    * Replaces the shared property cache for all instances; passing null makes the next
    * getPropertyDescriptors call rebuild it.
    */
   public void setPropertyDescriptors(PropertyDescriptor[] propertyDescriptors) {
      this.propertyDescriptors = propertyDescriptors;
   }
   
}
