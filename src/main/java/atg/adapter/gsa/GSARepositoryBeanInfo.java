/*
 * Builds the JavaBeans introspection data for GSARepository: a bean descriptor and event set,
 * method and property descriptors. Each is created lazily on the first get and kept in a static
 * field shared by all instances. Every generator first calls getGSARepositoryBeanInfo, which loads
 * the GsaBeanInfoResources bundle into mResourceBundle and creates the single shared instance, so
 * short descriptions can be read after that. The property generator builds one PropertyDescriptor
 * per property in its own try block, collects them in a map keyed by name, and hands the map with
 * the shared instance to an inherited mergeSuperclass helper. The public setters overwrite the
 * same static fields, so a non-null value set there is returned by later gets without
 * regeneration.
 */
package atg.adapter.gsa;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BeanInfo for the atg.adapter.gsa.GSARepository class.
 */
public class GSARepositoryBeanInfo extends GeneratedBeanInfo {
  // -----------------------------------

  static BeanDescriptor beanDescriptor;
  /**
   * Cached event set descriptors, null until the first getEventSetDescriptors call fills them. The
   * field is static, so one array serves every instance, and resetting it to null makes the next
   * get rebuild it.
   */
  static EventSetDescriptor [] eventSetDescriptors;
  /**
   * Cached method descriptors, filled lazily by getMethodDescriptors and shared across the class
   * in the same way as the event set array.
   */
  static MethodDescriptor [] methodDescriptors;
  /**
   * Cached property descriptors. The long generator below fills this field once, and it stays null
   * until getPropertyDescriptors is first called.
   */
  static PropertyDescriptor [] propertyDescriptors;

  /**
   * Bundle of short-description texts. It must be loaded before any setShortDescription call,
   * because those calls read it directly; if it were still null, each would throw
   * NullPointerException, which the surrounding property block catches and logs.
   */
  static ResourceBundle mResourceBundle;

  /**
   * Holds the shared bean info instance.
   */
  static GSARepositoryBeanInfo mBeanInfo;

  /**
   * Loads the bundle of descriptions into mResourceBundle once.
   */
  synchronized private static ResourceBundle _initResourceBundle() {
    // Because the method holds the class lock, concurrent first callers load the bundle only once,
    // and later calls return the stored bundle without calling the loader again.
    if (mResourceBundle == null) {
      // If the bundle cannot be found, getBundle throws MissingResourceException. The field then
      // stays null, the next call tries again, and the exception travels out through
      // getGSARepositoryBeanInfo to whichever generator called it.
      mResourceBundle = ResourceBundle.getBundle("atg.adapter.gsa.GsaBeanInfoResources");
    }
    return mResourceBundle;
  }

  /**
   * Gets the shared bean info instance, loading the bundle of descriptions first.
   */
  private GSARepositoryBeanInfo getGSARepositoryBeanInfo() {
    // Called first so the bundle is in place before any generator reaches a
    // mResourceBundle.getString call. The return value is ignored because the generators read the
    // static field directly.
    _initResourceBundle();
    // Lazily creates the one shared instance on the first call; every later call, from any
    // instance, returns that same object.
    if (mBeanInfo == null) {
      mBeanInfo = new GSARepositoryBeanInfo();
    }
    return mBeanInfo;
  }

  /**
   * Generates the bean descriptor of the atg.adapter.gsa.GSARepository class.
   */
  private void generateBeanDescriptorData() {
    // The shared instance, which need not be this one, receives the descriptor. Since
    // beanDescriptor is static, both see the same value either way.
    GSARepositoryBeanInfo owningBeanInfo = getGSARepositoryBeanInfo();
    // A BeanDescriptor built from the class alone has no customizer class and takes the class's
    // simple name, "GSARepository", as its name.
    beanDescriptor = new BeanDescriptor(GSARepository.class);
    // setBeanDescriptor writes the same static field that was just assigned, so this call stores
    // the identical object a second time.
    owningBeanInfo.setBeanDescriptor(beanDescriptor);
    // Runs after the descriptor is stored, so the helper gets an instance whose getBeanDescriptor
    // already returns without regenerating. Any value the helper returns is not used here.
    mergeSuperclassAttributeBeanInfos(GSARepository.class, owningBeanInfo);
  }

  /**
   * Generates the event set descriptors: this class declares none of its own, so they are its
   * superclass's.
   */
  private void generateEventSetDescriptorData() {
    GSARepositoryBeanInfo owningBeanInfo = getGSARepositoryBeanInfo();
    // The map starts empty because no event sets are built for GSARepository here, so the array
    // stored next is entirely what the helper returns.
    ConcurrentHashMap eventSetNameMap = new ConcurrentHashMap();
    // If the helper returns null, eventSetDescriptors stays null and every later
    // getEventSetDescriptors call runs this generator again.
    eventSetDescriptors = mergeSuperclassEventSetBeanInfos(GSARepository.class, owningBeanInfo, eventSetNameMap);
  }

  /**
   * Generates the method descriptors: this class declares none of its own, so they are its
   * superclass's.
   */
  private void generateMethodDescriptorData() {
    GSARepositoryBeanInfo owningBeanInfo = getGSARepositoryBeanInfo();
    // Empty for the same reason as the event set map: no method descriptors are added here, so the
    // helper's result is the whole array.
    ConcurrentHashMap methodSignatureMap = new ConcurrentHashMap();
    // A null result leaves the field null, and getMethodDescriptors would then regenerate on every
    // call.
    methodDescriptors = mergeSuperclassMethodBeanInfos(GSARepository.class, owningBeanInfo, methodSignatureMap);
  }

  // -----------------------------------

  /**
   * Generates property descriptor data for the 
   * atg.adapter.gsa.GSARepository class.
   */
  private void generatePropertyDescriptorData() {
    // Shared by all the property blocks below. Each block assigns a fresh descriptor to it before
    // using it, so a block that throws never lets the next block touch its partly built object.
    PropertyDescriptor          property;
    GSARepositoryBeanInfo theObject;
    // Collects descriptors keyed by property name. A ConcurrentHashMap rejects null keys and
    // values, and a repeated name would replace the earlier entry.
    ConcurrentHashMap propertyDescriptorMap = 
        new ConcurrentHashMap ();

    // Must run before the first block. It loads mResourceBundle, which the short descriptions
    // read, and returns the shared instance that goes to the final merge together with the map. A
    // failure here is outside any try and ends the method.
    theObject = getGSARepositoryBeanInfo();

// Each try block builds one descriptor from accessors on GSARepository named by strings. Here both
// use boolean. Any Throwable, such as an accessor that cannot be found or a missing bundle key, is
// caught so the remaining properties are still built.
try {
  property = new PropertyDescriptor (
    "handleRangesInMemory",
    methodReferenceFor (
      GSARepository.class,
      "getHandleRangesInMemory",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setHandleRangesInMemory",
      new String [] {
        "boolean",
      },
      "void"));

  // Not bound and not constrained, so the descriptor advertises no PropertyChangeEvent or veto
  // support. The same pair of flags is set the same way in each block below.
  property.setBound (false);
  property.setConstrained (false);
  // A null editor class makes getPropertyEditorClass return null, so no editor is prescribed by
  // this descriptor.
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  // The key follows the pattern GSARepository.<name>.shortDescription. If the bundle lacks this
  // key, getString throws MissingResourceException and the whole property is dropped, not just its
  // text.
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.handleRangesInMemory.shortDescription"));

  // getName returns the exact string given to the constructor, so this entry's key is
  // "handleRangesInMemory".
  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  // Prints, for example, "Error adding property descriptor
  // atg.adapter.gsa.GSARepository.handleRangesInMemory:" and then the stack trace. Nothing is
  // rethrown, so the caller gets a result without this property and no signal that it was skipped.
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.handleRangesInMemory" + 
    ":");
  t.printStackTrace();
}

// Boolean getter and setter for useSetCharacterStream. The constructor checks that the getter
// takes no arguments and returns a value, and that the setter takes exactly one argument; a
// violation throws IntrospectionException into the catch below.
try {
  property = new PropertyDescriptor (
    "useSetCharacterStream",
    methodReferenceFor (
      GSARepository.class,
      "getUseSetCharacterStream",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSetCharacterStream",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useSetCharacterStream.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSetCharacterStream" + 
    ":");
  t.printStackTrace();
}

// useCachedCountQueries is built like the boolean blocks above, but it ends up hidden and gets no
// short description.
try {
  property = new PropertyDescriptor (
    "useCachedCountQueries",
    methodReferenceFor (
      GSARepository.class,
      "getUseCachedCountQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseCachedCountQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  // Hidden and given no short description, so getShortDescription falls back to the display name,
  // which in turn defaults to the name; a tool would show "useCachedCountQueries".
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useCachedCountQueries" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for autoCommitInitialization, visible, with its text read from
// GSARepository.autoCommitInitialization.shortDescription.
try {
  property = new PropertyDescriptor (
    "autoCommitInitialization",
    methodReferenceFor (
      GSARepository.class,
      "getAutoCommitInitialization",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setAutoCommitInitialization",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.autoCommitInitialization.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.autoCommitInitialization" + 
    ":");
  t.printStackTrace();
}

// A long-typed pair for externalCacheBatchInfoTimeout. The getter's return type must equal the
// setter's parameter type, or the constructor throws "type mismatch between read and write
// methods" and the property is skipped.
try {
  property = new PropertyDescriptor (
    "externalCacheBatchInfoTimeout",
    methodReferenceFor (
      GSARepository.class,
      "getExternalCacheBatchInfoTimeout",
      null,
      "long"),
    methodReferenceFor (
      GSARepository.class,
      "setExternalCacheBatchInfoTimeout",
      new String [] {
        "long",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  // Hidden with no description, so tools that honour isHidden leave it out, and its short
  // description falls back to its name.
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.externalCacheBatchInfoTimeout" + 
    ":");
  t.printStackTrace();
}

// A String-typed pair for foreignKeyConstraintNameSelectSQL. Type names are passed in their fully
// qualified form, and both accessors must agree on java.lang.String.
try {
  property = new PropertyDescriptor (
    "foreignKeyConstraintNameSelectSQL",
    methodReferenceFor (
      GSARepository.class,
      "getForeignKeyConstraintNameSelectSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setForeignKeyConstraintNameSelectSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.foreignKeyConstraintNameSelectSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.foreignKeyConstraintNameSelectSQL" + 
    ":");
  t.printStackTrace();
}

// Both accessors use the array type, written in source form as
// "atg.adapter.gsa.GSAItemDescriptor[]". A getter returning the element type instead would fail
// the constructor's type check.
try {
  property = new PropertyDescriptor (
    "contentItemDescriptors",
    methodReferenceFor (
      GSARepository.class,
      "getContentItemDescriptors",
      null,
      "atg.adapter.gsa.GSAItemDescriptor[]"),
    methodReferenceFor (
      GSARepository.class,
      "setContentItemDescriptors",
      new String [] {
        "atg.adapter.gsa.GSAItemDescriptor[]",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  // Hidden, yet it still gets a short description, so a missing key here drops the property even
  // though tools may never display it.
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.contentItemDescriptors.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.contentItemDescriptors" + 
    ":");
  t.printStackTrace();
}

// String-typed pair for defaultTextSearchStringFormat, visible, with its text from the bundle key
// of the same name.
try {
  property = new PropertyDescriptor (
    "defaultTextSearchStringFormat",
    methodReferenceFor (
      GSARepository.class,
      "getDefaultTextSearchStringFormat",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDefaultTextSearchStringFormat",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.defaultTextSearchStringFormat.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.defaultTextSearchStringFormat" + 
    ":");
  t.printStackTrace();
}

// Int-typed pair for externalCacheBatchInfoSize. It is hidden and has no description, so no bundle
// lookup can make this block fail.
try {
  property = new PropertyDescriptor (
    "externalCacheBatchInfoSize",
    methodReferenceFor (
      GSARepository.class,
      "getExternalCacheBatchInfoSize",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setExternalCacheBatchInfoSize",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.externalCacheBatchInfoSize" + 
    ":");
  t.printStackTrace();
}

// Accessors typed java.io.File for cacheRestoreFile. The property type recorded on the descriptor
// is File, taken from the getter's return type.
try {
  property = new PropertyDescriptor (
    "cacheRestoreFile",
    methodReferenceFor (
      GSARepository.class,
      "getCacheRestoreFile",
      null,
      "java.io.File"),
    methodReferenceFor (
      GSARepository.class,
      "setCacheRestoreFile",
      new String [] {
        "java.io.File",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.cacheRestoreFile.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.cacheRestoreFile" + 
    ":");
  t.printStackTrace();
}

try {
  // No read method, so the descriptor is write-only and its type comes from setDebugLevel's single
  // int parameter. A setter with any other parameter count would make the constructor throw.
  property = new PropertyDescriptor (
    "debugLevel",
    null,
    methodReferenceFor (
      GSARepository.class,
      "setDebugLevel",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.debugLevel.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.debugLevel" + 
    ":");
  t.printStackTrace();
}

// The write method is null, so dynamicTypeRepository is read-only, and its type comes from the
// getter, which returns GSARepository itself.
try {
  property = new PropertyDescriptor (
    "dynamicTypeRepository",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicTypeRepository",
      null,
      "atg.adapter.gsa.GSARepository"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  // Hidden with no description; being read-only as well, it offers tools nothing to edit.
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicTypeRepository" + 
    ":");
  t.printStackTrace();
}

// String-typed pair for metaDataCatalogName, visible, described by the
// GSARepository.metaDataCatalogName.shortDescription entry.
try {
  property = new PropertyDescriptor (
    "metaDataCatalogName",
    methodReferenceFor (
      GSARepository.class,
      "getMetaDataCatalogName",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setMetaDataCatalogName",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.metaDataCatalogName.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.metaDataCatalogName" + 
    ":");
  t.printStackTrace();
}

// The name keeps its leading capitals. Under the JavaBeans decapitalize rule, a name whose first
// two letters are upper case is left unchanged, so "XMLToDOMParser" is what introspection of
// getXMLToDOMParser would also produce. This property is read-only.
try {
  property = new PropertyDescriptor (
    "XMLToDOMParser",
    methodReferenceFor (
      GSARepository.class,
      "getXMLToDOMParser",
      null,
      "atg.xml.tools.XMLToDOMParser"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.XMLToDOMParser.shortDescription"));
  // Stores the named attribute "portable" with the string value "false". FeatureDescriptor keeps
  // it for later getValue("portable") calls; no code here reads it back.
  property.setValue ("portable", "false");

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.XMLToDOMParser" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useDistinctForIncludesQueries, visible, with its description looked up from the
// bundle.
try {
  property = new PropertyDescriptor (
    "useDistinctForIncludesQueries",
    methodReferenceFor (
      GSARepository.class,
      "getUseDistinctForIncludesQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseDistinctForIncludesQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useDistinctForIncludesQueries.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useDistinctForIncludesQueries" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for loadDynamicPropertiesOnStartup. It is hidden and undescribed, so its only
// possible failure is in resolving or checking the two accessors.
try {
  property = new PropertyDescriptor (
    "loadDynamicPropertiesOnStartup",
    methodReferenceFor (
      GSARepository.class,
      "getLoadDynamicPropertiesOnStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadDynamicPropertiesOnStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadDynamicPropertiesOnStartup" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.service.lockmanager.ClientLockManager for lockManager. The descriptor is
// visible and its description comes from the bundle.
try {
  property = new PropertyDescriptor (
    "lockManager",
    methodReferenceFor (
      GSARepository.class,
      "getLockManager",
      null,
      "atg.service.lockmanager.ClientLockManager"),
    methodReferenceFor (
      GSARepository.class,
      "setLockManager",
      new String [] {
        "atg.service.lockmanager.ClientLockManager",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.lockManager.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.lockManager" + 
    ":");
  t.printStackTrace();
}

// Getter only, returning java.sql.Connection. The descriptor is read-only and hidden, with no
// description text.
try {
  property = new PropertyDescriptor (
    "connection",
    methodReferenceFor (
      GSARepository.class,
      "getConnection",
      null,
      "java.sql.Connection"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.connection" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useSetBinaryStream, visible, with text from
// GSARepository.useSetBinaryStream.shortDescription.
try {
  property = new PropertyDescriptor (
    "useSetBinaryStream",
    methodReferenceFor (
      GSARepository.class,
      "getUseSetBinaryStream",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSetBinaryStream",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useSetBinaryStream.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSetBinaryStream" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useSetObject, visible and described. A missing bundle entry would log
// "atg.adapter.gsa.GSARepository.useSetObject" as the failing property.
try {
  property = new PropertyDescriptor (
    "useSetObject",
    methodReferenceFor (
      GSARepository.class,
      "getUseSetObject",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSetObject",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useSetObject.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSetObject" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for the long-named keepWeakItemReferencesOnItemCacheInvalidation. It is hidden, and
// its short description falls back to that full name.
try {
  property = new PropertyDescriptor (
    "keepWeakItemReferencesOnItemCacheInvalidation",
    methodReferenceFor (
      GSARepository.class,
      "getKeepWeakItemReferencesOnItemCacheInvalidation",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setKeepWeakItemReferencesOnItemCacheInvalidation",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.keepWeakItemReferencesOnItemCacheInvalidation" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.repository.RepositoryMapper for foreignRepositoryMapper. It is hidden and
// undescribed.
try {
  property = new PropertyDescriptor (
    "foreignRepositoryMapper",
    methodReferenceFor (
      GSARepository.class,
      "getForeignRepositoryMapper",
      null,
      "atg.repository.RepositoryMapper"),
    methodReferenceFor (
      GSARepository.class,
      "setForeignRepositoryMapper",
      new String [] {
        "atg.repository.RepositoryMapper",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.foreignRepositoryMapper" + 
    ":");
  t.printStackTrace();
}

// Read-only String for dataSourceConnectionInfo; only a getter is resolved, and the write method
// is null. It is hidden.
try {
  property = new PropertyDescriptor (
    "dataSourceConnectionInfo",
    methodReferenceFor (
      GSARepository.class,
      "getDataSourceConnectionInfo",
      null,
      "java.lang.String"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dataSourceConnectionInfo" + 
    ":");
  t.printStackTrace();
}

// The getter here is isLogNullableTimestampWarning, not a get-prefixed name. Because the methods
// are handed to the constructor directly, the prefix does not matter, only the signature. It is
// hidden.
try {
  property = new PropertyDescriptor (
    "logNullableTimestampWarning",
    methodReferenceFor (
      GSARepository.class,
      "isLogNullableTimestampWarning",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLogNullableTimestampWarning",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.logNullableTimestampWarning" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for disableQueryCachesAtStartup, visible, described by its bundle entry.
try {
  property = new PropertyDescriptor (
    "disableQueryCachesAtStartup",
    methodReferenceFor (
      GSARepository.class,
      "getDisableQueryCachesAtStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDisableQueryCachesAtStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.disableQueryCachesAtStartup.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.disableQueryCachesAtStartup" + 
    ":");
  t.printStackTrace();
}

// Getter and setter typed atg.xml.tools.XMLToolsFactory. As with XMLToDOMParser, the capitalized
// name stays as written and the "portable" attribute is set to "false".
try {
  property = new PropertyDescriptor (
    "XMLToolsFactory",
    methodReferenceFor (
      GSARepository.class,
      "getXMLToolsFactory",
      null,
      "atg.xml.tools.XMLToolsFactory"),
    methodReferenceFor (
      GSARepository.class,
      "setXMLToolsFactory",
      new String [] {
        "atg.xml.tools.XMLToolsFactory",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.XMLToolsFactory.shortDescription"));
  // The same "portable" = "false" attribute as on XMLToDOMParser, attached only after the
  // description lookup succeeds.
  property.setValue ("portable", "false");

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.XMLToolsFactory" + 
    ":");
  t.printStackTrace();
}

// is-prefixed getter isDisableMultithreadStartup paired with setDisableMultithreadStartup, both
// boolean. It is hidden.
try {
  property = new PropertyDescriptor (
    "disableMultithreadStartup",
    methodReferenceFor (
      GSARepository.class,
      "isDisableMultithreadStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDisableMultithreadStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.disableMultithreadStartup" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useSubQueriesForIncludesItem, hidden, with no description lookup.
try {
  property = new PropertyDescriptor (
    "useSubQueriesForIncludesItem",
    methodReferenceFor (
      GSARepository.class,
      "getUseSubQueriesForIncludesItem",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSubQueriesForIncludesItem",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSubQueriesForIncludesItem" + 
    ":");
  t.printStackTrace();
}

// String pair for databaseName, visible, with text from
// GSARepository.databaseName.shortDescription.
try {
  property = new PropertyDescriptor (
    "databaseName",
    methodReferenceFor (
      GSARepository.class,
      "getDatabaseName",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDatabaseName",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.databaseName.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.databaseName" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for enableExternalCacheBatching, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "enableExternalCacheBatching",
    methodReferenceFor (
      GSARepository.class,
      "getEnableExternalCacheBatching",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setEnableExternalCacheBatching",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.enableExternalCacheBatching" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useTransactionsForCachedReads, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "useTransactionsForCachedReads",
    methodReferenceFor (
      GSARepository.class,
      "getUseTransactionsForCachedReads",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseTransactionsForCachedReads",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useTransactionsForCachedReads.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useTransactionsForCachedReads" + 
    ":");
  t.printStackTrace();
}

// Read-only boolean with the getter isShuttingDown. It has no setter, yet it is visible and
// described, so tools can show it but have nothing to write to.
try {
  property = new PropertyDescriptor (
    "shuttingDown",
    methodReferenceFor (
      GSARepository.class,
      "isShuttingDown",
      null,
      "boolean"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.shuttingDown.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.shuttingDown" + 
    ":");
  t.printStackTrace();
}

// String pair for SQLLowerFunction. The name begins with two capitals and so keeps its capital S
// as the map key.
try {
  property = new PropertyDescriptor (
    "SQLLowerFunction",
    methodReferenceFor (
      GSARepository.class,
      "getSQLLowerFunction",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setSQLLowerFunction",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.SQLLowerFunction.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.SQLLowerFunction" + 
    ":");
  t.printStackTrace();
}

// Getter-only, typed atg.adapter.gsa.StoredProcedureHelper. It is read-only, hidden and has no
// description.
try {
  property = new PropertyDescriptor (
    "storedProcedureHelper",
    methodReferenceFor (
      GSARepository.class,
      "getStoredProcedureHelper",
      null,
      "atg.adapter.gsa.StoredProcedureHelper"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.storedProcedureHelper" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.version.VersionRepository for versionRepositoryWrapper. It is
// visible and described.
try {
  property = new PropertyDescriptor (
    "versionRepositoryWrapper",
    methodReferenceFor (
      GSARepository.class,
      "getVersionRepositoryWrapper",
      null,
      "atg.adapter.version.VersionRepository"),
    methodReferenceFor (
      GSARepository.class,
      "setVersionRepositoryWrapper",
      new String [] {
        "atg.adapter.version.VersionRepository",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.versionRepositoryWrapper.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.versionRepositoryWrapper" + 
    ":");
  t.printStackTrace();
}

// is-prefixed boolean getter for loadColumnInfosInSeparateThread with a matching setter. It is
// hidden.
try {
  property = new PropertyDescriptor (
    "loadColumnInfosInSeparateThread",
    methodReferenceFor (
      GSARepository.class,
      "isLoadColumnInfosInSeparateThread",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadColumnInfosInSeparateThread",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadColumnInfosInSeparateThread" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useDatabaseQueries. It is hidden, but like contentItemDescriptors it still
// reads a description from the bundle.
try {
  property = new PropertyDescriptor (
    "useDatabaseQueries",
    methodReferenceFor (
      GSARepository.class,
      "getUseDatabaseQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseDatabaseQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useDatabaseQueries.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useDatabaseQueries" + 
    ":");
  t.printStackTrace();
}

// Both accessors use the array type "atg.adapter.gsa.GSAInitializationCallbacks[]". It is hidden
// with no description.
try {
  property = new PropertyDescriptor (
    "initializationCallbacks",
    methodReferenceFor (
      GSARepository.class,
      "getInitializationCallbacks",
      null,
      "atg.adapter.gsa.GSAInitializationCallbacks[]"),
    methodReferenceFor (
      GSARepository.class,
      "setInitializationCallbacks",
      new String [] {
        "atg.adapter.gsa.GSAInitializationCallbacks[]",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.initializationCallbacks" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for optimizeQueriesFlag, visible, described by its bundle key.
try {
  property = new PropertyDescriptor (
    "optimizeQueriesFlag",
    methodReferenceFor (
      GSARepository.class,
      "getOptimizeQueriesFlag",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setOptimizeQueriesFlag",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.optimizeQueriesFlag.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.optimizeQueriesFlag" + 
    ":");
  t.printStackTrace();
}

// String pair for cacheLocality, set up below with its own mix of flags.
try {
  property = new PropertyDescriptor (
    "cacheLocality",
    methodReferenceFor (
      GSARepository.class,
      "getCacheLocality",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setCacheLocality",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  // Expert is set true here, whereas the other blocks in this method leave it false; together with
  // the hidden flag, tools filtering on either flag will leave it out.
  property.setExpert (true);
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.cacheLocality.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.cacheLocality" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.gsa.GSAItemDescriptor for folderItemDescriptor. It is hidden and
// still described.
try {
  property = new PropertyDescriptor (
    "folderItemDescriptor",
    methodReferenceFor (
      GSARepository.class,
      "getFolderItemDescriptor",
      null,
      "atg.adapter.gsa.GSAItemDescriptor"),
    methodReferenceFor (
      GSARepository.class,
      "setFolderItemDescriptor",
      new String [] {
        "atg.adapter.gsa.GSAItemDescriptor",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.folderItemDescriptor.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.folderItemDescriptor" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for localeSensitiveSorting, visible and described.
try {
  property = new PropertyDescriptor (
    "localeSensitiveSorting",
    methodReferenceFor (
      GSARepository.class,
      "getLocaleSensitiveSorting",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLocaleSensitiveSorting",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.localeSensitiveSorting.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.localeSensitiveSorting" + 
    ":");
  t.printStackTrace();
}

// Accessors typed java.util.concurrent.ExecutorService for loadColumnInfosExecutor. It is hidden
// with no description.
try {
  property = new PropertyDescriptor (
    "loadColumnInfosExecutor",
    methodReferenceFor (
      GSARepository.class,
      "getLoadColumnInfosExecutor",
      null,
      "java.util.concurrent.ExecutorService"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadColumnInfosExecutor",
      new String [] {
        "java.util.concurrent.ExecutorService",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadColumnInfosExecutor" + 
    ":");
  t.printStackTrace();
}

// String pair for pathSeparator, visible, with its text from the bundle.
try {
  property = new PropertyDescriptor (
    "pathSeparator",
    methodReferenceFor (
      GSARepository.class,
      "getPathSeparator",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setPathSeparator",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.pathSeparator.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.pathSeparator" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for checkTables, visible and described by
// GSARepository.checkTables.shortDescription.
try {
  property = new PropertyDescriptor (
    "checkTables",
    methodReferenceFor (
      GSARepository.class,
      "getCheckTables",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setCheckTables",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.checkTables.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.checkTables" + 
    ":");
  t.printStackTrace();
}

// String pair for tablePrefix, visible and described.
try {
  property = new PropertyDescriptor (
    "tablePrefix",
    methodReferenceFor (
      GSARepository.class,
      "getTablePrefix",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setTablePrefix",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.tablePrefix.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.tablePrefix" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for allowNullValues, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "allowNullValues",
    methodReferenceFor (
      GSARepository.class,
      "getAllowNullValues",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setAllowNullValues",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.allowNullValues.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.allowNullValues" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for printNull, visible and described.
try {
  property = new PropertyDescriptor (
    "printNull",
    methodReferenceFor (
      GSARepository.class,
      "getPrintNull",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setPrintNull",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.printNull.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.printNull" + 
    ":");
  t.printStackTrace();
}

try {
  // The property name itself begins with "set", so its accessors are getSetAutoCommit and
  // setSetAutoCommit, and the map key is the literal "setAutoCommit".
  property = new PropertyDescriptor (
    "setAutoCommit",
    methodReferenceFor (
      GSARepository.class,
      "getSetAutoCommit",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setSetAutoCommit",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.setAutoCommit.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.setAutoCommit" + 
    ":");
  t.printStackTrace();
}

// GSAItemDescriptor-typed pair for defaultItemDescriptor. It is hidden but described, like
// folderItemDescriptor.
try {
  property = new PropertyDescriptor (
    "defaultItemDescriptor",
    methodReferenceFor (
      GSARepository.class,
      "getDefaultItemDescriptor",
      null,
      "atg.adapter.gsa.GSAItemDescriptor"),
    methodReferenceFor (
      GSARepository.class,
      "setDefaultItemDescriptor",
      new String [] {
        "atg.adapter.gsa.GSAItemDescriptor",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.defaultItemDescriptor.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.defaultItemDescriptor" + 
    ":");
  t.printStackTrace();
}

// is-prefixed getter isDisableDataSourceInfo with its setter, boolean. It is hidden and
// undescribed.
try {
  property = new PropertyDescriptor (
    "disableDataSourceInfo",
    methodReferenceFor (
      GSARepository.class,
      "isDisableDataSourceInfo",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDisableDataSourceInfo",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.disableDataSourceInfo" + 
    ":");
  t.printStackTrace();
}

// String pair for enableForeignKeyConstraintTableSQL. It is visible, and its text key repeats that
// long name.
try {
  property = new PropertyDescriptor (
    "enableForeignKeyConstraintTableSQL",
    methodReferenceFor (
      GSARepository.class,
      "getEnableForeignKeyConstraintTableSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setEnableForeignKeyConstraintTableSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.enableForeignKeyConstraintTableSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.enableForeignKeyConstraintTableSQL" + 
    ":");
  t.printStackTrace();
}

// Read-only String for databaseVersion with no setter. It is visible and described.
try {
  property = new PropertyDescriptor (
    "databaseVersion",
    methodReferenceFor (
      GSARepository.class,
      "getDatabaseVersion",
      null,
      "java.lang.String"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.databaseVersion.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.databaseVersion" + 
    ":");
  t.printStackTrace();
}

// Accessors typed javax.sql.DataSource for dataSource. It is visible, with a description from the
// bundle.
try {
  property = new PropertyDescriptor (
    "dataSource",
    methodReferenceFor (
      GSARepository.class,
      "getDataSource",
      null,
      "javax.sql.DataSource"),
    methodReferenceFor (
      GSARepository.class,
      "setDataSource",
      new String [] {
        "javax.sql.DataSource",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.dataSource.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dataSource" + 
    ":");
  t.printStackTrace();
}

// Getter-only, returning java.util.Map, for dynamicTypesTable. It is read-only, hidden and has no
// description.
try {
  property = new PropertyDescriptor (
    "dynamicTypesTable",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicTypesTable",
      null,
      "java.util.Map"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicTypesTable" + 
    ":");
  t.printStackTrace();
}

// String pair for SQLMaxFunction. Like SQLLowerFunction, it keeps its leading capitals as the key.
try {
  property = new PropertyDescriptor (
    "SQLMaxFunction",
    methodReferenceFor (
      GSARepository.class,
      "getSQLMaxFunction",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setSQLMaxFunction",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.SQLMaxFunction.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.SQLMaxFunction" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useDistinctForIncludesAnyQueries, visible and described.
try {
  property = new PropertyDescriptor (
    "useDistinctForIncludesAnyQueries",
    methodReferenceFor (
      GSARepository.class,
      "getUseDistinctForIncludesAnyQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseDistinctForIncludesAnyQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useDistinctForIncludesAnyQueries.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useDistinctForIncludesAnyQueries" + 
    ":");
  t.printStackTrace();
}

// Read-only java.util.List for dynamicItemDescriptors. It is hidden and has no write method.
try {
  property = new PropertyDescriptor (
    "dynamicItemDescriptors",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicItemDescriptors",
      null,
      "java.util.List"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicItemDescriptors" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for localTransactionModeInitialization, visible, with its bundle description.
try {
  property = new PropertyDescriptor (
    "localTransactionModeInitialization",
    methodReferenceFor (
      GSARepository.class,
      "getLocalTransactionModeInitialization",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLocalTransactionModeInitialization",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.localTransactionModeInitialization.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.localTransactionModeInitialization" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useCacheForDelete, visible and described.
try {
  property = new PropertyDescriptor (
    "useCacheForDelete",
    methodReferenceFor (
      GSARepository.class,
      "getUseCacheForDelete",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseCacheForDelete",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useCacheForDelete.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useCacheForDelete" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for invalidateExternalCacheOnFullInvalidate, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "invalidateExternalCacheOnFullInvalidate",
    methodReferenceFor (
      GSARepository.class,
      "getInvalidateExternalCacheOnFullInvalidate",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setInvalidateExternalCacheOnFullInvalidate",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.invalidateExternalCacheOnFullInvalidate" + 
    ":");
  t.printStackTrace();
}

// Accessors typed as the array "atg.xml.XMLFile[]" for definitionFiles. It is visible and
// described.
try {
  property = new PropertyDescriptor (
    "definitionFiles",
    methodReferenceFor (
      GSARepository.class,
      "getDefinitionFiles",
      null,
      "atg.xml.XMLFile[]"),
    methodReferenceFor (
      GSARepository.class,
      "setDefinitionFiles",
      new String [] {
        "atg.xml.XMLFile[]",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.definitionFiles.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.definitionFiles" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for computeChecksumAndLength, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "computeChecksumAndLength",
    methodReferenceFor (
      GSARepository.class,
      "getComputeChecksumAndLength",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setComputeChecksumAndLength",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.computeChecksumAndLength.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.computeChecksumAndLength" + 
    ":");
  t.printStackTrace();
}

// Accessors typed "java.lang.Class[]", an array of Class objects. It is visible and described.
try {
  property = new PropertyDescriptor (
    "userPropertyDescriptors",
    methodReferenceFor (
      GSARepository.class,
      "getUserPropertyDescriptors",
      null,
      "java.lang.Class[]"),
    methodReferenceFor (
      GSARepository.class,
      "setUserPropertyDescriptors",
      new String [] {
        "java.lang.Class[]",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.userPropertyDescriptors.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.userPropertyDescriptors" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.service.jdbc.DataSourceInfoCache. It is hidden with no description.
try {
  property = new PropertyDescriptor (
    "dataSourceInfoCache",
    methodReferenceFor (
      GSARepository.class,
      "getDataSourceInfoCache",
      null,
      "atg.service.jdbc.DataSourceInfoCache"),
    methodReferenceFor (
      GSARepository.class,
      "setDataSourceInfoCache",
      new String [] {
        "atg.service.jdbc.DataSourceInfoCache",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dataSourceInfoCache" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for loadDynamicTypesOnStartup, hidden.
try {
  property = new PropertyDescriptor (
    "loadDynamicTypesOnStartup",
    methodReferenceFor (
      GSARepository.class,
      "getLoadDynamicTypesOnStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadDynamicTypesOnStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadDynamicTypesOnStartup" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.gsa.externalcache.GSAExternalCacheManager for externalCacheManager.
// It is hidden.
try {
  property = new PropertyDescriptor (
    "externalCacheManager",
    methodReferenceFor (
      GSARepository.class,
      "getExternalCacheManager",
      null,
      "atg.adapter.gsa.externalcache.GSAExternalCacheManager"),
    methodReferenceFor (
      GSARepository.class,
      "setExternalCacheManager",
      new String [] {
        "atg.adapter.gsa.externalcache.GSAExternalCacheManager",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.externalCacheManager" + 
    ":");
  t.printStackTrace();
}

// String pair for gatherDatabaseTableStatisticsSQL, visible, with its text from the bundle.
try {
  property = new PropertyDescriptor (
    "gatherDatabaseTableStatisticsSQL",
    methodReferenceFor (
      GSARepository.class,
      "getGatherDatabaseTableStatisticsSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setGatherDatabaseTableStatisticsSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.gatherDatabaseTableStatisticsSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.gatherDatabaseTableStatisticsSQL" + 
    ":");
  t.printStackTrace();
}

// Int pair for queryTransactionCacheCutoffSize. It is visible and described.
try {
  property = new PropertyDescriptor (
    "queryTransactionCacheCutoffSize",
    methodReferenceFor (
      GSARepository.class,
      "getQueryTransactionCacheCutoffSize",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setQueryTransactionCacheCutoffSize",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.queryTransactionCacheCutoffSize.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.queryTransactionCacheCutoffSize" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for cacheSwitchHot, visible and described.
try {
  property = new PropertyDescriptor (
    "cacheSwitchHot",
    methodReferenceFor (
      GSARepository.class,
      "getCacheSwitchHot",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setCacheSwitchHot",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.cacheSwitchHot.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.cacheSwitchHot" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for storeWeakPropertiesWithExternalCache, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "storeWeakPropertiesWithExternalCache",
    methodReferenceFor (
      GSARepository.class,
      "getStoreWeakPropertiesWithExternalCache",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setStoreWeakPropertiesWithExternalCache",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.storeWeakPropertiesWithExternalCache" + 
    ":");
  t.printStackTrace();
}

// Int pair for lazyLoadPropertiesThreshold. It is hidden, so a tool would show just the name if it
// listed hidden entries.
try {
  property = new PropertyDescriptor (
    "lazyLoadPropertiesThreshold",
    methodReferenceFor (
      GSARepository.class,
      "getLazyLoadPropertiesThreshold",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setLazyLoadPropertiesThreshold",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.lazyLoadPropertiesThreshold" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for restoreCacheOnRestart, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "restoreCacheOnRestart",
    methodReferenceFor (
      GSARepository.class,
      "getRestoreCacheOnRestart",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setRestoreCacheOnRestart",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.restoreCacheOnRestart.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.restoreCacheOnRestart" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for loadSubscribersOnStartup, hidden.
try {
  property = new PropertyDescriptor (
    "loadSubscribersOnStartup",
    methodReferenceFor (
      GSARepository.class,
      "getLoadSubscribersOnStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadSubscribersOnStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadSubscribersOnStartup" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for lazyLoadItems, hidden with no description.
try {
  property = new PropertyDescriptor (
    "lazyLoadItems",
    methodReferenceFor (
      GSARepository.class,
      "getLazyLoadItems",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLazyLoadItems",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.lazyLoadItems" + 
    ":");
  t.printStackTrace();
}

// String pair for invalidationAbsoluteName, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "invalidationAbsoluteName",
    methodReferenceFor (
      GSARepository.class,
      "getInvalidationAbsoluteName",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setInvalidationAbsoluteName",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.invalidationAbsoluteName" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for parsedFirstPass, visible and described.
try {
  property = new PropertyDescriptor (
    "parsedFirstPass",
    methodReferenceFor (
      GSARepository.class,
      "getParsedFirstPass",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setParsedFirstPass",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.parsedFirstPass.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.parsedFirstPass" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for dynamicPropertiesEnabled, hidden.
try {
  property = new PropertyDescriptor (
    "dynamicPropertiesEnabled",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertiesEnabled",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicPropertiesEnabled",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertiesEnabled" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.repository.content.ContentRootPathProvider. It is visible and described.
try {
  property = new PropertyDescriptor (
    "contentRootPathProvider",
    methodReferenceFor (
      GSARepository.class,
      "getContentRootPathProvider",
      null,
      "atg.repository.content.ContentRootPathProvider"),
    methodReferenceFor (
      GSARepository.class,
      "setContentRootPathProvider",
      new String [] {
        "atg.repository.content.ContentRootPathProvider",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.contentRootPathProvider.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.contentRootPathProvider" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for addBackingMapPropertiesOnStartup, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "addBackingMapPropertiesOnStartup",
    methodReferenceFor (
      GSARepository.class,
      "getAddBackingMapPropertiesOnStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setAddBackingMapPropertiesOnStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.addBackingMapPropertiesOnStartup" + 
    ":");
  t.printStackTrace();
}

// String pair for dynamicTypeRepositoryName. It is hidden, while the read-only
// dynamicTypeRepository above is hidden as well.
try {
  property = new PropertyDescriptor (
    "dynamicTypeRepositoryName",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicTypeRepositoryName",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicTypeRepositoryName",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicTypeRepositoryName" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for enforceRequiredProperties, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "enforceRequiredProperties",
    methodReferenceFor (
      GSARepository.class,
      "getEnforceRequiredProperties",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setEnforceRequiredProperties",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.enforceRequiredProperties.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.enforceRequiredProperties" + 
    ":");
  t.printStackTrace();
}

// Int pair for maxSqlInClauseSize, visible and described.
try {
  property = new PropertyDescriptor (
    "maxSqlInClauseSize",
    methodReferenceFor (
      GSARepository.class,
      "getMaxSqlInClauseSize",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setMaxSqlInClauseSize",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.maxSqlInClauseSize.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.maxSqlInClauseSize" + 
    ":");
  t.printStackTrace();
}

// String pair for groupContainerPath, visible, with text from the bundle.
try {
  property = new PropertyDescriptor (
    "groupContainerPath",
    methodReferenceFor (
      GSARepository.class,
      "getGroupContainerPath",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setGroupContainerPath",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.groupContainerPath.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.groupContainerPath" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useSetUnicodeStream, visible and described.
try {
  property = new PropertyDescriptor (
    "useSetUnicodeStream",
    methodReferenceFor (
      GSARepository.class,
      "getUseSetUnicodeStream",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSetUnicodeStream",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useSetUnicodeStream.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSetUnicodeStream" + 
    ":");
  t.printStackTrace();
}

// String pair for gatherDatabaseSchemaStatisticsSQL, visible and described.
try {
  property = new PropertyDescriptor (
    "gatherDatabaseSchemaStatisticsSQL",
    methodReferenceFor (
      GSARepository.class,
      "getGatherDatabaseSchemaStatisticsSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setGatherDatabaseSchemaStatisticsSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.gatherDatabaseSchemaStatisticsSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.gatherDatabaseSchemaStatisticsSQL" + 
    ":");
  t.printStackTrace();
}

// Read-only, typed atg.adapter.gsa.DatabaseTableInfo. It has no setter, and it is visible with a
// description.
try {
  property = new PropertyDescriptor (
    "databaseTableInfo",
    methodReferenceFor (
      GSARepository.class,
      "getDatabaseTableInfo",
      null,
      "atg.adapter.gsa.DatabaseTableInfo"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.databaseTableInfo.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.databaseTableInfo" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.service.idgen.IdGenerator for idGenerator. It is visible and described.
try {
  property = new PropertyDescriptor (
    "idGenerator",
    methodReferenceFor (
      GSARepository.class,
      "getIdGenerator",
      null,
      "atg.service.idgen.IdGenerator"),
    methodReferenceFor (
      GSARepository.class,
      "setIdGenerator",
      new String [] {
        "atg.service.idgen.IdGenerator",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.idGenerator.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.idGenerator" + 
    ":");
  t.printStackTrace();
}

// is-prefixed boolean getter with the longest name here. The name string must exactly match the
// getter's suffix for the map key to line up with the accessors. It is hidden.
try {
  property = new PropertyDescriptor (
    "autoRemoveUnderscoreSuffixForInvalidationAbsoluteName",
    methodReferenceFor (
      GSARepository.class,
      "isAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.autoRemoveUnderscoreSuffixForInvalidationAbsoluteName" + 
    ":");
  t.printStackTrace();
}

// Read-only, returning GSARepository, for dynamicPropertyRepository. It is hidden and has no write
// method.
try {
  property = new PropertyDescriptor (
    "dynamicPropertyRepository",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertyRepository",
      null,
      "atg.adapter.gsa.GSARepository"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertyRepository" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for prohibitCollectionDuplicates, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "prohibitCollectionDuplicates",
    methodReferenceFor (
      GSARepository.class,
      "getProhibitCollectionDuplicates",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setProhibitCollectionDuplicates",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.prohibitCollectionDuplicates" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for stripGeneratedReferences, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "stripGeneratedReferences",
    methodReferenceFor (
      GSARepository.class,
      "getStripGeneratedReferences",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setStripGeneratedReferences",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.stripGeneratedReferences.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.stripGeneratedReferences" + 
    ":");
  t.printStackTrace();
}

// String pair for dynamicPropertyRepositoryName, hidden.
try {
  property = new PropertyDescriptor (
    "dynamicPropertyRepositoryName",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertyRepositoryName",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicPropertyRepositoryName",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertyRepositoryName" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for checkItemAmbiguousExistence, visible and described.
try {
  property = new PropertyDescriptor (
    "checkItemAmbiguousExistence",
    methodReferenceFor (
      GSARepository.class,
      "getCheckItemAmbiguousExistence",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setCheckItemAmbiguousExistence",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.checkItemAmbiguousExistence.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.checkItemAmbiguousExistence" + 
    ":");
  t.printStackTrace();
}

// String pair for outerJoinSupport, visible, with text from the bundle.
try {
  property = new PropertyDescriptor (
    "outerJoinSupport",
    methodReferenceFor (
      GSARepository.class,
      "getOuterJoinSupport",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setOuterJoinSupport",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.outerJoinSupport.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.outerJoinSupport" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for escapeWildcards, visible and described.
try {
  property = new PropertyDescriptor (
    "escapeWildcards",
    methodReferenceFor (
      GSARepository.class,
      "getEscapeWildcards",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setEscapeWildcards",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.escapeWildcards.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.escapeWildcards" + 
    ":");
  t.printStackTrace();
}

// String pair for foreignRepositorySuffix, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "foreignRepositorySuffix",
    methodReferenceFor (
      GSARepository.class,
      "getForeignRepositorySuffix",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setForeignRepositorySuffix",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.foreignRepositorySuffix" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for autoUpdateSubscribers, visible, with its description.
try {
  property = new PropertyDescriptor (
    "autoUpdateSubscribers",
    methodReferenceFor (
      GSARepository.class,
      "getAutoUpdateSubscribers",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setAutoUpdateSubscribers",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.autoUpdateSubscribers.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.autoUpdateSubscribers" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for synchronousInvalidationEvents, visible and described.
try {
  property = new PropertyDescriptor (
    "synchronousInvalidationEvents",
    methodReferenceFor (
      GSARepository.class,
      "getSynchronousInvalidationEvents",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setSynchronousInvalidationEvents",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.synchronousInvalidationEvents.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.synchronousInvalidationEvents" + 
    ":");
  t.printStackTrace();
}

// Getter and setter both typed GSARepository, so this property holds another repository of the
// same class. It is visible and described.
try {
  property = new PropertyDescriptor (
    "subscriberRepository",
    methodReferenceFor (
      GSARepository.class,
      "getSubscriberRepository",
      null,
      "atg.adapter.gsa.GSARepository"),
    methodReferenceFor (
      GSARepository.class,
      "setSubscriberRepository",
      new String [] {
        "atg.adapter.gsa.GSARepository",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.subscriberRepository.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.subscriberRepository" + 
    ":");
  t.printStackTrace();
}

// File-typed pair for truncateRepositorySQLFile, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "truncateRepositorySQLFile",
    methodReferenceFor (
      GSARepository.class,
      "getTruncateRepositorySQLFile",
      null,
      "java.io.File"),
    methodReferenceFor (
      GSARepository.class,
      "setTruncateRepositorySQLFile",
      new String [] {
        "java.io.File",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.truncateRepositorySQLFile.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.truncateRepositorySQLFile" + 
    ":");
  t.printStackTrace();
}

try {
  // The primitive char is named by the string "char" for both accessors, so the recorded property
  // type is char.class.
  property = new PropertyDescriptor (
    "wildcardEscapeCharacter",
    methodReferenceFor (
      GSARepository.class,
      "getWildcardEscapeCharacter",
      null,
      "char"),
    methodReferenceFor (
      GSARepository.class,
      "setWildcardEscapeCharacter",
      new String [] {
        "char",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.wildcardEscapeCharacter.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.wildcardEscapeCharacter" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.gsa.distributed.hybrid.GSACacheClientManager. The leading capitals
// keep the key as "GSACacheClientManager".
try {
  property = new PropertyDescriptor (
    "GSACacheClientManager",
    methodReferenceFor (
      GSARepository.class,
      "getGSACacheClientManager",
      null,
      "atg.adapter.gsa.distributed.hybrid.GSACacheClientManager"),
    methodReferenceFor (
      GSARepository.class,
      "setGSACacheClientManager",
      new String [] {
        "atg.adapter.gsa.distributed.hybrid.GSACacheClientManager",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.GSACacheClientManager.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.GSACacheClientManager" + 
    ":");
  t.printStackTrace();
}

// String pair for disableForeignKeyConstraintTableSQL, visible and described, matching the enable
// variant above.
try {
  property = new PropertyDescriptor (
    "disableForeignKeyConstraintTableSQL",
    methodReferenceFor (
      GSARepository.class,
      "getDisableForeignKeyConstraintTableSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDisableForeignKeyConstraintTableSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.disableForeignKeyConstraintTableSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.disableForeignKeyConstraintTableSQL" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for updateSchemaInfoCache, visible, with text from the bundle.
try {
  property = new PropertyDescriptor (
    "updateSchemaInfoCache",
    methodReferenceFor (
      GSARepository.class,
      "getUpdateSchemaInfoCache",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUpdateSchemaInfoCache",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.updateSchemaInfoCache.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.updateSchemaInfoCache" + 
    ":");
  t.printStackTrace();
}

// String pair for repositoryNameForDynamicTypesAndProperties, hidden with no description.
try {
  property = new PropertyDescriptor (
    "repositoryNameForDynamicTypesAndProperties",
    methodReferenceFor (
      GSARepository.class,
      "getRepositoryNameForDynamicTypesAndProperties",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setRepositoryNameForDynamicTypesAndProperties",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.repositoryNameForDynamicTypesAndProperties" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for skipNullProperties, visible and described.
try {
  property = new PropertyDescriptor (
    "skipNullProperties",
    methodReferenceFor (
      GSARepository.class,
      "getSkipNullProperties",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setSkipNullProperties",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.skipNullProperties.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.skipNullProperties" + 
    ":");
  t.printStackTrace();
}

// GSAItemDescriptor-typed pair for dynamicTypeItemDescriptor. Unlike folderItemDescriptor and
// defaultItemDescriptor, it is left visible.
try {
  property = new PropertyDescriptor (
    "dynamicTypeItemDescriptor",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicTypeItemDescriptor",
      null,
      "atg.adapter.gsa.GSAItemDescriptor"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicTypeItemDescriptor",
      new String [] {
        "atg.adapter.gsa.GSAItemDescriptor",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.dynamicTypeItemDescriptor.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicTypeItemDescriptor" + 
    ":");
  t.printStackTrace();
}

// String pair for truncateTableSQL, visible, with its description.
try {
  property = new PropertyDescriptor (
    "truncateTableSQL",
    methodReferenceFor (
      GSARepository.class,
      "getTruncateTableSQL",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setTruncateTableSQL",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.truncateTableSQL.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.truncateTableSQL" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for dynamicTypesEnabled, hidden.
try {
  property = new PropertyDescriptor (
    "dynamicTypesEnabled",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicTypesEnabled",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicTypesEnabled",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicTypesEnabled" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for warmCacheIfExternal, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "warmCacheIfExternal",
    methodReferenceFor (
      GSARepository.class,
      "getWarmCacheIfExternal",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setWarmCacheIfExternal",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.warmCacheIfExternal" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for storeTransientItems, visible and described.
try {
  property = new PropertyDescriptor (
    "storeTransientItems",
    methodReferenceFor (
      GSARepository.class,
      "getStoreTransientItems",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setStoreTransientItems",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.storeTransientItems.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.storeTransientItems" + 
    ":");
  t.printStackTrace();
}

// Read-only, typed atg.repository.nucleus.RepositoryGroupContainer. It is hidden with no write
// method.
try {
  property = new PropertyDescriptor (
    "groupContainer",
    methodReferenceFor (
      GSARepository.class,
      "getGroupContainer",
      null,
      "atg.repository.nucleus.RepositoryGroupContainer"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.groupContainer" + 
    ":");
  t.printStackTrace();
}

// is-prefixed boolean getter for loadColumnInfosAtStartup. It is hidden like
// loadColumnInfosInSeparateThread.
try {
  property = new PropertyDescriptor (
    "loadColumnInfosAtStartup",
    methodReferenceFor (
      GSARepository.class,
      "isLoadColumnInfosAtStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadColumnInfosAtStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadColumnInfosAtStartup" + 
    ":");
  t.printStackTrace();
}

// Read-only String array, passed as "java.lang.String[]", for usedCacheModes. It is hidden.
try {
  property = new PropertyDescriptor (
    "usedCacheModes",
    methodReferenceFor (
      GSARepository.class,
      "getUsedCacheModes",
      null,
      "java.lang.String[]"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.usedCacheModes" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.core.jdbc.PreparedStatementPutter. It is visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "preparedStatementPutter",
    methodReferenceFor (
      GSARepository.class,
      "getPreparedStatementPutter",
      null,
      "atg.core.jdbc.PreparedStatementPutter"),
    methodReferenceFor (
      GSARepository.class,
      "setPreparedStatementPutter",
      new String [] {
        "atg.core.jdbc.PreparedStatementPutter",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.preparedStatementPutter.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.preparedStatementPutter" + 
    ":");
  t.printStackTrace();
}

// Long pair for lockTimeout, visible and described.
try {
  property = new PropertyDescriptor (
    "lockTimeout",
    methodReferenceFor (
      GSARepository.class,
      "getLockTimeout",
      null,
      "long"),
    methodReferenceFor (
      GSARepository.class,
      "setLockTimeout",
      new String [] {
        "long",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.lockTimeout.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.lockTimeout" + 
    ":");
  t.printStackTrace();
}

// GSAItemDescriptor-typed pair for dynamicPropertyItemDescriptor. It is visible, like
// dynamicTypeItemDescriptor.
try {
  property = new PropertyDescriptor (
    "dynamicPropertyItemDescriptor",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertyItemDescriptor",
      null,
      "atg.adapter.gsa.GSAItemDescriptor"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicPropertyItemDescriptor",
      new String [] {
        "atg.adapter.gsa.GSAItemDescriptor",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.dynamicPropertyItemDescriptor.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertyItemDescriptor" + 
    ":");
  t.printStackTrace();
}

// String pair for dynamicPropertySeparator, hidden with no description.
try {
  property = new PropertyDescriptor (
    "dynamicPropertySeparator",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertySeparator",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicPropertySeparator",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertySeparator" + 
    ":");
  t.printStackTrace();
}

// Int pair for simulateTextSearchQueriesMatchingOperation. It is visible and described.
try {
  property = new PropertyDescriptor (
    "simulateTextSearchQueriesMatchingOperation",
    methodReferenceFor (
      GSARepository.class,
      "getSimulateTextSearchQueriesMatchingOperation",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setSimulateTextSearchQueriesMatchingOperation",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.simulateTextSearchQueriesMatchingOperation.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.simulateTextSearchQueriesMatchingOperation" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for simulateTextSearchQueries, visible, with a bundle description.
try {
  property = new PropertyDescriptor (
    "simulateTextSearchQueries",
    methodReferenceFor (
      GSARepository.class,
      "getSimulateTextSearchQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setSimulateTextSearchQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.simulateTextSearchQueries.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.simulateTextSearchQueries" + 
    ":");
  t.printStackTrace();
}

// is-prefixed boolean getter isSelectiveCacheInvalidationEnabled with its setter. It is hidden.
try {
  property = new PropertyDescriptor (
    "selectiveCacheInvalidationEnabled",
    methodReferenceFor (
      GSARepository.class,
      "isSelectiveCacheInvalidationEnabled",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setSelectiveCacheInvalidationEnabled",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.selectiveCacheInvalidationEnabled" + 
    ":");
  t.printStackTrace();
}

// Read-only java.util.List for nonDynamicItemDescriptors. It is hidden, like
// dynamicItemDescriptors.
try {
  property = new PropertyDescriptor (
    "nonDynamicItemDescriptors",
    methodReferenceFor (
      GSARepository.class,
      "getNonDynamicItemDescriptors",
      null,
      "java.util.List"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.nonDynamicItemDescriptors" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.nucleus.ServiceMap for databaseTableInfos. It is hidden but still described,
// so its bundle key must exist for it to be kept.
try {
  property = new PropertyDescriptor (
    "databaseTableInfos",
    methodReferenceFor (
      GSARepository.class,
      "getDatabaseTableInfos",
      null,
      "atg.nucleus.ServiceMap"),
    methodReferenceFor (
      GSARepository.class,
      "setDatabaseTableInfos",
      new String [] {
        "atg.nucleus.ServiceMap",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.databaseTableInfos.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.databaseTableInfos" + 
    ":");
  t.printStackTrace();
}

// Long pair for lazyBatchLoadTimeout, visible and described.
try {
  property = new PropertyDescriptor (
    "lazyBatchLoadTimeout",
    methodReferenceFor (
      GSARepository.class,
      "getLazyBatchLoadTimeout",
      null,
      "long"),
    methodReferenceFor (
      GSARepository.class,
      "setLazyBatchLoadTimeout",
      new String [] {
        "long",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.lazyBatchLoadTimeout.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.lazyBatchLoadTimeout" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for checkStringLengths, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "checkStringLengths",
    methodReferenceFor (
      GSARepository.class,
      "getCheckStringLengths",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setCheckStringLengths",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.checkStringLengths" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for disableItemCachesAtStartup, visible, matching disableQueryCachesAtStartup
// above.
try {
  property = new PropertyDescriptor (
    "disableItemCachesAtStartup",
    methodReferenceFor (
      GSARepository.class,
      "getDisableItemCachesAtStartup",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setDisableItemCachesAtStartup",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.disableItemCachesAtStartup.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.disableItemCachesAtStartup" + 
    ":");
  t.printStackTrace();
}

// Int pair for loadItemBatchSize, visible, with text from the bundle.
try {
  property = new PropertyDescriptor (
    "loadItemBatchSize",
    methodReferenceFor (
      GSARepository.class,
      "getLoadItemBatchSize",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadItemBatchSize",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.loadItemBatchSize.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadItemBatchSize" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useDistinctForIncludesItemQueries, visible and described.
try {
  property = new PropertyDescriptor (
    "useDistinctForIncludesItemQueries",
    methodReferenceFor (
      GSARepository.class,
      "getUseDistinctForIncludesItemQueries",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseDistinctForIncludesItemQueries",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useDistinctForIncludesItemQueries.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useDistinctForIncludesItemQueries" + 
    ":");
  t.printStackTrace();
}

// Int pair for maxTableNameLength, visible and described.
try {
  property = new PropertyDescriptor (
    "maxTableNameLength",
    methodReferenceFor (
      GSARepository.class,
      "getMaxTableNameLength",
      null,
      "int"),
    methodReferenceFor (
      GSARepository.class,
      "setMaxTableNameLength",
      new String [] {
        "int",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.maxTableNameLength.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.maxTableNameLength" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.repository.dynamic.DynamicPropertyAllocator. It is hidden.
try {
  property = new PropertyDescriptor (
    "dynamicPropertyAllocator",
    methodReferenceFor (
      GSARepository.class,
      "getDynamicPropertyAllocator",
      null,
      "atg.repository.dynamic.DynamicPropertyAllocator"),
    methodReferenceFor (
      GSARepository.class,
      "setDynamicPropertyAllocator",
      new String [] {
        "atg.repository.dynamic.DynamicPropertyAllocator",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.dynamicPropertyAllocator" + 
    ":");
  t.printStackTrace();
}

// Both accessors typed java.util.List for loadOperationElementsArgs. It is hidden with no
// description.
try {
  property = new PropertyDescriptor (
    "loadOperationElementsArgs",
    methodReferenceFor (
      GSARepository.class,
      "getLoadOperationElementsArgs",
      null,
      "java.util.List"),
    methodReferenceFor (
      GSARepository.class,
      "setLoadOperationElementsArgs",
      new String [] {
        "java.util.List",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loadOperationElementsArgs" + 
    ":");
  t.printStackTrace();
}

// Read-only String for resourceBundleName, getter only. It is hidden.
try {
  property = new PropertyDescriptor (
    "resourceBundleName",
    methodReferenceFor (
      GSARepository.class,
      "getResourceBundleName",
      null,
      "java.lang.String"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.resourceBundleName" + 
    ":");
  t.printStackTrace();
}

// String-array pair for safeSQLTypes, passed as "java.lang.String[]". It is visible and described.
try {
  property = new PropertyDescriptor (
    "safeSQLTypes",
    methodReferenceFor (
      GSARepository.class,
      "getSafeSQLTypes",
      null,
      "java.lang.String[]"),
    methodReferenceFor (
      GSARepository.class,
      "setSafeSQLTypes",
      new String [] {
        "java.lang.String[]",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.safeSQLTypes.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.safeSQLTypes" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.gsa.invalidator.GSAInvalidatorService. It is visible, with a bundle
// description.
try {
  property = new PropertyDescriptor (
    "invalidatorService",
    methodReferenceFor (
      GSARepository.class,
      "getInvalidatorService",
      null,
      "atg.adapter.gsa.invalidator.GSAInvalidatorService"),
    methodReferenceFor (
      GSARepository.class,
      "setInvalidatorService",
      new String [] {
        "atg.adapter.gsa.invalidator.GSAInvalidatorService",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.invalidatorService.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.invalidatorService" + 
    ":");
  t.printStackTrace();
}

// Accessors typed atg.adapter.gsa.event.GSAEventServer for eventServer. It is visible and
// described.
try {
  property = new PropertyDescriptor (
    "eventServer",
    methodReferenceFor (
      GSARepository.class,
      "getEventServer",
      null,
      "atg.adapter.gsa.event.GSAEventServer"),
    methodReferenceFor (
      GSARepository.class,
      "setEventServer",
      new String [] {
        "atg.adapter.gsa.event.GSAEventServer",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.eventServer.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.eventServer" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for updateDynamicDescriptorsOnSwitch, hidden and undescribed.
try {
  property = new PropertyDescriptor (
    "updateDynamicDescriptorsOnSwitch",
    methodReferenceFor (
      GSARepository.class,
      "getUpdateDynamicDescriptorsOnSwitch",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUpdateDynamicDescriptorsOnSwitch",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.updateDynamicDescriptorsOnSwitch" + 
    ":");
  t.printStackTrace();
}

// String pair for SQLMinFunction, the third of the SQL function names, keeping its capitals as the
// key.
try {
  property = new PropertyDescriptor (
    "SQLMinFunction",
    methodReferenceFor (
      GSARepository.class,
      "getSQLMinFunction",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setSQLMinFunction",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.SQLMinFunction.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.SQLMinFunction" + 
    ":");
  t.printStackTrace();
}

// String pair for defaultBackingMapTablePrefix, hidden.
try {
  property = new PropertyDescriptor (
    "defaultBackingMapTablePrefix",
    methodReferenceFor (
      GSARepository.class,
      "getDefaultBackingMapTablePrefix",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setDefaultBackingMapTablePrefix",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (true);

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.defaultBackingMapTablePrefix" + 
    ":");
  t.printStackTrace();
}

// is-prefixed getter isLoggingDebug with setLoggingDebug, both boolean. It is visible and
// described.
try {
  property = new PropertyDescriptor (
    "loggingDebug",
    methodReferenceFor (
      GSARepository.class,
      "isLoggingDebug",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setLoggingDebug",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.loggingDebug.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.loggingDebug" + 
    ":");
  t.printStackTrace();
}

// Accessors typed java.util.Properties for itemDescriptorAliases. It is visible, with a bundle
// description.
try {
  property = new PropertyDescriptor (
    "itemDescriptorAliases",
    methodReferenceFor (
      GSARepository.class,
      "getItemDescriptorAliases",
      null,
      "java.util.Properties"),
    methodReferenceFor (
      GSARepository.class,
      "setItemDescriptorAliases",
      new String [] {
        "java.util.Properties",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.itemDescriptorAliases.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.itemDescriptorAliases" + 
    ":");
  t.printStackTrace();
}

// Read-only, typed atg.repository.content.ContentRepositoryFolder. It is visible, described, and
// marked with the same "portable" attribute as the XML tool properties.
try {
  property = new PropertyDescriptor (
    "rootFolder",
    methodReferenceFor (
      GSARepository.class,
      "getRootFolder",
      null,
      "atg.repository.content.ContentRepositoryFolder"),
    null);

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.rootFolder.shortDescription"));
  // Set last, after the description lookup, so a missing bundle key drops the property before this
  // attribute is ever attached.
  property.setValue ("portable", "false");

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.rootFolder" + 
    ":");
  t.printStackTrace();
}

// Boolean pair for useSetAsciiStream, visible and described, alongside the other useSet flags.
try {
  property = new PropertyDescriptor (
    "useSetAsciiStream",
    methodReferenceFor (
      GSARepository.class,
      "getUseSetAsciiStream",
      null,
      "boolean"),
    methodReferenceFor (
      GSARepository.class,
      "setUseSetAsciiStream",
      new String [] {
        "boolean",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.useSetAsciiStream.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.useSetAsciiStream" + 
    ":");
  t.printStackTrace();
}

// Last descriptor built. After it, the map, which holds each property whose block did not throw,
// goes to the merge helper with the shared instance, and the helper's result becomes
// propertyDescriptors.
try {
  property = new PropertyDescriptor (
    "metaDataSchemaPattern",
    methodReferenceFor (
      GSARepository.class,
      "getMetaDataSchemaPattern",
      null,
      "java.lang.String"),
    methodReferenceFor (
      GSARepository.class,
      "setMetaDataSchemaPattern",
      new String [] {
        "java.lang.String",
      },
      "void"));

  property.setBound (false);
  property.setConstrained (false);
  property.setPropertyEditorClass (null);
  property.setExpert (false);
  property.setHidden (false);
  property.setShortDescription (
    mResourceBundle.getString (
      "GSARepository.metaDataSchemaPattern.shortDescription"));

  propertyDescriptorMap.put (property.getName(), property);
} catch (Throwable t) {
  System.err.println (
    "Error adding property descriptor " + 
    "atg.adapter.gsa.GSARepository.metaDataSchemaPattern" + 
    ":");
  t.printStackTrace();
}


    //
    // merge with superclass
    //
    propertyDescriptors = 
      mergeSuperclassPropertyBeanInfos (
          GSARepository.class,
          theObject,
          propertyDescriptorMap);
  }

  /**
   * Gets the bean's <code>BeanDescriptor</code> data.
   */
  public BeanDescriptor getBeanDescriptor() {
    // Builds on the first call only. If generation throws, for example while loading the bundle,
    // the field stays null and the next call tries again.
    if (beanDescriptor == null) {
      generateBeanDescriptorData();
    }
    return beanDescriptor;
  }

  /**
   * Sets the bean's <code>BeanDescriptor</code> data.
   */
  public void setBeanDescriptor (BeanDescriptor beanDescriptor) {
    // Assigns the static field through this, so every instance and each later getBeanDescriptor
    // call see the new value. Passing null makes the next get regenerate.
    this.beanDescriptor = beanDescriptor;
  }

  /**
   * Gets the bean's <code>EventSetDescriptor</code> data.
   */
  public EventSetDescriptor[] getEventSetDescriptors() {
    // Rebuilt whenever the field is null, including after setEventSetDescriptors(null).
    if (eventSetDescriptors == null) {
      generateEventSetDescriptorData();
    }
    return eventSetDescriptors;
  }

  /**
   * Sets the bean's <code>EventSetDescriptor</code> data.
   */
  public void setEventSetDescriptors (
      EventSetDescriptor eventSetDescriptors []) {
    // Writes the class-wide array, so the value replaces the shared event set data for every
    // instance.
    this.eventSetDescriptors = eventSetDescriptors;
  }

  /**
   * Gets the bean's <code>MethodDescriptor</code> data.
   */
  public MethodDescriptor[] getMethodDescriptors() {
    // Lazily generated. A null from the merge helper would cause regeneration on each call.
    if (methodDescriptors == null) {
      generateMethodDescriptorData();
    }
    return methodDescriptors;
  }

  /**
   * Sets the bean's <code>MethodDescriptor</code> data.
   */
  public void setMethodDescriptors (
      MethodDescriptor methodDescriptors []) {
    // Overwrites the shared static array. A later getMethodDescriptors returns this value as long
    // as it is non-null.
    this.methodDescriptors = methodDescriptors;
  }

  /**
   * Gets the bean's <code>PropertyDescriptor</code> data.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Property blocks catch their own failures, so only an error in the bundle load or in the
    // final merge ends generation early and leaves the field null.
    if (propertyDescriptors == null) {
      generatePropertyDescriptorData();
    }
    return propertyDescriptors;
  }

  /**
   * Sets the bean's <code>PropertyDescriptor</code> data.
   */
  public void setPropertyDescriptors (
      PropertyDescriptor propertyDescriptors []) {
    // Replaces the shared property array for all instances. A non-null array set here stops
    // generatePropertyDescriptorData from ever running.
    this.propertyDescriptors = propertyDescriptors;
  }

}
