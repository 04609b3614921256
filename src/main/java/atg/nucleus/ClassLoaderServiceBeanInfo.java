/*
 * Supplies JavaBeans descriptors for ClassLoaderService, building each kind (bean, event set,
 * method, property) lazily the first time its getter finds the cached static value null. Every
 * generate method fetches one shared instance through getClassLoaderServiceBeanInfo, which also
 * loads the resource bundle. It then puts its own descriptors in a map and passes that map to a
 * superclass merge helper, whose result becomes the cached value. Because the caches are static,
 * all instances share them, and each kind is built again only after a setter stores null.
 */
package atg.nucleus;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generated Bean Info for atg.nucleus.ClassLoaderService.
 */
public class ClassLoaderServiceBeanInfo extends GeneratedBeanInfo {

    public static String beanInfoGeneratorVersion = "$Id$";

    /**
     * The single shared instance that every generate method passes to the merge helpers;
     * getClassLoaderServiceBeanInfo creates it on first use, and it is a different object from the
     * one the getters run on.
     */
    static ClassLoaderServiceBeanInfo mBeanInfo;

    /**
     * This field and the three arrays below cache the generate methods' results; a null value
     * makes the matching getter rebuild it, and the instance setters at the end write these same
     * static fields.
     */
    static BeanDescriptor beanDescriptor;

    static EventSetDescriptor[] eventSetDescriptors;

    static MethodDescriptor[] methodDescriptors;

    static PropertyDescriptor[] propertyDescriptors;

    /**
     * Filled once by _initResourceBundle; generateMethodDescriptorData reads it directly, with no
     * null check, when it describes the addRemoveAtShutdownComponent parameter.
     */
    static ResourceBundle mResourceBundle = null;

    /**
     * Synchronized on the class so that concurrent first calls load the bundle only once; if the
     * bundle is missing, getBundle throws MissingResourceException, and nothing here catches it,
     * so the caller receives it.
     */
    static private synchronized ResourceBundle _initResourceBundle() {
        if(mResourceBundle == null)
            mResourceBundle = ResourceBundle.getBundle("atg.nucleus.NucleusBeanInfoResources");
        return mResourceBundle;
    }

    /**
     * Loads the bundle before returning the shared instance, so any generate method that calls
     * this first can read mResourceBundle afterwards; the first call creates the instance with the
     * no-argument constructor.
     */
    private ClassLoaderServiceBeanInfo getClassLoaderServiceBeanInfo() {
        _initResourceBundle();
        if(mBeanInfo == null) {
            mBeanInfo = new ClassLoaderServiceBeanInfo();
        }
        return mBeanInfo;
    }

    /**
     * setBeanDescriptor writes the same static field, so the cache and the shared instance hold
     * the same descriptor before the superclass attributes are merged into that instance.
     */
    private void generateBeanDescriptorData() {
        ClassLoaderServiceBeanInfo info = getClassLoaderServiceBeanInfo();
        beanDescriptor = new BeanDescriptor(atg.nucleus.ClassLoaderService.class);
        info.setBeanDescriptor(beanDescriptor);
        mergeSuperclassAttributeBeanInfos(atg.nucleus.ClassLoaderService.class, info);
    }

    private void generateEventSetDescriptorData() {
        ClassLoaderServiceBeanInfo info = getClassLoaderServiceBeanInfo();
        // ClassLoaderService declares no events of its own, so this map stays empty and the cached
        // event set descriptors are whatever the superclass merge returns.
        ConcurrentHashMap localEvents = new ConcurrentHashMap();
        eventSetDescriptors = mergeSuperclassEventSetBeanInfos(atg.nucleus.ClassLoaderService.class, info, localEvents);
    }

    private void generateMethodDescriptorData() {
        ClassLoaderServiceBeanInfo info = getClassLoaderServiceBeanInfo();
        // Keyed by the methodSignature of each reflected method. Each descriptor is built in its
        // own try block, so if one lookup fails, for example after a method is renamed or its
        // parameter types change, the error is printed and only that method is left out.
        ConcurrentHashMap localMethods = new ConcurrentHashMap();
        MethodDescriptor mDesc;
        try {
            // setPreLoadClassNames
            ParameterDescriptor par0 = new ParameterDescriptor();
            par0.setName("pPreLoadClassNames");

            // Parameter types are given as fully qualified names, with "java.lang.String[]" for
            // the array, and the ParameterDescriptor array supplies the parameter names in the
            // same order.
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "setPreLoadClassNames", new String[] { "java.lang.String[]" }, null), new ParameterDescriptor[] { par0 });
            mDesc.setExpert(false);
            // Under the JavaBeans FeatureDescriptor contract, a hidden feature is meant for tool
            // use only; every method and property descriptor in this class is set the same way.
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            // Failures are printed to standard error with a stack trace instead of being thrown,
            // so the remaining descriptors are still built.
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.setPreLoadClassNames:");
            e.printStackTrace();
        }
        try {
            // getPreLoadClassNames
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getPreLoadClassNames", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.getPreLoadClassNames:");
            e.printStackTrace();
        }
        try {
            // setParentClassLoaderService
            ParameterDescriptor par0 = new ParameterDescriptor();
            par0.setName("pParent");

            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "setParentClassLoaderService", new String[] { "atg.nucleus.ClassLoaderService" }, null), new ParameterDescriptor[] { par0 });
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.setParentClassLoaderService:");
            e.printStackTrace();
        }
        try {
            // getParentClassLoaderService
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getParentClassLoaderService", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.getParentClassLoaderService:");
            e.printStackTrace();
        }
        try {
            // doStartService
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "doStartService", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.doStartService:");
            e.printStackTrace();
        }
        try {
            // recreateClassLoader
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "recreateClassLoader", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.recreateClassLoader:");
            e.printStackTrace();
        }
        try {
            // loadClass
            ParameterDescriptor par0 = new ParameterDescriptor();
            par0.setName("pClassName");

            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "loadClass", new String[] { "java.lang.String" }, null), new ParameterDescriptor[] { par0 });
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.loadClass:");
            e.printStackTrace();
        }
        try {
            // getClassLoader
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getClassLoader", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.getClassLoader:");
            e.printStackTrace();
        }
        try {
            // addRemoveAtShutdownComponent
            ParameterDescriptor par0 = new ParameterDescriptor();
            par0.setName("pComponent");
            // This is the only parameter given a short description; if the bundle lacks this key,
            // getString throws MissingResourceException, which the catch below handles, so
            // addRemoveAtShutdownComponent is dropped from the local map.
            par0.setShortDescription( mResourceBundle.getString("ClassLoaderService.addRemoveAtShutdownComponent.param0.shortDescription"));

            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "addRemoveAtShutdownComponent", new String[] { "java.lang.Object" }, null), new ParameterDescriptor[] { par0 });
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.addRemoveAtShutdownComponent:");
            e.printStackTrace();
        }
        try {
            // shutdownRemoveAtShutdownComponents
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "shutdownRemoveAtShutdownComponents", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.shutdownRemoveAtShutdownComponents:");
            e.printStackTrace();
        }
        try {
            // doStopService
            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "doStopService", null, null));
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.doStopService:");
            e.printStackTrace();
        }
        try {
            // registerForShutdownBeforeClassLoaderService
            ParameterDescriptor par0 = new ParameterDescriptor();
            par0.setName("pComponent");

            mDesc = new MethodDescriptor(methodReferenceFor(atg.nucleus.ClassLoaderService.class, "registerForShutdownBeforeClassLoaderService", new String[] { "java.lang.Object" }, null), new ParameterDescriptor[] { par0 });
            mDesc.setExpert(false);
            mDesc.setHidden(true);
            localMethods.put( methodSignature(mDesc.getMethod()), mDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding method descriptor atg.nucleus.ClassLoaderService.registerForShutdownBeforeClassLoaderService:");
            e.printStackTrace();
        }
        // The array returned by the superclass merge, built from at most twelve local entries,
        // becomes the cache; localMethods itself is not kept.
        methodDescriptors = mergeSuperclassMethodBeanInfos(atg.nucleus.ClassLoaderService.class, info, localMethods);
    }

    /**
     * Keyed by property name; a PropertyDescriptor constructor throws if the given getter and
     * setter do not fit together, and the catch then skips only that property.
     */
    private void generatePropertyDescriptorData() {
        ClassLoaderServiceBeanInfo info = getClassLoaderServiceBeanInfo();
        ConcurrentHashMap localProperties = new ConcurrentHashMap();
        PropertyDescriptor pDesc;
        try {
            // Read-only, because the write method is null and ClassLoaderService has no
            // setClassLoader; here the fourth argument names the return type, while the method
            // descriptors above pass null.
            pDesc = new PropertyDescriptor("classLoader", methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getClassLoader", null, "java.lang.ClassLoader"), null);
            pDesc.setBound(false);
            pDesc.setConstrained(false);
            pDesc.setPropertyEditorClass(null);
            pDesc.setExpert(false);
            pDesc.setHidden(true);
            localProperties.put(pDesc.getName(), pDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding property descriptor atg.nucleus.ClassLoaderService.classLoader:");
            e.printStackTrace();
        }
        try {
            // A read-write pair: the setter is referenced with its parameter type and a "void"
            // return, and java.beans requires its parameter type to match the getter's return
            // type.
            pDesc = new PropertyDescriptor("parentClassLoaderService", methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getParentClassLoaderService", null, "atg.nucleus.ClassLoaderService"), methodReferenceFor(atg.nucleus.ClassLoaderService.class, "setParentClassLoaderService", new String[] { "atg.nucleus.ClassLoaderService" }, "void"));
            pDesc.setBound(false);
            pDesc.setConstrained(false);
            pDesc.setPropertyEditorClass(null);
            pDesc.setExpert(false);
            pDesc.setHidden(true);
            localProperties.put(pDesc.getName(), pDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding property descriptor atg.nucleus.ClassLoaderService.parentClassLoaderService:");
            e.printStackTrace();
        }
        try {
            // The same read-write pattern applies to the String[] property that
            // recreateClassLoader reads when it preloads classes.
            pDesc = new PropertyDescriptor("preLoadClassNames", methodReferenceFor(atg.nucleus.ClassLoaderService.class, "getPreLoadClassNames", null, "java.lang.String[]"), methodReferenceFor(atg.nucleus.ClassLoaderService.class, "setPreLoadClassNames", new String[] { "java.lang.String[]" }, "void"));
            pDesc.setBound(false);
            pDesc.setConstrained(false);
            pDesc.setPropertyEditorClass(null);
            pDesc.setExpert(false);
            pDesc.setHidden(true);
            localProperties.put(pDesc.getName(), pDesc);
        }
        catch (Throwable e) {
            System.err.println("Error adding property descriptor atg.nucleus.ClassLoaderService.preLoadClassNames:");
            e.printStackTrace();
        }
        // As with methods, the merged array, not the local map, becomes the cached property
        // descriptors.
        propertyDescriptors = mergeSuperclassPropertyBeanInfos(atg.nucleus.ClassLoaderService.class, info, localProperties);
    }

    /**
     * Built on the first call; later calls return the cached static descriptor until
     * setBeanDescriptor stores null.
     */
    public BeanDescriptor getBeanDescriptor() {
        if(beanDescriptor == null) {
            generateBeanDescriptorData();
        }
        return beanDescriptor;
    }

    /**
     * Although written as this.beanDescriptor, the field is static, so the value is shared by
     * every instance, including the shared one used by the generate methods; storing null makes
     * the next getter call rebuild it.
     */
    public void setBeanDescriptor(BeanDescriptor beanDescriptor) {
        this.beanDescriptor = beanDescriptor;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        if(eventSetDescriptors == null) {
            generateEventSetDescriptorData();
        }
        return eventSetDescriptors;
    }

    public void setEventSetDescriptors(EventSetDescriptor[] eventSetDescriptors) {
        this.eventSetDescriptors = eventSetDescriptors;
    }

    /**
     * Example: the first call finds methodDescriptors null, runs generateMethodDescriptorData, and
     * caches the merged array; a second call returns that same array without rebuilding it.
     */
    public MethodDescriptor[] getMethodDescriptors() {
        if(methodDescriptors == null) {
            generateMethodDescriptorData();
        }
        return methodDescriptors;
    }

    public void setMethodDescriptors(MethodDescriptor[] methodDescriptors) {
        this.methodDescriptors = methodDescriptors;
    }

    /**
     * The same lazy pattern applies here: a null cache triggers generatePropertyDescriptorData,
     * which looks up the three properties described above.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        if(propertyDescriptors == null) {
            generatePropertyDescriptorData();
        }
        return propertyDescriptors;
    }

    public void setPropertyDescriptors(PropertyDescriptor[] propertyDescriptors) {
        this.propertyDescriptors = propertyDescriptors;
    }
}
