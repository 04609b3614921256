/*
 * Turns an RJ* configuration plus the live repositories into one Java source text, printed line by
 * line to mOut. generate ensures a Nucleus is available; then write calls prepare to resolve every
 * non-external repository into Repo and Item records before anything is printed, and afterwards
 * emits the initializer in a fixed order of sections. properties is recomputed by each writer that
 * needs it, so every writer derives its property list and Java types from the live item
 * descriptors in the same way. mConfigs and mRepos are filled by write and prepare before argType
 * reads them to type query arguments.
 */
package atg.repository.tojava;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.BeanUtils;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;

import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Writes the Java source of a repository-to-java configuration (the RJ* model that
 * ConfigParser builds) as one compilation unit: typed classes that wrap the items of the
 * configured repositories on the classes of atg.repository.tojava.runtime.
 * <p>
 * The repositories are found by their names, which are Nucleus names resolved in the running
 * Nucleus (or one that generate starts from -Datg.configpath and stops); the types of the
 * properties are read from their item descriptors. A repository marked external is not
 * generated: its item descriptors' interfaces are referred to (by query arguments) as
 * <code>package-name.ObjectInterfaceName</code>. Every item descriptor of a generated
 * repository is generated except the excluded ones, and every property of an item descriptor
 * except the excluded ones; item-descriptor and property elements configure them.
 * <p>
 * The unit is in the package of the initializer class, and its one public class is the
 * initializer (so the output file is to be named after its simple name). All other types are
 * nested in it:
 * <ul>
 * <li>the shared bases ItemObject, ItemHome, ItemBean and ItemBeanHome;
 * <li>for each repository (named below by the last part of its name, e.g. Library), its home
 * factory (home-factory-name, by default LibraryHomeFactory): an interface, extending the
 * home-factory-implements-interfaces, with a getter of the home of each item descriptor; and
 * the classes that implement it: the repository homes (repository-homes-name, by default
 * LibraryRepositoryHomes; a RepositoryItemObjectFactory that wraps the repository's items),
 * the bean homes (bean-homes-name, by default LibraryBeanHomes) and, if the repository has a
 * versioned-repository-name, the versioned repository homes
 * (versioned-repository-homes-name, by default LibraryVersionedRepositoryHomes; they wrap the
 * items of the versioned repository). The initializer's static
 * <code>get</code><i>Homes</i><code>()</code> methods make them on first use, resolving the
 * repositories by their Nucleus names;
 * <li>for each item descriptor, its object interface (object-interface-name, by default the
 * capitalised item descriptor name; it extends RJObject and the object-implements-interfaces)
 * with a getter and, for writable properties, a setter for each public property, named after
 * its java-property-name, <code>copyTo</code> (copyto-param-type) and its object methods; its
 * BeanInfo (<i>Object</i><code>BeanInfo</code>, of PropertyDescriptorImpls); the class
 * <i>Object</i><code>Impl</code> implementing it as an RJRepositoryObject,
 * RepositoryItemWrapper and EJBLocalObject over one repository item (changes are written by
 * writeInstance), with <i>Object</i><code>VersionedImpl</code>, a
 * VersionedRepositoryItemWrapper whose object methods call the
 * versioned-object-methods-class if one is named; and <i>Object</i><code>Bean</code>, an
 * RJBeanObject that keeps the values of the properties (the read-only ones too with
 * copy-read-only-to-bean) and writes the writable ones with writeInstance;
 * <li>for each item descriptor, its home interface (home-interface-name, by default
 * <i>Object</i><code>Home</code>; it extends EJBLocalHome and the home-implements-interfaces)
 * with <code>create()</code> (create-return-type), <code>findByPrimaryKey(Object)</code>
 * (find-return-type), <code>get(String)</code> (home-get-return-type; null when there is no
 * such item), a method for each query and its home methods; and its classes
 * <i>Home</i><code>Impl</code> (the repository home), <i>Home</i><code>VersionedImpl</code>
 * (calling the versioned-home-methods-class if one is named) and
 * <i>Home</i><code>BeanImpl</code> (the bean home: beans copied from the repository home's
 * objects, and new beans, with the properties' default values if
 * use-default-values-for-bean-properties).
 * </ul>
 * Non-public properties, queries and a non-public create are left out of the interfaces and
 * are package-private members of the implementing classes. A property typed by a wrapper of a
 * primitive type is the primitive type, unless use-object-primitive is set; a derived property
 * with use-underlying-type has the type of its first underlying property; a property holding
 * an item of a generated item descriptor of the same repository is typed by that item
 * descriptor's object interface, and sets, lists and maps of such items are handed out
 * through SetWrapper, CollectionWrapper (typed Collection) and MapWrapper. A query method takes its query-args in
 * order as the RQL parameters ?0, ?1 ... (wrapped items are passed as their repository items)
 * and returns one object (expect-one), the count of the matching items (find-count) or a
 * collection of them. An object method <code>m</code> calls the static method <code>m</code>
 * of the object-methods-class with the object (an RJObject), its inputs and its implicit
 * inputs (looked up by their JNDI names, on every call or once); a home method calls that of
 * the home-methods-class with the home first. Methods, queries and their inputs, outputs and
 * exceptions carry their descriptions (or description-resources) as javadoc.
 */
public class JavaGenerator
{
  /**
   * Package prefix of the runtime classes. The generated code names them fully qualified, so the
   * unit needs no import statements.
   */
  static final String RUNTIME = "atg.repository.tojava.runtime.";

  /** the primitive types of the wrappers of primitive values */
  static final Map<Class, String> sPrimitives = new LinkedHashMap<Class, String>();
  static {
    // Keys are matched against the exact Class that getPropertyType returns, and only these eight
    // boxed types are turned into primitive source types.
    sPrimitives.put(Integer.class, "int");
    sPrimitives.put(Long.class, "long");
    sPrimitives.put(Double.class, "double");
    sPrimitives.put(Float.class, "float");
    sPrimitives.put(Short.class, "short");
    sPrimitives.put(Byte.class, "byte");
    sPrimitives.put(Character.class, "char");
    sPrimitives.put(Boolean.class, "boolean");
  }

  //-------------------------------------
  /** One item descriptor to generate, with the names of its types. */
  static class Item
  {
    /**
     * The configured item-descriptor element, or a default one made by the factory when the
     * configuration does not list this item descriptor.
     */
    RJItemDescriptor mConfig;
    /**
     * The live descriptor, which supplies the property descriptors and their types.
     */
    RepositoryItemDescriptor mDescriptor;
    /**
     * Back-reference used by writers to reach the repository's configuration, homes names and
     * versioned setting.
     */
    Repo mRepo;
    /**
     * Simple names of the object and home interfaces. Every derived class name (Impl,
     * VersionedImpl, Bean, BeanInfo, BeanImpl) is built by appending a suffix to one of these.
     */
    String mObject;
    String mHome;
  }

  /** One repository to generate. */
  static class Repo
  {
    /**
     * The repository's configuration element and its live repository; the live repository is also
     * this Repo's key in mRepos.
     */
    RJRepository mConfig;
    Repository mRepository;
    /** the names of the home factory interface and of its classes (no versioned ones without a versioned repository) */
    String mFactory;
    String mRepositoryHomes;
    String mBeanHomes;
    String mVersionedHomes;
    /**
     * Items in the order of the repository's item descriptor names, minus excluded ones. This
     * order fixes the order of fields, getters and wrap branches in the output.
     */
    List<Item> mItems = new ArrayList<Item>();
  }

  /**
   * Set by write; every println goes here.
   */
  PrintStream mOut;
  /** the generated repositories by their live repository */
  Map<Repository, Repo> mRepos = new IdentityHashMap<Repository, Repo>();
  /** all configured repositories, external ones included, by name */
  Map<String, RJRepository> mConfigs = new LinkedHashMap<String, RJRepository>();

  //-------------------------------------
  /**
   * Writes the Java source of the configuration to pOut.
   * @param pConfig the parsed configuration
   * @param pOut where the source is written; flushed, not closed
   * @throws RepositoryToJavaException if the configuration names no initializer class, a
   *   repository, item descriptor or property that cannot be found, a property of an unknown
   *   type, or methods without the class that implements them
   */
  public void generate(RJRepositoryToJava pConfig, PrintStream pOut)
    throws RepositoryToJavaException
  {
    // Run from the command line, no Nucleus runs yet: start one from -Datg.configpath
    String configPath = System.getProperty("atg.configpath");
    // When a Nucleus already runs, or no config path is given, the existing state is used as it
    // is. With no Nucleus at all, prepare then fails on the first non-external repository.
    if (Nucleus.getGlobalNucleus() != null || configPath == null) {
      write(pConfig, pOut);
      return;
    }
    // Starts a Nucleus with /Initial as its initial service so that prepare can resolve the
    // repositories by name.
    Nucleus nucleus = Nucleus.startNucleus(new String[] { configPath, "-initialService", "/Initial" });
    try {
      write(pConfig, pOut);
    }
    finally {
      // The started Nucleus is stopped even when write throws. A ServiceException while stopping
      // is thrown in place of any exception write raised.
      try {
        nucleus.stopService();
      }
      catch (atg.nucleus.ServiceException exc) {
        throw new RepositoryToJavaException(exc);
      }
    }
  }

  void write(RJRepositoryToJava pConfig, PrintStream pOut)
    throws RepositoryToJavaException
  {
    mOut = pOut;
    String init = pConfig.getInitializerClassName();
    // Checked before anything is printed, so a configuration without an initializer produces no
    // output.
    if (init == null || init.length() == 0)
      throw new RepositoryToJavaException("The configuration names no initializer-class-name");
    // All repositories, external ones included, are indexed first so that argType can find
    // external item descriptors by repository name. A duplicate name keeps the last element.
    for (RJRepository r : each(pConfig.getRepositories()))
      mConfigs.put(r.getName(), r);
    List<Repo> repos = new ArrayList<Repo>();
    // Every non-external repository is resolved before the first line is printed, so a missing
    // repository, versioned repository or item descriptor aborts with empty output. A
    // configuration without a factory falls back to a new ConfigParser for default item
    // configurations.
    for (RJRepository r : each(pConfig.getRepositories())) {
      if (!r.isExternal())
        repos.add(prepare(r, pConfig.getFactory() != null ? pConfig.getFactory() : new ConfigParser()));
    }

    // Example: the initializer a.b.Init gives package a.b and class Init. A name without a dot, or
    // one starting with the dot, gets no package statement.
    int dot = init.lastIndexOf('.');
    String initName = init.substring(dot + 1);
    println("// Generated by atg.repository.tojava.ConfigParser from a repository-to-java configuration.");
    if (dot > 0)
      println("package " + init.substring(0, dot) + ";");
    println("");
    println("/**");
    println(" * Gives the home factories of the repositories and the item classes generated for them.");
    println(" */");
    println("public class " + initName);
    println("{");
    // The homes getters come first, so the initializer's public static methods precede the nested
    // types.
    for (Repo r : repos)
      writeHomesGetters(r);
    // Helpers and the four shared base classes are written once, whatever the number of
    // repositories.
    writeHelpers();
    for (Repo r : repos) {
      writeFactory(r);
      writeRepositoryHomes(r, false);
      if (r.mVersionedHomes != null)
        writeRepositoryHomes(r, true);
      writeBeanHomes(r);
      // Each item gets its object interface, BeanInfo, object class or classes, bean, home
      // interface, home class or classes and bean home, in this order.
      for (Item i : r.mItems) {
        writeObjectInterface(i);
        writeBeanInfo(i);
        writeObjectImpl(i);
        writeBean(i);
        writeHomeInterface(i);
        writeHomeImpl(i);
        writeBeanHome(i);
      }
    }
    // Closes the initializer class that every type above is nested in.
    println("}");
    mOut.flush();
  }

  //-------------------------------------
  /**
   * Resolves the repository and works out the item descriptors to generate and their names.
   */
  Repo prepare(RJRepository pConfig, Factory pFactory)
    throws RepositoryToJavaException
  {
    // Resolution needs the global Nucleus, which generate has started if a config path was given.
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (nucleus == null)
      throw new RepositoryToJavaException("No Nucleus is running (set -Datg.configpath) to resolve the repository " +
                                          pConfig.getName());
    // A null repository name gives the same error as a name that resolves to no repository.
    Object o = pConfig.getName() == null ? null : nucleus.resolveName(pConfig.getName());
    if (!(o instanceof Repository))
      throw new RepositoryToJavaException("No repository named " + pConfig.getName());
    Repo repo = new Repo();
    repo.mConfig = pConfig;
    repo.mRepository = (Repository) o;
    // Example: the name /demo/library gives the base Library, so the defaults become
    // LibraryHomeFactory, LibraryRepositoryHomes and LibraryBeanHomes. A name without a slash is
    // used whole.
    String base = BeanUtils.capitalize(pConfig.getName().substring(pConfig.getName().lastIndexOf('/') + 1));
    repo.mFactory = type(pConfig.getHomeFactoryName(), base + "HomeFactory");
    repo.mRepositoryHomes = type(pConfig.getRepositoryHomesName(), base + "RepositoryHomes");
    repo.mBeanHomes = type(pConfig.getBeanHomesName(), base + "BeanHomes");
    if (pConfig.getVersionedRepositoryName() != null) {
      // The versioned repository is only checked here. The generated getter resolves it again by
      // name at run time.
      if (!(nucleus.resolveName(pConfig.getVersionedRepositoryName()) instanceof Repository))
        throw new RepositoryToJavaException("No repository named " + pConfig.getVersionedRepositoryName());
      repo.mVersionedHomes = type(pConfig.getVersionedRepositoryHomesName(), base + "VersionedRepositoryHomes");
    }
    // Registered before its items are built, so argType can later find this Repo among mRepos'
    // values.
    mRepos.put(repo.mRepository, repo);

    // Item-descriptor elements are keyed by name. A name the repository lacks fails the whole run
    // instead of being ignored.
    Map<String, RJItemDescriptor> configs = new LinkedHashMap<String, RJItemDescriptor>();
    for (RJItemDescriptor d : each(pConfig.getItemDescriptors()))
      configs.put(d.getItemDescriptorName(), d);
    List<String> excluded = each(pConfig.getExcludeItemDescriptors());
    List<String> names = Arrays.asList(repo.mRepository.getItemDescriptorNames());
    for (String name : configs.keySet()) {
      if (!names.contains(name))
        throw new RepositoryToJavaException("Repository " + pConfig.getName() +
                                            " has no item descriptor " + name);
    }
    // Items follow the repository's own order of descriptor names. An excluded name is skipped
    // even when it also has an item-descriptor element.
    for (String name : names) {
      if (excluded.contains(name))
        continue;
      Item item = new Item();
      item.mRepo = repo;
      item.mConfig = configs.get(name);
      // A descriptor without an element gets a factory-made configuration with only its name set
      // here; each() copes with its null arrays.
      if (item.mConfig == null) {
        item.mConfig = (RJItemDescriptor) pFactory.newInstance(RJItemDescriptor.class);
        item.mConfig.setItemDescriptorName(name);
      }
      try {
        item.mDescriptor = repo.mRepository.getItemDescriptor(name);
      }
      catch (RepositoryException e) {
        throw new RepositoryToJavaException(e);
      }
      // Example: descriptor book gives object interface Book and home interface BookHome unless
      // they are named in the configuration. The default home name follows a configured object
      // name.
      item.mObject = item.mConfig.getObjectInterfaceName() != null ?
        item.mConfig.getObjectInterfaceName() : BeanUtils.capitalize(name);
      item.mHome = item.mConfig.getHomeInterfaceName() != null ?
        item.mConfig.getHomeInterfaceName() : item.mObject + "Home";
      repo.mItems.add(item);
    }
    return repo;
  }

  //-------------------------------------
  // the initializer

  void writeHomesGetters(Repo pRepo)
  {
    // The repository homes are built from the repository resolved by name at run time. The bean
    // homes are built from the repository homes' own getter, so both share one repository homes
    // instance.
    writeHomesGetter(pRepo.mRepositoryHomes, "the repository homes", "resolve(" + quote(pRepo.mConfig.getName()) + ")");
    writeHomesGetter(pRepo.mBeanHomes, "the bean homes", "get" + pRepo.mRepositoryHomes + "()");
    if (pRepo.mVersionedHomes != null)
      writeHomesGetter(pRepo.mVersionedHomes, "the versioned repository homes",
                       "resolve(" + quote(pRepo.mConfig.getVersionedRepositoryName()) + ")");
  }

  void writeHomesGetter(String pClass, String pWhat, String pArgument)
  {
    // Example: LibraryRepositoryHomes gives the field sLibraryRepositoryHomes and a synchronized
    // getLibraryRepositoryHomes() that creates it on the first call. The synchronization keeps two
    // threads from creating two instances.
    String field = "s" + pClass;
    println("  static " + pClass + " " + field + ";");
    println("");
    println("  /** Returns " + pWhat + " of the repository, made on first use. */");
    println("  public static synchronized " + pClass + " get" + pClass + "() {");
    println("    if (" + field + " == null)");
    println("      " + field + " = new " + pClass + "(" + pArgument + ");");
    println("    return " + field + ";");
    println("  }");
    println("");
  }

  void writeHelpers()
  {
    // unwrap rebuilds collections, using a LinkedHashSet for sets and an ArrayList otherwise, so a
    // list keeps its order and duplicates but not its concrete class. Map keys are kept while
    // values are unwrapped recursively.
    println("  /** Returns the repository item of a wrapper, and collections and maps of them with");
    println("   * their items; other values as they are. */");
    println("  static Object unwrap(Object pValue) {");
    println("    if (pValue instanceof " + RUNTIME + "RepositoryItemWrapper)");
    println("      return ((" + RUNTIME + "RepositoryItemWrapper) pValue)._getRepositoryItem();");
    println("    if (pValue instanceof java.util.Collection) {");
    println("      java.util.Collection c = (pValue instanceof java.util.Set) ?");
    println("        new java.util.LinkedHashSet() : new java.util.ArrayList();");
    println("      for (Object o : (java.util.Collection) pValue)");
    println("        c.add(unwrap(o));");
    println("      return c;");
    println("    }");
    println("    if (pValue instanceof java.util.Map) {");
    println("      java.util.Map m = new java.util.LinkedHashMap();");
    println("      for (Object o : ((java.util.Map) pValue).entrySet())");
    println("        m.put(((java.util.Map.Entry) o).getKey(), unwrap(((java.util.Map.Entry) o).getValue()));");
    println("      return m;");
    println("    }");
    println("    return pValue;");
    println("  }");
    println("");
    println("  /** Resolves a repository by its Nucleus name in the running Nucleus. */");
    println("  static atg.repository.Repository resolve(String pName) {");
    println("    Object o = atg.nucleus.Nucleus.getGlobalNucleus().resolveName(pName);");
    println("    if (!(o instanceof atg.repository.Repository))");
    println("      throw new javax.ejb.EJBException(\"No repository named \" + pName);");
    println("    return (atg.repository.Repository) o;");
    println("  }");
    println("");
    println("  /** Looks up an implicit input by its JNDI name. */");
    println("  static Object lookup(String pName) {");
    println("    try {");
    println("      return new javax.naming.InitialContext().lookup(pName);");
    println("    }");
    println("    catch (javax.naming.NamingException e) {");
    println("      throw new javax.ejb.EJBException(e);");
    println("    }");
    println("  }");
    println("");
    println("  /**");
    println("   * What the object classes share: each wraps one repository item.");
    println("   */");
    // An ItemObject holds the item and its home. The home supplies the factory that wraps
    // item-valued properties, the mutable repository used for writes, and the link to the bean
    // home.
    println("  public static abstract class ItemObject implements " + RUNTIME + "RJRepositoryObject, " +
            RUNTIME + "RepositoryItemWrapper, javax.ejb.EJBLocalObject");
    println("  {");
    println("    final ItemHome mHome;");
    println("    atg.repository.RepositoryItem mItem;");
    println("    boolean mRemoved;");
    println("");
    println("    /** Wraps an item of the home's item descriptor. */");
    println("    protected ItemObject(ItemHome pHome, atg.repository.RepositoryItem pItem) {");
    println("      mHome = pHome;");
    println("      mItem = pItem;");
    println("    }");
    println("");
    println("    public atg.repository.RepositoryItem _getRepositoryItem() {");
    println("      return mItem;");
    println("    }");
    println("");
    println("    /** Returns the value of a property; items come wrapped by the home factory. */");
    println("    public Object getPropertyValue(String pName) {");
    println("      Object v = mItem.getPropertyValue(pName);");
    // Only single items are wrapped here. Collections of items come back raw and are wrapped by
    // the typed getters through the runtime wrappers.
    println("      return (v instanceof atg.repository.RepositoryItem) ?");
    println("        mHome.mFactory.wrap((atg.repository.RepositoryItem) v, false) : v;");
    println("    }");
    println("");
    println("    /** Sets the value of a property; wrappers are stored as their items. */");
    println("    public void setPropertyValue(String pName, Object pValue) throws javax.ejb.EJBException {");
    // The switch to a mutable item runs before every set, so the first set on a read-only item
    // replaces mItem with the item fetched for update.
    println("      prepareInstanceForWrite();");
    println("      ((atg.repository.MutableRepositoryItem) mItem).setPropertyValue(pName, unwrap(pValue));");
    println("    }");
    println("");
    println("    /** Makes the wrapped item one that can be changed. */");
    println("    public void prepareInstanceForWrite() throws javax.ejb.EJBException {");
    println("      if (mItem instanceof atg.repository.MutableRepositoryItem)");
    println("        return;");
    println("      try {");
    // The item is fetched again by id and descriptor name, so mItem becomes the repository's
    // updatable copy.
    println("        mItem = mHome.getMutableRepository().getItemForUpdate(mItem.getRepositoryId(), _getItemDescriptorName());");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    println("    }");
    println("");
    println("    /** Adds the item to the repository if it is new, else updates it there. */");
    // A transient item from createItem is added, and mItem is replaced by the item the repository
    // returns, so a later writeInstance updates it instead of adding it again.
    println("    public void writeInstance() throws javax.ejb.EJBException {");
    println("      prepareInstanceForWrite();");
    println("      try {");
    println("        if (mItem.isTransient())");
    println("          mItem = mHome.getMutableRepository().addItem((atg.repository.MutableRepositoryItem) mItem);");
    println("        else");
    println("          mHome.getMutableRepository().updateItem((atg.repository.MutableRepositoryItem) mItem);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    println("    }");
    println("");
    println("    /** Removes the item from the repository. */");
    println("    public void remove() throws javax.ejb.RemoveException {");
    // mRemoved is set only after the home has removed the item; a RemoveException leaves it false.
    println("      mHome.remove(getPrimaryKey());");
    println("      mRemoved = true;");
    println("    }");
    println("");
    println("    public boolean isRemoved() {");
    println("      return mRemoved;");
    println("    }");
    println("");
    println("    /** Returns the repository id of the item. */");
    println("    public Object getPrimaryKey() {");
    println("      return mItem.getRepositoryId();");
    println("    }");
    println("");
    println("    public javax.ejb.EJBLocalHome getEJBLocalHome() {");
    println("      return mHome;");
    println("    }");
    println("");
    println("    /** Returns the bean home made over this object's home, or null if none was made. */");
    println("    public javax.ejb.EJBLocalHome _getBeanHome() {");
    println("      return mHome.mBeanHome;");
    println("    }");
    println("");
    println("    /** True if pObject is an object of the same class and id. */");
    println("    public boolean isIdentical(javax.ejb.EJBLocalObject pObject) {");
    // Identity requires the exact same class, so a VersionedImpl and a plain Impl with the same id
    // are not identical.
    println("      return pObject != null && pObject.getClass() == getClass() && getPrimaryKey().equals(pObject.getPrimaryKey());");
    println("    }");
    println("");
    println("    public String _getItemDescriptorName() {");
    println("      return mHome.mItemDescriptorName;");
    println("    }");
    println("  }");
    println("");
    println("  /**");
    println("   * What the home classes share: each finds, creates and removes the items of one item descriptor.");
    println("   */");
    println("  public static abstract class ItemHome implements javax.ejb.EJBLocalHome");
    println("  {");
    println("    final " + RUNTIME + "RepositoryItemObjectFactory mFactory;");
    println("    final atg.repository.Repository mRepository;");
    println("    final String mItemDescriptorName;");
    // Stays null until an ItemBeanHome constructor registers itself on this home.
    println("    ItemBeanHome mBeanHome;");
    println("");
    println("    /** Creates the home of an item descriptor, whose items the factory wraps. */");
    println("    protected ItemHome(" + RUNTIME + "RepositoryItemObjectFactory pFactory,");
    println("                       atg.repository.Repository pRepository, String pItemDescriptorName) {");
    println("      mFactory = pFactory;");
    println("      mRepository = pRepository;");
    println("      mItemDescriptorName = pItemDescriptorName;");
    println("    }");
    println("");
    println("    atg.repository.MutableRepository getMutableRepository() {");
    println("      return (atg.repository.MutableRepository) mRepository;");
    println("    }");
    println("");
    println("    /** Returns a new (transient) item, wrapped; writeInstance adds it. */");
    println("    Object createItem() throws javax.ejb.CreateException {");
    println("      try {");
    println("        return mFactory.wrap(getMutableRepository().createItem(mItemDescriptorName), false);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.CreateException(e.getMessage());");
    println("      }");
    println("    }");
    println("");
    println("    /** Returns the item with the id, wrapped, or null. */");
    println("    Object getItem(String pId) {");
    println("      try {");
    println("        return mFactory.wrap(mRepository.getItem(pId, mItemDescriptorName), false);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    println("    }");
    println("");
    println("    /** Returns the item with the id, wrapped, or throws ObjectNotFoundException. */");
    println("    Object findItem(Object pPrimaryKey) throws javax.ejb.FinderException {");
    println("      Object o = getItem(String.valueOf(pPrimaryKey));");
    println("      if (o == null)");
    println("        throw new javax.ejb.ObjectNotFoundException(mItemDescriptorName + \" \" + pPrimaryKey);");
    println("      return o;");
    println("    }");
    println("");
    println("    /** Removes the item with the id from the repository. */");
    println("    public void remove(Object pPrimaryKey) throws javax.ejb.RemoveException {");
    println("      try {");
    println("        getMutableRepository().removeItem(String.valueOf(pPrimaryKey), mItemDescriptorName);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.RemoveException(e.getMessage());");
    println("      }");
    println("    }");
    println("");
    println("    /** Runs an RQL statement on the view of the item descriptor: the matching items, or null. */");
    // The RQL text is parsed on every call, and the query runs on the view of this home's item
    // descriptor.
    println("    atg.repository.RepositoryItem[] execute(String pRql, Object[] pArgs) throws javax.ejb.FinderException {");
    println("      try {");
    println("        return atg.repository.rql.RqlStatement.parseRqlStatement(pRql)");
    println("          .executeQuery(mRepository.getView(mItemDescriptorName), pArgs);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.FinderException(pRql + \": \" + e.getMessage());");
    println("      }");
    println("    }");
    println("");
    println("    /** Runs an RQL statement on the view of the item descriptor: the number of matching items. */");
    println("    int count(String pRql, Object[] pArgs) throws javax.ejb.FinderException {");
    println("      try {");
    println("        return atg.repository.rql.RqlStatement.parseRqlStatement(pRql)");
    println("          .executeCountQuery(mRepository.getView(mItemDescriptorName), pArgs);");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.FinderException(pRql + \": \" + e.getMessage());");
    println("      }");
    println("    }");
    println("");
    println("    /** The one item a query found, wrapped. */");
    println("    Object one(String pQuery, atg.repository.RepositoryItem[] pItems) throws javax.ejb.FinderException {");
    // A null array from executeQuery means nothing matched; more than one match is an error.
    println("      if (pItems == null)");
    println("        throw new javax.ejb.ObjectNotFoundException(pQuery + \" found no item\");");
    println("      if (pItems.length > 1)");
    println("        throw new javax.ejb.FinderException(pQuery + \" found \" + pItems.length + \" items\");");
    println("      return mFactory.wrap(pItems[0], false);");
    println("    }");
    println("");
    println("    /** The items a query found, wrapped. */");
    println("    java.util.List many(atg.repository.RepositoryItem[] pItems) {");
    println("      java.util.List l = new java.util.ArrayList();");
    // A null array gives an empty list rather than null.
    println("      for (int i = 0; pItems != null && i < pItems.length; i++)");
    println("        l.add(mFactory.wrap(pItems[i], false));");
    println("      return l;");
    println("    }");
    println("  }");
    println("");
    println("  /**");
    println("   * What the bean classes share: each keeps the values of one item's properties, which");
    println("   * writeInstance writes to the repository.");
    println("   */");
    // A bean keeps values keyed by repository property name, not by Java name. mId stays null
    // until the first writeInstance adds the item.
    println("  public static abstract class ItemBean implements " + RUNTIME + "RJBeanObject");
    println("  {");
    println("    final ItemBeanHome mHome;");
    println("    String mId;");
    println("    final java.util.Map mValues = new java.util.HashMap();");
    println("");
    println("    /** Creates a bean of the item with the id (null for a new item). */");
    println("    protected ItemBean(ItemBeanHome pHome, String pId) {");
    println("      mHome = pHome;");
    println("      mId = pId;");
    println("    }");
    println("");
    println("    /** The values are kept in the bean until writeInstance: nothing to prepare. */");
    println("    public void prepareInstanceForWrite() {");
    println("    }");
    println("");
    println("    /** Writes the values of the writable properties to the item, adding it if it is new. */");
    println("    public void writeInstance() throws javax.ejb.EJBException {");
    println("      try {");
    // Each write loads the item through the repository home, or creates a new one, and sets only
    // the writable properties the bean holds a value for. A property missing from mValues keeps
    // its repository value.
    println("        ItemObject o = (ItemObject) ((mId == null) ? mHome.mRepositoryHome.createItem() :");
    println("                                     mHome.mRepositoryHome.findItem(mId));");
    println("        for (int i = 0; i < mHome.mWritable.length; i++)");
    println("          if (mValues.containsKey(mHome.mWritable[i]))");
    println("            o.setPropertyValue(mHome.mWritable[i], mValues.get(mHome.mWritable[i]));");
    println("        o.writeInstance();");
    // Keeping the new id makes the next writeInstance update the same item instead of adding
    // another.
    println("        mId = o.mItem.getRepositoryId();");
    println("      }");
    // Create and find failures become EJBException, so writeInstance declares no checked
    // exception.
    println("      catch (javax.ejb.CreateException | javax.ejb.FinderException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    println("    }");
    println("");
    println("    /** Removes the item from the repository, if it was written. */");
    println("    public void remove() throws javax.ejb.RemoveException {");
    println("      if (mId != null)");
    println("        mHome.mRepositoryHome.remove(mId);");
    println("    }");
    println("");
    println("    public javax.ejb.EJBLocalHome getEJBLocalHome() {");
    println("      return mHome;");
    println("    }");
    println("");
    println("    public javax.ejb.EJBLocalHome _getRepositoryHome() {");
    println("      return mHome.mRepositoryHome;");
    println("    }");
    println("");
    println("    /** True if pObject is an object of the same item descriptor and id. */");
    println("    public boolean isIdentical(javax.ejb.EJBLocalObject pObject) {");
    // Unlike ItemObject, identity goes by item descriptor name and id, so a bean can match an
    // object class of the same item. An unwritten bean matches nothing.
    println("      return mId != null && (pObject instanceof " + RUNTIME + "RJObject) && mId.equals(pObject.getPrimaryKey()) &&");
    println("        _getItemDescriptorName().equals(((" + RUNTIME + "RJObject) pObject)._getItemDescriptorName());");
    println("    }");
    println("");
    println("    public String _getItemDescriptorName() {");
    println("      return mHome.mRepositoryHome.mItemDescriptorName;");
    println("    }");
    println("  }");
    println("");
    println("  /**");
    println("   * What the bean homes share: each gives beans copied from the objects of a repository home.");
    println("   */");
    println("  public static abstract class ItemBeanHome implements javax.ejb.EJBLocalHome");
    println("  {");
    println("    final ItemHome mRepositoryHome;");
    println("    final String[] mCopied;");
    println("    final String[] mWritable;");
    println("    final boolean mUseDefaultValues;");
    println("");
    println("    /**");
    println("     * Creates the bean home over a repository home; pCopied are the properties copied to a bean,");
    println("     * pWritable those written back; new beans take the properties' default values if");
    println("     * pUseDefaultValues.");
    println("     */");
    println("    protected ItemBeanHome(ItemHome pRepositoryHome, String[] pCopied, String[] pWritable,");
    println("                           boolean pUseDefaultValues) {");
    println("      mRepositoryHome = pRepositoryHome;");
    println("      mCopied = pCopied;");
    println("      mWritable = pWritable;");
    println("      mUseDefaultValues = pUseDefaultValues;");
    // Registering itself on the repository home lets every object of that home reach this bean
    // home through _getBeanHome.
    println("      pRepositoryHome.mBeanHome = this;");
    println("    }");
    println("");
    println("    /** Returns a new bean of the item with the id (null for a new item). */");
    println("    abstract ItemBean newBean(String pId);");
    println("");
    println("    /** Returns a bean for a new item. */");
    println("    Object createBean() {");
    println("      ItemBean b = newBean(null);");
    // Without default values a new bean starts empty, so its getters return null, or zero or false
    // for primitives.
    println("      if (!mUseDefaultValues)");
    println("        return b;");
    println("      try {");
    println("        atg.repository.RepositoryItemDescriptor d =");
    println("          mRepositoryHome.mRepository.getItemDescriptor(mRepositoryHome.mItemDescriptorName);");
    // Defaults are taken only for copied properties whose descriptor is a
    // RepositoryPropertyDescriptor with a non-null default.
    println("        for (int i = 0; i < mCopied.length; i++) {");
    println("          Object pd = d.getPropertyDescriptor(mCopied[i]);");
    println("          if (pd instanceof atg.repository.RepositoryPropertyDescriptor &&");
    println("              ((atg.repository.RepositoryPropertyDescriptor) pd).getDefaultValue() != null)");
    println("            b.mValues.put(mCopied[i], ((atg.repository.RepositoryPropertyDescriptor) pd).getDefaultValue());");
    println("        }");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    println("      return b;");
    println("    }");
    println("");
    println("    /** Returns a bean with the values of an object of the repository home, or null for null;");
    println("     * collections and maps are copied. */");
    // Values are read through the object's getPropertyValue, so single items arrive wrapped.
    // Collections and maps are rebuilt with their elements unwrapped, so the bean holds its own
    // copies.
    println("    Object copy(Object pObject) {");
    println("      if (pObject == null)");
    println("        return null;");
    println("      ItemObject o = (ItemObject) pObject;");
    println("      ItemBean b = newBean(o.mItem.getRepositoryId());");
    println("      for (int i = 0; i < mCopied.length; i++) {");
    println("        Object v = o.getPropertyValue(mCopied[i]);");
    println("        b.mValues.put(mCopied[i], (v instanceof java.util.Collection || v instanceof java.util.Map) ? unwrap(v) : v);");
    println("      }");
    println("      return b;");
    println("    }");
    println("");
    println("    /** Returns beans of the objects. */");
    println("    java.util.List copyAll(java.util.Collection pObjects) {");
    println("      java.util.List l = new java.util.ArrayList();");
    println("      for (Object o : pObjects)");
    println("        l.add(copy(o));");
    println("      return l;");
    println("    }");
    println("");
    println("    /** Removes the item with the id from the repository. */");
    println("    public void remove(Object pPrimaryKey) throws javax.ejb.RemoveException {");
    println("      mRepositoryHome.remove(pPrimaryKey);");
    println("    }");
    println("  }");
    println("");
  }


  //-------------------------------------
  // the home factory of a repository and its homes

  void writeFactory(Repo pRepo)
  {
    println("  /**");
    println("   * Gives the homes of the item descriptors of repository " + pRepo.mConfig.getName() + ".");
    println("   */");
    String[] ifaces = pRepo.mConfig.getHomeFactoryImplementsInterfaces();
    // list puts ", " before every name, and substring(2) drops the first separator. Example:
    // interfaces A and B give " extends A, B"; none give no extends clause.
    println("  public interface " + pRepo.mFactory + (each(ifaces).isEmpty() ? "" : " extends " + list(", ", ifaces).substring(2)));
    println("  {");
    for (Item i : pRepo.mItems) {
      println("    /** Returns the home of item descriptor " + i.mConfig.getItemDescriptorName() + ". */");
      // Example: home BookHome gives getBookHome(). The repository, versioned and bean homes
      // classes all implement these getters.
      println("    public " + i.mHome + " get" + i.mHome + "();");
    }
    println("  }");
    println("");
  }

  /**
   * Writes the repository homes (or the versioned repository homes): the home factory whose
   * homes wrap the items of the repository.
   */
  void writeRepositoryHomes(Repo pRepo, boolean pVersioned)
  {
    // The same code writes both homes classes. The suffix chooses BookHomeVersionedImpl over
    // BookHomeImpl for the homes, and BookVersionedImpl over BookImpl for wrapped objects.
    String name = pVersioned ? pRepo.mVersionedHomes : pRepo.mRepositoryHomes;
    String suffix = pVersioned ? "Versioned" : "";
    println("  /**");
    println("   * The homes of the " + (pVersioned ? "versioned " : "") + "repository, wrapping its items.");
    println("   */");
    println("  public static class " + name + " implements " + pRepo.mFactory + ", " + RUNTIME + "RepositoryItemObjectFactory");
    println("  {");
    println("    final atg.repository.Repository mRepository;");
    // Fields are typed by the plain home Impl, so the versioned Impl, a subclass of it, also fits.
    for (Item i : pRepo.mItems)
      println("    final " + i.mHome + "Impl m" + i.mHome + ";");
    println("");
    println("    /** Creates the homes of the repository. */");
    println("    public " + name + "(atg.repository.Repository pRepository) {");
    println("      mRepository = pRepository;");
    // Each home receives this homes object as its RepositoryItemObjectFactory, so items read
    // through any of its homes are wrapped by this class.
    for (Item i : pRepo.mItems)
      println("      m" + i.mHome + " = new " + i.mHome + suffix + "Impl(this, pRepository);");
    println("    }");
    println("");
    println("    /** Returns the repository. */");
    println("    public atg.repository.Repository getRepository() {");
    println("      return mRepository;");
    println("    }");
    for (Item i : pRepo.mItems) {
      println("");
      println("    public " + i.mHome + " get" + i.mHome + "() {");
      println("      return m" + i.mHome + ";");
      println("    }");
    }
    println("");
    println("    /** Wraps an item of a generated item descriptor in its object class; other items");
    println("     * and null are returned as they are. */");
    println("    public Object wrap(atg.repository.RepositoryItem pItem, boolean pIsDerived) {");
    println("      if (pItem == null)");
    println("        return null;");
    println("      String name;");
    println("      try {");
    println("        name = pItem.getItemDescriptor().getItemDescriptorName();");
    println("      }");
    println("      catch (atg.repository.RepositoryException e) {");
    println("        throw new javax.ejb.EJBException(e);");
    println("      }");
    // wrap compares the item's descriptor name with each generated one in turn. An item of an
    // excluded or unknown descriptor is returned as the bare RepositoryItem.
    for (Item i : pRepo.mItems) {
      println("      if (" + quote(i.mConfig.getItemDescriptorName()) + ".equals(name))");
      println("        return new " + i.mObject + suffix + "Impl(m" + i.mHome + ", pItem);");
    }
    println("      return pItem;");
    println("    }");
    println("  }");
    println("");
  }

  /** Writes the bean homes: the home factory whose homes give beans. */
  void writeBeanHomes(Repo pRepo)
  {
    String name = pRepo.mBeanHomes;
    println("  /**");
    println("   * The bean homes of the repository, over its repository homes.");
    println("   */");
    // The bean homes implement the same factory interface as the repository homes, so callers can
    // use either through it.
    println("  public static class " + name + " implements " + pRepo.mFactory);
    println("  {");
    for (Item i : pRepo.mItems)
      println("    final " + i.mHome + "BeanImpl m" + i.mHome + ";");
    println("");
    println("    /** Creates the bean homes over the repository homes. */");
    // Each bean home is built over the plain home field of the repository homes passed in; the
    // initializer passes the plain repository homes, never the versioned ones.
    println("    public " + name + "(" + pRepo.mRepositoryHomes + " pHomes) {");
    for (Item i : pRepo.mItems)
      println("      m" + i.mHome + " = new " + i.mHome + "BeanImpl(pHomes.m" + i.mHome + ");");
    println("    }");
    for (Item i : pRepo.mItems) {
      println("");
      println("    public " + i.mHome + " get" + i.mHome + "() {");
      println("      return m" + i.mHome + ";");
      println("    }");
    }
    println("  }");
    println("");
  }

  //-------------------------------------
  // the object interface and classes

  void writeObjectInterface(Item pItem)
    throws RepositoryToJavaException
  {
    println("  /**");
    println("   * An item of item descriptor " + pItem.mConfig.getItemDescriptorName() + ".");
    println("   */");
    // Here the list keeps its leading separator, because RJObject already starts the extends
    // clause. Example: Named gives "extends …RJObject, Named".
    println("  public interface " + pItem.mObject + " extends " + RUNTIME + "RJObject" +
            list(", ", pItem.mConfig.getObjectImplementsInterfaces()));
    println("  {");
    for (Property p : properties(pItem)) {
      // Non-public properties are left out of the interface, while the implementing classes still
      // get package-private accessors for them.
      if (!p.isPublic())
        continue;
      println("    /** Returns property " + p.mDescriptor.getName() + ". */");
      println("    public " + p.mType + " " + p.getter() + "();");
      // Read-only properties get only a getter.
      if (p.mDescriptor.isWritable()) {
        println("    /** Sets property " + p.mDescriptor.getName() + ". */");
        println("    public void " + p.setter() + "(" + p.mType + " pValue);");
      }
    }
    println("    /** Sets the writable properties of pTarget to the values of this object's. */");
    // copyTo's parameter type defaults to the object interface itself.
    println("    public void copyTo(" + type(pItem.mConfig.getCopyToParamType(), pItem.mObject) + " pTarget);");
    for (RJObjectMethod m : each(pItem.mConfig.getObjectMethods())) {
      writeComment(m, pItem);
      println("    public " + signature(m) + ";");
    }
    println("  }");
    println("");
  }

  /**
   * Writes the BeanInfo of the object interface: a PropertyDescriptorImpl for each public
   * writable property, with the display name, description, flags, resources and String
   * attributes of its repository property.
   */
  void writeBeanInfo(Item pItem)
    throws RepositoryToJavaException
  {
    println("  /**");
    println("   * The properties of " + pItem.mObject + ", described as those of item descriptor " +
            pItem.mConfig.getItemDescriptorName() + ".");
    println("   */");
    println("  public static class " + pItem.mObject + "BeanInfo extends java.beans.SimpleBeanInfo");
    println("  {");
    println("    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {");
    println("      try {");
    println("        return new java.beans.PropertyDescriptor[] {");
    boolean any = false;
    for (Property p : properties(pItem)) {
      // Only public writable properties are described.
      if (!p.isPublic() || !p.mDescriptor.isWritable())
        continue;
      any = true;
      RepositoryPropertyDescriptor d = p.mDescriptor;
      // A property's own resourceBundle attribute is used when it is a String, otherwise the
      // repository's configured bundle.
      Object bundle = d.getValue("resourceBundle");
      if (!(bundle instanceof String))
        bundle = pItem.mRepo.mConfig.getResourceBundle();
      // the bundle is looked up only if both resources are named
      if (d.getDisplayNameResource() == null || d.getShortDescriptionResource() == null)
        bundle = null;
      Class editor = d.getPropertyEditorClass();
      StringBuilder attributes = new StringBuilder();
      // Each String-valued attribute becomes a key and value pair in a flat array, and non-String
      // attributes are dropped. Example: attributes a=x and b=y give "a", "x", "b", "y".
      for (Enumeration<String> e = d.attributeNames(); e.hasMoreElements(); ) {
        String key = e.nextElement();
        if (d.getValue(key) instanceof String)
          attributes.append(attributes.length() == 0 ? "" : ", ").append(quote(key)).append(", ")
            .append(quote((String) d.getValue(key)));
      }
      // The descriptor is named by the Java name, so it matches the getter and setter the
      // interface declares.
      println("          new " + RUNTIME + "PropertyDescriptorImpl(" + quote(p.javaName()) + ", " + pItem.mObject + ".class, " +
              literal((String) bundle) + ",");
      println("            " + literal(d.getDisplayName()) + ", " + literal(d.getDisplayNameResource()) + ", " +
              literal(d.getShortDescription()) + ", " + literal(d.getShortDescriptionResource()) + ",");
      // An editor class is emitted as a class literal only when it is public and has a canonical
      // name; otherwise null is emitted.
      println("            " + d.isExpert() + ", " + d.isHidden() + ", " + d.isPreferred() + ", " +
              ((editor != null && Modifier.isPublic(editor.getModifiers()) && editor.getCanonicalName() != null) ?
               editor.getCanonicalName() + ".class" : "null") + ", false, false,");
      println("            new Object[] { " + attributes + " }),");
    }
    println("        };");
    println("      }");
    // with no descriptors the try body throws no checked exception
    println("      catch (" + (any ? "java.beans.IntrospectionException" : "RuntimeException") + " e) {");
    println("        return null;");
    println("      }");
    println("    }");
    println("  }");
    println("");
  }

  void writeObjectImpl(Item pItem)
    throws RepositoryToJavaException
  {
    String impl = pItem.mObject + "Impl";
    println("  /**");
    println("   * An item of item descriptor " + pItem.mConfig.getItemDescriptorName() + ", wrapping its repository item.");
    println("   */");
    println("  public static class " + impl + " extends ItemObject implements " + pItem.mObject);
    println("  {");
    println("    /** Wraps an item of the home's item descriptor. */");
    println("    public " + impl + "(ItemHome pHome, atg.repository.RepositoryItem pItem) {");
    println("      super(pHome, pItem);");
    println("    }");
    println("");
    println("    public Class _getObjectInterfaceClass() {");
    println("      return " + pItem.mObject + ".class;");
    println("    }");
    for (Property p : properties(pItem)) {
      String name = quote(p.mDescriptor.getName());
      println("");
      println("    " + p.modifier() + p.mType + " " + p.getter() + "() {");
      // Primitive getters and getters of wrapped collections read the raw value into v, which
      // writeReturn then unboxes or wraps.
      if (p.mPrimitive || p.mWrapper != null)
        println("      Object v = mItem.getPropertyValue(" + name + ");");
      // Other getters go through ItemObject.getPropertyValue, so single items come back wrapped by
      // the home's factory.
      writeReturn(p, "getPropertyValue(" + name + ")", "mHome.mFactory");
      println("    }");
      if (p.mDescriptor.isWritable()) {
        println("");
        println("    " + p.modifier() + "void " + p.setter() + "(" + p.mType + " pValue) {");
        // Setters go through setPropertyValue, which unwraps item wrappers and collections before
        // storing.
        println("      setPropertyValue(" + name + ", pValue);");
        println("    }");
      }
    }
    writeCopyTo(pItem);
    for (RJObjectMethod m : each(pItem.mConfig.getObjectMethods()))
      writeMethod(m, pItem.mConfig.getObjectMethodsClass(), pItem);
    println("  }");
    println("");
    // Without a versioned repository no VersionedImpl is written, and the homes then never refer
    // to one.
    if (pItem.mRepo.mVersionedHomes == null)
      return;
    println("  /**");
    println("   * An item of item descriptor " + pItem.mConfig.getItemDescriptorName() + " of the versioned repository.");
    println("   */");
    println("  public static class " + pItem.mObject + "VersionedImpl extends " + impl + " implements " +
            RUNTIME + "VersionedRepositoryItemWrapper");
    println("  {");
    println("    /** Wraps an item of the home's item descriptor. */");
    println("    public " + pItem.mObject + "VersionedImpl(ItemHome pHome, atg.repository.RepositoryItem pItem) {");
    println("      super(pHome, pItem);");
    println("    }");
    // Without a versioned-object-methods-class, the versioned object inherits the plain class's
    // object methods.
    if (pItem.mConfig.getVersionedObjectMethodsClass() != null)
      for (RJObjectMethod m : each(pItem.mConfig.getObjectMethods()))
        writeMethod(m, pItem.mConfig.getVersionedObjectMethodsClass(), pItem);
    println("  }");
    println("");
  }

  /**
   * Writes the return statement of a getter; pValue is the expression of the value, for
   * properties that are neither primitive nor collections of items (whose value is v).
   */
  void writeReturn(Property pProperty, String pValue, String pFactory)
  {
    // Example: an int property gives return (v == null) ? 0 : (java.lang.Integer) v; and unboxes;
    // boolean defaults to false and char to '\0'. A Set of Book items gives a SetWrapper over v
    // with the factory and Book.class.
    if (pProperty.mPrimitive)
      println("      return (v == null) ? " +
              ("boolean".equals(pProperty.mType) ? "false" : "char".equals(pProperty.mType) ? "'\\0'" : "0") +
              " : (" + pProperty.mClass.getName() + ") v;");
    else if (pProperty.mWrapper != null)
      println("      return (v == null) ? null : new " + RUNTIME + pProperty.mWrapper + "((" + pProperty.mType +
              ") v, " + pFactory + ", " + pProperty.mElement + ".class);");
    else
      println("      return (" + pProperty.mType + ") " + pValue + ";");
  }

  void writeCopyTo(Item pItem)
    throws RepositoryToJavaException
  {
    println("");
    println("    public void copyTo(" + type(pItem.mConfig.getCopyToParamType(), pItem.mObject) + " pTarget) {");
    // Only public writable properties are copied, with one setter call per property in descriptor
    // order.
    for (Property p : properties(pItem))
      if (p.isPublic() && p.mDescriptor.isWritable())
        println("      pTarget." + p.setter() + "(" + p.getter() + "());");
    println("    }");
  }

  void writeBean(Item pItem)
    throws RepositoryToJavaException
  {
    String bean = pItem.mObject + "Bean";
    println("  /**");
    println("   * A bean of an item of item descriptor " + pItem.mConfig.getItemDescriptorName() + ".");
    println("   */");
    println("  public static class " + bean + " extends ItemBean implements " + pItem.mObject);
    println("  {");
    println("    /** Creates a bean of the item with the id (null for a new item). */");
    println("    public " + bean + "(ItemBeanHome pHome, String pId) {");
    println("      super(pHome, pId);");
    println("    }");
    println("");
    println("    public Class _getObjectInterfaceClass() {");
    println("      return " + pItem.mObject + ".class;");
    println("    }");
    for (Property p : properties(pItem)) {
      String name = quote(p.mDescriptor.getName());
      println("");
      println("    " + p.modifier() + p.mType + " " + p.getter() + "() {");
      // Bean getters read from mValues by repository name instead of asking the repository.
      if (p.mPrimitive || p.mWrapper != null)
        println("      Object v = mValues.get(" + name + ");");
      writeReturn(p, "mValues.get(" + name + ")", "mHome.mRepositoryHome.mFactory");
      println("    }");
      if (p.mDescriptor.isWritable()) {
        println("");
        println("    " + p.modifier() + "void " + p.setter() + "(" + p.mType + " pValue) {");
        // Wrapped collections are stored unwrapped, the same form that copy stores, so
        // writeInstance hands repository items to the item.
        println("      mValues.put(" + name + ", " + (p.mWrapper != null ? "unwrap(pValue)" : "pValue") + ");");
        println("    }");
      }
    }
    writeCopyTo(pItem);
    for (RJObjectMethod m : each(pItem.mConfig.getObjectMethods()))
      writeMethod(m, pItem.mConfig.getObjectMethodsClass(), pItem);
    println("  }");
    println("");
  }

  //-------------------------------------
  // the home interface and classes

  void writeHomeInterface(Item pItem)
    throws RepositoryToJavaException
  {
    RJItemDescriptor c = pItem.mConfig;
    println("  /**");
    println("   * The home of the items of item descriptor " + c.getItemDescriptorName() + ".");
    println("   */");
    println("  public interface " + pItem.mHome + " extends javax.ejb.EJBLocalHome" +
            list(", ", c.getHomeImplementsInterfaces()));
    println("  {");
    // With create-is-non-public, create is left out of the interface but is still written
    // package-private in the home classes.
    if (!c.isCreateIsNonPublic()) {
      println("    /** Creates a new item; writeInstance adds it to the repository. */");
      println("    public " + type(c.getCreateReturnType(), pItem.mObject) + " create() throws javax.ejb.CreateException;");
    }
    println("    /** Returns the item with the id, or throws ObjectNotFoundException. */");
    println("    public " + type(c.getFindReturnType(), pItem.mObject) +
            " findByPrimaryKey(Object pPrimaryKey) throws javax.ejb.FinderException;");
    println("    /** Returns the item with the id, or null. */");
    println("    public " + type(c.getHomeGetReturnType(), pItem.mObject) + " get(String pId);");
    // Non-public queries are left out of the interface, and the home classes write them
    // package-private.
    for (RJQuery q : each(c.getQueries())) {
      if (!q.isNonPublic()) {
        writeComment(q, pItem);
        println("    public " + querySignature(q, pItem) + ";");
      }
    }
    for (RJHomeMethod m : each(c.getHomeMethods())) {
      writeComment(m, pItem);
      println("    public " + signature(m) + ";");
    }
    println("  }");
    println("");
  }

  void writeHomeImpl(Item pItem)
    throws RepositoryToJavaException
  {
    RJItemDescriptor c = pItem.mConfig;
    String impl = pItem.mHome + "Impl";
    String create = type(c.getCreateReturnType(), pItem.mObject);
    String find = type(c.getFindReturnType(), pItem.mObject);
    String get = type(c.getHomeGetReturnType(), pItem.mObject);
    println("  /**");
    println("   * The home of the items of item descriptor " + c.getItemDescriptorName() + ".");
    println("   */");
    println("  public static class " + impl + " extends ItemHome implements " + pItem.mHome);
    println("  {");
    println("    /** Creates the home of the repository, whose items the factory wraps. */");
    println("    public " + impl + "(" + RUNTIME + "RepositoryItemObjectFactory pFactory, atg.repository.Repository pRepository) {");
    // The descriptor name is emitted as a literal and used by every find, create, remove and query
    // of this home.
    println("      super(pFactory, pRepository, " + quote(c.getItemDescriptorName()) + ");");
    println("    }");
    println("");
    println("    " + (c.isCreateIsNonPublic() ? "" : "public ") + create + " create() throws javax.ejb.CreateException {");
    println("      return (" + create + ") createItem();");
    println("    }");
    println("");
    println("    public " + find + " findByPrimaryKey(Object pPrimaryKey) throws javax.ejb.FinderException {");
    println("      return (" + find + ") findItem(pPrimaryKey);");
    println("    }");
    println("");
    println("    public " + get + " get(String pId) {");
    println("      return (" + get + ") getItem(pId);");
    println("    }");
    // Every query is written, public or not; writeQuery sets the modifier.
    for (RJQuery q : each(c.getQueries()))
      writeQuery(q, pItem);
    for (RJHomeMethod m : each(c.getHomeMethods()))
      writeMethod(m, c.getHomeMethodsClass(), pItem);
    println("  }");
    println("");
    if (pItem.mRepo.mVersionedHomes == null)
      return;
    println("  /**");
    println("   * The home of the items of item descriptor " + c.getItemDescriptorName() + " of the versioned repository.");
    println("   */");
    // VersionedImpl adds no state; the versioned homes construct it over the versioned repository.
    println("  public static class " + pItem.mHome + "VersionedImpl extends " + impl);
    println("  {");
    println("    /** Creates the home of the versioned repository, whose items the factory wraps. */");
    println("    public " + pItem.mHome + "VersionedImpl(" + RUNTIME +
            "RepositoryItemObjectFactory pFactory, atg.repository.Repository pRepository) {");
    println("      super(pFactory, pRepository);");
    println("    }");
    // Without a versioned-home-methods-class, the versioned home inherits the plain home's home
    // methods.
    if (c.getVersionedHomeMethodsClass() != null)
      for (RJHomeMethod m : each(c.getHomeMethods()))
        writeMethod(m, c.getVersionedHomeMethodsClass(), pItem);
    println("  }");
    println("");
  }

  void writeBeanHome(Item pItem)
    throws RepositoryToJavaException
  {
    RJItemDescriptor c = pItem.mConfig;
    String impl = pItem.mHome + "BeanImpl";
    String create = type(c.getCreateReturnType(), pItem.mObject);
    String find = type(c.getFindReturnType(), pItem.mObject);
    String get = type(c.getHomeGetReturnType(), pItem.mObject);
    StringBuilder copied = new StringBuilder();
    StringBuilder writable = new StringBuilder();
    // Example: writable title and read-only isbn give writable {"title"} and copied {"title"}, or
    // copied {"title", "isbn"} with copy-read-only-to-bean.
    for (Property p : properties(pItem)) {
      if (p.mDescriptor.isWritable())
        writable.append(writable.length() == 0 ? "" : ", ").append(quote(p.mDescriptor.getName()));
      if (p.mDescriptor.isWritable() || c.isCopyReadOnlyMembersToBean())
        copied.append(copied.length() == 0 ? "" : ", ").append(quote(p.mDescriptor.getName()));
    }
    println("  /**");
    println("   * The home of the beans of item descriptor " + c.getItemDescriptorName() + ".");
    println("   */");
    println("  public static class " + impl + " extends ItemBeanHome implements " + pItem.mHome);
    println("  {");
    // The concrete home type is kept so the bean queries can call its package-private query
    // methods too.
    println("    final " + pItem.mHome + "Impl mHome;");
    println("");
    println("    /** Creates the bean home over the repository home. */");
    println("    public " + impl + "(" + pItem.mHome + "Impl pHome) {");
    println("      super(pHome, new String[] { " + copied + " }, new String[] { " + writable + " }, " +
            pItem.mRepo.mConfig.isUseDefaultValuesForBeanProperties() + ");");
    println("      mHome = pHome;");
    println("    }");
    println("");
    println("    ItemBean newBean(String pId) {");
    println("      return new " + pItem.mObject + "Bean(this, pId);");
    println("    }");
    println("");
    println("    " + (c.isCreateIsNonPublic() ? "" : "public ") + create + " create() {");
    println("      return (" + create + ") createBean();");
    println("    }");
    println("");
    println("    public " + find + " findByPrimaryKey(Object pPrimaryKey) throws javax.ejb.FinderException {");
    // The found object is copied into a bean; when get finds nothing, copy turns the null into a
    // null bean.
    println("      return (" + find + ") copy(mHome.findByPrimaryKey(pPrimaryKey));");
    println("    }");
    println("");
    println("    public " + get + " get(String pId) {");
    println("      return (" + get + ") copy(mHome.get(pId));");
    println("    }");
    // Each bean query calls the same-named query of the repository home with the same argument
    // names and copies its result into beans; a count is returned as it is.
    for (RJQuery q : each(c.getQueries())) {
      StringBuilder args = new StringBuilder();
      for (RJQueryArg a : each(q.getQueryArgs()))
        args.append(args.length() == 0 ? "" : ", ").append(a.getName());
      String call = "mHome." + q.getName() + "(" + args + ")";
      println("");
      println("    " + (q.isNonPublic() ? "" : "public ") + querySignature(q, pItem) + " {");
      if (q.isFindCount())
        println("      return " + call + ";");
      else if (q.isExpectOne())
        println("      return (" + pItem.mObject + ") copy(" + call + ");");
      else
        println("      return copyAll(" + call + ");");
      println("    }");
    }
    for (RJHomeMethod m : each(c.getHomeMethods()))
      writeMethod(m, c.getHomeMethodsClass(), pItem);
    println("  }");
    println("");
  }

  //-------------------------------------
  // queries

  String querySignature(RJQuery pQuery, Item pItem)
    throws RepositoryToJavaException
  {
    // Example: expect-one query byTitle with argument title of arg-class String gives "Book
    // byTitle(String title) throws javax.ejb.FinderException".
    String ret = pQuery.isFindCount() ? "int" : pQuery.isExpectOne() ? pItem.mObject : "java.util.Collection";
    StringBuilder sb = new StringBuilder(ret + " " + pQuery.getName() + "(");
    String sep = "";
    for (RJQueryArg a : each(pQuery.getQueryArgs())) {
      sb.append(sep).append(argType(a, pQuery)).append(' ').append(a.getName());
      sep = ", ";
    }
    return sb.append(") throws javax.ejb.FinderException").toString();
  }

  /** The type of a query argument: its arg-class, else the object interface of its item descriptor. */
  String argType(RJQueryArg pArg, RJQuery pQuery)
    throws RepositoryToJavaException
  {
    // An explicit arg-class wins. Otherwise the argument needs both a repository name and an item
    // descriptor name.
    if (pArg.getArgClass() != null)
      return pArg.getArgClass();
    RJRepository r = mConfigs.get(pArg.getRepositoryName());
    if (r != null && pArg.getItemDescriptorName() != null) {
      // For an external repository only item-descriptor elements with an object-interface-name
      // count. Example: package lib.model and interface Author give lib.model.Author.
      if (r.isExternal()) {
        for (RJItemDescriptor d : each(r.getItemDescriptors()))
          if (pArg.getItemDescriptorName().equals(d.getItemDescriptorName()) && d.getObjectInterfaceName() != null)
            return r.getPackageName() + "." + d.getObjectInterfaceName();
      }
      else {
        // For a generated repository the match is the Repo holding the very same configuration
        // object. An excluded item descriptor has no Item, so it falls through.
        for (Repo repo : mRepos.values())
          if (repo.mConfig == r)
            for (Item i : repo.mItems)
              if (pArg.getItemDescriptorName().equals(i.mConfig.getItemDescriptorName()))
                return i.mObject;
      }
    }
    // Anything unmatched ends here, including an unknown repository name.
    throw new RepositoryToJavaException("Query " + pQuery.getName() + " gives no type for its argument " +
                                        pArg.getName());
  }

  void writeQuery(RJQuery pQuery, Item pItem)
    throws RepositoryToJavaException
  {
    StringBuilder args = new StringBuilder();
    for (RJQueryArg a : each(pQuery.getQueryArgs()))
      args.append(args.length() == 0 ? "" : ", ").append("unwrap(").append(a.getName()).append(')');
    // Example: RQL "title = ?0" with argument title gives ("title = ?0", new Object[] {
    // unwrap(title) }); argument order sets the ?n index.
    String call = "(" + quote(pQuery.getRql()) + ", new Object[] { " + args + " })";
    println("");
    println("    " + (pQuery.isNonPublic() ? "" : "public ") + querySignature(pQuery, pItem) + " {");
    // The query's kind decides both the return type from querySignature and the ItemHome helper
    // called: count, one or many.
    if (pQuery.isFindCount())
      println("      return count" + call + ";");
    else if (pQuery.isExpectOne())
      println("      return (" + pItem.mObject + ") one(" + quote(pQuery.getName()) + ", execute" + call + ");");
    else
      println("      return many(execute" + call + ");");
    println("    }");
  }

  //-------------------------------------
  // object and home methods

  String signature(RJMethod pMethod)
  {
    StringBuilder sb = new StringBuilder();
    // A missing output or output type means void. Example: output String, inputs int n and String
    // s and exception java.io.IOException give "String m(int n, String s) throws
    // java.io.IOException".
    sb.append(pMethod.getOutput() == null || pMethod.getOutput().getType() == null ?
              "void" : pMethod.getOutput().getType());
    sb.append(' ').append(pMethod.getName()).append('(');
    String sep = "";
    for (RJInput in : each(pMethod.getInputs())) {
      sb.append(sep).append(in.getType()).append(' ').append(in.getName());
      sep = ", ";
    }
    sb.append(')');
    sep = " throws ";
    for (RJException e : each(pMethod.getExceptions())) {
      sb.append(sep).append(e.getType());
      sep = ", ";
    }
    return sb.toString();
  }

  /**
   * Writes a method that calls the same-named static method of pClass with this object, the
   * inputs and the implicit inputs.
   */
  void writeMethod(RJMethod pMethod, String pClass, Item pItem)
    throws RepositoryToJavaException
  {
    // Checked before anything is printed for the method, so no half-written method is left in the
    // output.
    if (pClass == null)
      throw new RepositoryToJavaException("Item descriptor " + pItem.mConfig.getItemDescriptorName() +
                                          " names no class for its method " + pMethod.getName());
    StringBuilder call = new StringBuilder(pClass + "." + pMethod.getName() + "(this");
    for (RJInput in : each(pMethod.getInputs()))
      call.append(", ").append(in.getName());
    for (RJImplicitInput in : each(pMethod.getImplicitInputs())) {
      // The JNDI name defaults to the input's own name.
      String jndi = quote(in.getJndiName() != null ? in.getJndiName() : in.getName());
      String getter = pMethod.getName() + BeanUtils.capitalize(in.getName());
      // Example: method price with implicit input taxTable gives the getter priceTaxTable() and
      // the field sPriceTaxTable.
      String field = "s" + BeanUtils.capitalize(getter);
      // With resolve-every-call, a lookup is put straight into the argument list. Otherwise a
      // cached static getter is written before the method, and it looks up again only while its
      // field is null.
      if (in.isResolveEveryCall())
        call.append(", (").append(in.getType()).append(") lookup(").append(jndi).append(')');
      else {
        println("");
        println("    static " + in.getType() + " " + field + ";");
        println("");
        println("    /** Looks up the implicit input " + in.getName() + " of " + pMethod.getName() + " once. */");
        println("    static synchronized " + in.getType() + " " + getter + "() {");
        println("      if (" + field + " == null)");
        println("        " + field + " = (" + in.getType() + ") lookup(" + jndi + ");");
        println("      return " + field + ";");
        println("    }");
        call.append(", ").append(getter).append("()");
      }
    }
    call.append(')');
    // An explicit void output also counts as void, so no return is written.
    boolean isVoid = pMethod.getOutput() == null || pMethod.getOutput().getType() == null ||
      "void".equals(pMethod.getOutput().getType());
    println("");
    println("    public " + signature(pMethod) + " {");
    println("      " + (isVoid ? "" : "return ") + call + ";");
    println("    }");
  }

  /**
   * Writes the javadoc of a method or query from the descriptions of it, its inputs, output and
   * exceptions; nothing if none has one.
   */
  void writeComment(RJNamed pMember, Item pItem)
  {
    List<String> lines = new ArrayList<String>();
    String text = describe(pMember, pItem);
    if (text != null)
      lines.add(text);
    // Queries describe their arguments, while the other members describe their inputs, output and
    // exceptions.
    if (pMember instanceof RJQuery) {
      for (RJQueryArg a : each(((RJQuery) pMember).getQueryArgs()))
        if (describe(a, pItem) != null)
          lines.add("@param " + a.getName() + " " + describe(a, pItem));
    }
    else {
      RJMethod m = (RJMethod) pMember;
      for (RJInput in : each(m.getInputs()))
        if (describe(in, pItem) != null)
          lines.add("@param " + in.getName() + " " + describe(in, pItem));
      if (m.getOutput() != null && describe(m.getOutput(), pItem) != null)
        lines.add("@return " + describe(m.getOutput(), pItem));
      for (RJException e : each(m.getExceptions()))
        if (describe(e, pItem) != null)
          lines.add("@throws " + e.getType() + " " + describe(e, pItem));
    }
    // Nothing is written when neither the member nor any of its parts has a description.
    if (lines.isEmpty())
      return;
    println("    /**");
    for (String l : lines)
      println("     * " + l.replace("*/", "*&#47;").replace('\n', ' '));
    println("     */");
  }

  /**
   * The description of a model object: the text of its description-resource in its resource
   * bundle (or the repository's), else its description; null if it has none.
   */
  String describe(RJDescribed pDescribed, Item pItem)
  {
    // The member's own bundle is used before the repository's. A missing bundle or key falls back
    // to the plain description.
    String bundle = pDescribed.getResourceBundle() != null ?
      pDescribed.getResourceBundle() : pItem.mRepo.mConfig.getResourceBundle();
    if (pDescribed.getDescriptionResource() != null && bundle != null) {
      try {
        // Both a missing bundle and a missing key throw MissingResourceException, which is caught
        // below.
        return ResourceBundle.getBundle(bundle).getString(pDescribed.getDescriptionResource());
      }
      catch (MissingResourceException e) {
        // the description, if any, stands instead
      }
    }
    return pDescribed.getDescription();
  }

  //-------------------------------------
  // properties

  /** One property to generate: its descriptor, configuration and Java type. */
  class Property
  {
    RepositoryPropertyDescriptor mDescriptor;
    RJProperty mConfig;
    /** the Java type of the value, and its name in the source */
    Class mClass;
    String mType;
    boolean mPrimitive;
    /** the runtime wrapper class of a collection of generated items, or null */
    String mWrapper;
    String mElement;

    /**
     * A property without a property element is public.
     */
    boolean isPublic() {
      return mConfig == null || !mConfig.isNonPublic();
    }

    String modifier() {
      return isPublic() ? "public " : "";
    }

    /**
     * The Java name sets the getter, setter and BeanInfo names, while the repository name stays
     * the key for values.
     */
    String javaName() {
      return (mConfig != null && mConfig.getJavaName() != null) ? mConfig.getJavaName() : mDescriptor.getName();
    }

    String getter() {
      // Only a primitive boolean gets an is-getter; a Boolean object property keeps get.
      return ("boolean".equals(mType) ? "is" : "get") + BeanUtils.capitalize(javaName());
    }

    String setter() {
      return "set" + BeanUtils.capitalize(javaName());
    }
  }

  /**
   * Returns the properties of the item descriptor to generate, with their Java types.
   */
  List<Property> properties(Item pItem)
    throws RepositoryToJavaException
  {
    RJItemDescriptor c = pItem.mConfig;
    Map<String, RJProperty> configs = new LinkedHashMap<String, RJProperty>();
    // A configured property missing from the descriptor fails the run. Configurations are keyed by
    // repository name.
    for (RJProperty p : each(c.getProperties())) {
      if (!pItem.mDescriptor.hasProperty(p.getRepositoryName()))
        throw new RepositoryToJavaException("Item descriptor " + c.getItemDescriptorName() +
                                            " has no property " + p.getRepositoryName());
      configs.put(p.getRepositoryName(), p);
    }
    List<String> excluded = each(c.getExcludeProperties());
    List<Property> ret = new ArrayList<Property>();
    for (DynamicPropertyDescriptor d : pItem.mDescriptor.getPropertyDescriptors()) {
      // Excluded names and descriptors that are not RepositoryPropertyDescriptors are skipped.
      if (excluded.contains(d.getName()) || !(d instanceof RepositoryPropertyDescriptor))
        continue;
      Property p = new Property();
      p.mDescriptor = (RepositoryPropertyDescriptor) d;
      p.mConfig = configs.get(d.getName());
      // a derived property with use-underlying-type takes the type of its first underlying property
      RepositoryPropertyDescriptor typed = p.mDescriptor;
      // The underlying descriptor also supplies the item descriptors checked below.
      if (p.mConfig != null && p.mConfig.isUseUnderlyingType() && d instanceof DerivedPropertyDescriptor &&
          !((DerivedPropertyDescriptor) d).getUnderlyingPropertyDescriptors().isEmpty())
        typed = (RepositoryPropertyDescriptor) ((DerivedPropertyDescriptor) d).getUnderlyingPropertyDescriptors().get(0);
      Class type = typed.getPropertyType();
      if (type == null)
        throw new RepositoryToJavaException("Property " + d.getName() + " of item descriptor " +
                                            c.getItemDescriptorName() + " has an unknown type");
      p.mClass = type;
      // Both checks use the typed descriptor. item is the target of a single-item property and
      // element the component of a collection of items, and each is non-null only for a generated
      // descriptor of this same repository.
      Item item = generated(pItem.mRepo, typed.getPropertyItemDescriptor());
      Item element = generated(pItem.mRepo, typed.getComponentItemDescriptor());
      // Example: a property holding a generated book is typed Book. One holding an item of an
      // excluded or foreign descriptor stays atg.repository.RepositoryItem.
      if (RepositoryItem.class.isAssignableFrom(type))
        p.mType = item != null ? item.mObject : "atg.repository.RepositoryItem";
      else if (sPrimitives.containsKey(type) && !(p.mConfig != null && p.mConfig.isUseObjectPrimitive())) {
        // Example: java.lang.Integer becomes int unless use-object-primitive is set, and the
        // getter then returns 0 for null.
        p.mType = sPrimitives.get(type);
        p.mPrimitive = true;
      }
      else {
        p.mType = type.getCanonicalName();
        if (element != null) {
          p.mElement = element.mObject;
          // Example: a Set of generated authors gets SetWrapper, element Author and type
          // java.util.Set. An array of items matches no branch, so it stays unwrapped.
          p.mWrapper = Set.class.isAssignableFrom(type) ? "SetWrapper" :
            Map.class.isAssignableFrom(type) ? "MapWrapper" :
            Collection.class.isAssignableFrom(type) ? "CollectionWrapper" : null;
          // a list of items is handed out as a collection
          if ("CollectionWrapper".equals(p.mWrapper))
            p.mType = "java.util.Collection";
        }
      }
      ret.add(p);
    }
    return ret;
  }

  /**
   * The generated item descriptor of the live descriptor if it is one of the repository's
   * (whose home factory wraps its items), else null.
   */
  Item generated(Repo pRepo, RepositoryItemDescriptor pDescriptor)
  {
    // Repositories are compared by identity, as in mRepos. An excluded descriptor has no Item and
    // gives null.
    if (pDescriptor == null || pDescriptor.getRepository() != pRepo.mRepository)
      return null;
    for (Item i : pRepo.mItems)
        if (i.mConfig.getItemDescriptorName().equals(pDescriptor.getItemDescriptorName()))
        return i;
    return null;
  }

  //-------------------------------------
  // utilities

  void println(String pLine)
  {
    mOut.println(pLine);
  }

  /**
   * The configured name if one is given, else the default.
   */
  static String type(String pConfigured, String pDefault)
  {
    return pConfigured != null ? pConfigured : pDefault;
  }

  /** A Java string literal of the text, or null. */
  static String literal(String pText)
  {
    return pText == null ? "null" : quote(pText);
  }

  /**
   * Every name is preceded by pPrefix, so a null or empty array gives an empty string.
   */
  static String list(String pPrefix, String[] pNames)
  {
    StringBuilder sb = new StringBuilder();
    for (String n : each(pNames))
      sb.append(pPrefix).append(n);
    return sb.toString();
  }

  /** A Java string literal of the text. */
  static String quote(String pText)
  {
    StringBuilder sb = new StringBuilder("\"");
    for (char ch : pText.toCharArray()) {
      // Example: a"b followed by a tab gives "a\"b\011". Control characters become three-digit
      // octal escapes, and every other character is copied as it is.
      if (ch == '"' || ch == '\\')
        sb.append('\\').append(ch);
      else if (ch < ' ')
        sb.append(String.format("\\%03o", (int) ch));
      else
        sb.append(ch);
    }
    return sb.append('"').toString();
  }

  /** The elements of an array that may be null (the model of a default item descriptor). */
  static <T> List<T> each(T[] pArray)
  {
    // A null array gives a new empty list. A non-null array is viewed through Arrays.asList, not
    // copied.
    return pArray == null ? new ArrayList<T>() : Arrays.asList(pArray);
  }
}
