package atg.adapter.gsa;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every descriptor lives in a static field, so all instances share one set. Each getter builds its
 * set on first request, and each setter replaces it for every instance.
 */
public class TransientRepositoryBeanInfo extends GeneratedBeanInfo {
    //-------------------------------------
    /** Generator version string. */
    public static String beanInfoGeneratorVersion =
      "$Id$";


    //-------------------------------------
    //
    // Class variables
    //
    //-------------------------------------

    /**
     * Holds the shared bean info instance.
     */
    static TransientRepositoryBeanInfo mBeanInfo;

    /**
     * The bean descriptor for this bean info.
     */
    static BeanDescriptor beanDescriptor;

    /**
     * The event set descriptors for this bean info.
     */
    static EventSetDescriptor[] eventSetDescriptors;

    /**
     * The method descriptors for this bean info.
     */
    static MethodDescriptor[] methodDescriptors;

    /**
     * The property descriptors for this bean info.
     */
    static PropertyDescriptor[] propertyDescriptors;

    /**
     * Resource bundle used to initialize descriptions.
     */
    static ResourceBundle mResourceBundle;



    //-------------------------------------
    //
    // Class methods
    //
    //-------------------------------------

    /**
     * Initialize the mResourceBundle class variable.
     * 
     * @return The new ResourceBundle
     */
    synchronized private static ResourceBundle _initResourceBundle() {
        // Synchronized on the class, so concurrent first calls load the bundle only once.
        if (mResourceBundle == null) {
            mResourceBundle = ResourceBundle.getBundle("atg.adapter.gsa.GsaBeanInfoResources");
        }
        return mResourceBundle;
    }


    /**
     * Gets the shared bean info instance.
     */
    private TransientRepositoryBeanInfo getTransientRepositoryBeanInfo() {

        // Make sure the resource bundle is initialized.
        _initResourceBundle();

        // Create the shared BeanInfo if needed.
        if (mBeanInfo == null) {
            // This check is not synchronized, so two threads may each create an instance. Both
            // write the same static descriptor fields, so the later assignment simply wins.
            mBeanInfo = new TransientRepositoryBeanInfo();
        }

        // Return the BeanInfo.
        return mBeanInfo;
    }


    /**
     * Initializes the bean descriptor.
     */
    private void generateBeanDescriptorData() {

        // Get the owning BeanInfo.
        TransientRepositoryBeanInfo owningBeanInfo = getTransientRepositoryBeanInfo();

        // Initialize the bean descriptor.
        beanDescriptor = new BeanDescriptor(atg.adapter.gsa.TransientRepository.class);

        // Fill in the BeanInfo data.
        owningBeanInfo.setBeanDescriptor(beanDescriptor);
        // The descriptor is installed before merging, so the superclass attributes are merged into
        // a descriptor that is already in place.
        mergeSuperclassAttributeBeanInfos(TransientRepository.class, owningBeanInfo);
    }


    /**
     * Initializes the event set descriptors.
     */
    private void generateEventSetDescriptorData() {

        // Get the owning BeanInfo.
        TransientRepositoryBeanInfo owningBeanInfo = getTransientRepositoryBeanInfo();

        // Event set descriptors declared by this class, merged with the superclass ones below.
        ConcurrentHashMap eventSetNameMap = new ConcurrentHashMap();

        // Fill in the BeanInfo data.
        eventSetDescriptors = mergeSuperclassEventSetBeanInfos(TransientRepository.class, owningBeanInfo, eventSetNameMap);
    }


    /**
     * Initializes the method descriptors.
     */
    private void generateMethodDescriptorData() {

        // Get the owning BeanInfo.
        TransientRepositoryBeanInfo owningBeanInfo = getTransientRepositoryBeanInfo();

        // Method descriptors keyed by method signature.
        ConcurrentHashMap methodSignatureMap = new ConcurrentHashMap();

        // MethodDescriptor: getDynamicTypeItemDescriptor
        try {
            // Each descriptor is built in its own try block, so a method that cannot be resolved
            // is logged and left out. The other descriptors are still registered.
            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"getDynamicTypeItemDescriptor",null,null));
            descriptor.setExpert(false);
            // Hidden descriptors are flagged for tool use only. Of the method descriptors here,
            // only doStartService stays visible.
            descriptor.setHidden(true);
            // Keying by full signature keeps both createItem overloads. Keying by name would let
            // the second overwrite the first.
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.getDynamicTypeItemDescriptor:");
            throwable.printStackTrace();
        }

        // MethodDescriptor: getDynamicPropertyItemDescriptor
        try {
            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"getDynamicPropertyItemDescriptor",null,null));
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.getDynamicPropertyItemDescriptor:");
            throwable.printStackTrace();
        }

        // MethodDescriptor: createItem
        try {
            // Parameter descriptors pair with the type-name array by position, so both must list
            // parameters in the same order.
            ParameterDescriptor pDescriptorName = new ParameterDescriptor();
            pDescriptorName.setName("pDescriptorName");

            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"createItem",new String[] { "java.lang.String" },null),
                                                               new ParameterDescriptor[] {
                                                                   pDescriptorName
                                                               });
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.createItem:");
            throwable.printStackTrace();
        }

        // MethodDescriptor: createItem
        try {
            ParameterDescriptor pId = new ParameterDescriptor();
            pId.setName("pId");

            ParameterDescriptor pDescriptorName = new ParameterDescriptor();
            pDescriptorName.setName("pDescriptorName");

            // The type order here fixes which overload is resolved, and it must match the pId,
            // pDescriptorName order below.
            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"createItem",new String[] { "atg.repository.CompositeKey", "java.lang.String" },null),
                                                               new ParameterDescriptor[] {
                                                                   pId,
                                                                   pDescriptorName
                                                               });
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.createItem:");
            throwable.printStackTrace();
        }

        // MethodDescriptor: addItem
        try {
            ParameterDescriptor pItem = new ParameterDescriptor();
            pItem.setName("pItem");

            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"addItem",new String[] { "atg.repository.MutableRepositoryItem" },null),
                                                               new ParameterDescriptor[] {
                                                                   pItem
                                                               });
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.addItem:");
            throwable.printStackTrace();
        }

        // MethodDescriptor: doStartService
        try {
            MethodDescriptor descriptor = new MethodDescriptor(methodReferenceFor(TransientRepository.class,"doStartService",null,null));
            descriptor.setExpert(false);
            descriptor.setHidden(false);
            // The bundle was loaded by getTransientRepositoryBeanInfo at the top of this method.
            // If this key is missing, getString throws, and the whole doStartService descriptor is
            // dropped by the catch below.
            descriptor.setShortDescription(mResourceBundle.getString("TransientRepository.doStartService.shortDescription"));
            methodSignatureMap.put(methodSignature(descriptor.getMethod()),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding method descriptor atg.adapter.gsa.TransientRepository.doStartService:");
            throwable.printStackTrace();
        }

        // Fill in the BeanInfo data.
        methodDescriptors = mergeSuperclassMethodBeanInfos(TransientRepository.class, owningBeanInfo, methodSignatureMap);
    }


    /**
     * Initializes the property descriptors.
     */
    private void generatePropertyDescriptorData() {

        // Get the owning BeanInfo.
        TransientRepositoryBeanInfo owningBeanInfo = getTransientRepositoryBeanInfo();

        // Property descriptors keyed by property name.
        ConcurrentHashMap propertyNameMap = new ConcurrentHashMap();

        // PropertyDescriptor: dynamicTypeItemDescriptor
        try {
            // A null write method makes this a read-only property.
            PropertyDescriptor descriptor = new PropertyDescriptor("dynamicTypeItemDescriptor",
                    methodReferenceFor(TransientRepository.class,"getDynamicTypeItemDescriptor",null,"atg.adapter.gsa.GSAItemDescriptor"),null);
            descriptor.setBound(false);
            descriptor.setConstrained(false);
            // No custom editor is registered, so editor lookup falls back to the standard
            // mechanism.
            descriptor.setPropertyEditorClass(null);
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            // Keyed by property name, so a later descriptor with the same name would replace this
            // one.
            propertyNameMap.put(descriptor.getName(),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding property descriptor atg.adapter.gsa.TransientRepository.dynamicTypeItemDescriptor:");
            throwable.printStackTrace();
        }

        // PropertyDescriptor: dynamicPropertyItemDescriptor
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor("dynamicPropertyItemDescriptor",
                    methodReferenceFor(TransientRepository.class,"getDynamicPropertyItemDescriptor",null,"atg.adapter.gsa.GSAItemDescriptor"),null);
            descriptor.setBound(false);
            descriptor.setConstrained(false);
            descriptor.setPropertyEditorClass(null);
            descriptor.setExpert(false);
            descriptor.setHidden(true);
            propertyNameMap.put(descriptor.getName(),descriptor);
        } catch(Throwable throwable) {
            System.err.println("Error adding property descriptor atg.adapter.gsa.TransientRepository.dynamicPropertyItemDescriptor:");
            throwable.printStackTrace();
        }

        // Fill in the BeanInfo data.
        propertyDescriptors = mergeSuperclassPropertyBeanInfos(TransientRepository.class, owningBeanInfo, propertyNameMap);
    }


    //-------------------------------------
    //
    // Instance methods
    //
    //-------------------------------------

    //-------------------------------------
    /**
     * Gets the bean descriptor for this BeanInfo.  This implementation
     * will assure that the static beanDescriptor field is initialized
     * before returning the cached result.
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // First calls are not synchronized and may generate concurrently. Each run stores an
        // equivalent value, and the last one is returned from then on.
        if (beanDescriptor == null) {
            generateBeanDescriptorData();
        }
        return beanDescriptor;
    }


    //-------------------------------------
    /**
     * Resets the bean descriptor for this BeanInfo.
     */
    @Override
    public void setBeanDescriptor(BeanDescriptor pValue) {
      // This writes the shared static field. Passing null makes the next getBeanDescriptor call
      // regenerate it.
      TransientRepositoryBeanInfo.beanDescriptor = pValue;
    }


    //-------------------------------------
    /**
     * Gets the event set descriptors for this BeanInfo.  This implementation
     * will assure that the static eventSetDescriptors field is initialized
     * before returning the cached result.
     */
    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
        if (eventSetDescriptors == null) {
            generateEventSetDescriptorData();
        }
        return eventSetDescriptors;
    }


    //-------------------------------------
    /**
     * Resets the event set descriptors for this BeanInfo.
     */
    @Override
    public void setEventSetDescriptors(EventSetDescriptor[] pValue) {
      // This affects every instance. Null forces regeneration on the next get.
      TransientRepositoryBeanInfo.eventSetDescriptors = pValue;
    }


    //-------------------------------------
    /**
     * Gets the method descriptors for this BeanInfo.  This implementation
     * will assure that the static methodDescriptors field is initialized
     * before returning the cached result.
     */
    @Override
    public MethodDescriptor[] getMethodDescriptors() {
        if (methodDescriptors == null) {
            generateMethodDescriptorData();
        }
        return methodDescriptors;
    }


    //-------------------------------------
    /**
     * Resets the method descriptors for this BeanInfo.
     */
    @Override
    public void setMethodDescriptors(MethodDescriptor[] pValue) {
      // This affects every instance. Null forces regeneration on the next get.
      TransientRepositoryBeanInfo.methodDescriptors = pValue;
    }


    //-------------------------------------
    /**
     * Gets the property descriptors for this BeanInfo.  This implementation
     * will assure that the static propertyDescriptors field is initialized
     * before returning the cached result.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        if (propertyDescriptors == null) {
            generatePropertyDescriptorData();
        }
        return propertyDescriptors;
    }


    //-------------------------------------
    /**
     * Resets the property descriptors for this BeanInfo.
     */
    @Override
    public void setPropertyDescriptors(PropertyDescriptor[] pValue) {
      // This affects every instance. Null forces regeneration on the next get.
      TransientRepositoryBeanInfo.propertyDescriptors = pValue;
    }

}
