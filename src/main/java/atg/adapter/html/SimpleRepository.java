package atg.adapter.html;

import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.StringSecureLoggingFormatter;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A repository that keeps its items in memory, optionally backed by a data store that keeps
 * one file per item. Item descriptors are configured by the itemDescriptors map: descriptor
 * name to its properties, separated by ';', each "name" (a String) or "name:type", with type
 * one of string, int, long, double, boolean, date, set, list, map, a class name, the name of
 * another item descriptor (a reference to its items), or a registered user-defined property
 * type; a type may be followed by attributes in parentheses, e.g.
 * <pre>itemDescriptors=person=name;age:int;tags:set;boss:person;card:string(secureLogging=true|secureLoggingFormat=4)</pre>
 * (attributes are separated by '|', since a Nucleus map separates its entries by commas).
 * Queries are run in memory: each item of the view is tested by the query (QueryImpl.doTest).
 */
public class SimpleRepository extends RepositoryImpl implements MutableRepository
{
  /**
   * Where the items of a SimpleRepository are kept between runs.
   */
  public interface DataStore
  {
    /** Loads the stored items into the repository (with addItem). */
    public void loadItems(SimpleRepository pRepository) throws RepositoryException;

    /** Stores an added or updated item. */
    public void storeItem(SimpleRepository pRepository, RepositoryItem pItem) throws RepositoryException;

    /** Removes a stored item. */
    public void removeItem(SimpleRepository pRepository, RepositoryItem pItem) throws RepositoryException;
  }

  /**
   * A view of the items of one descriptor; queries are tested against each item in memory.
   */
  public class SimpleView extends RepositoryViewImpl
  {
    ItemDescriptorImpl mDescriptor;
    QueryBuilderImpl mBuilder;

    SimpleView(ItemDescriptorImpl pDescriptor) {
      mDescriptor = pDescriptor;
      setViewName(pDescriptor.getItemDescriptorName());
      mBuilder = new QueryBuilderImpl(this);
    }

    public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }

    public QueryBuilder getQueryBuilder() { return mBuilder; }

    List<RepositoryItem> matches(Query pQuery) throws RepositoryException {
      if (!(pQuery instanceof QueryImpl))
        throw new RepositoryException("Query " + pQuery + " was not built by this view's QueryBuilder");
      List<RepositoryItem> l = new ArrayList<RepositoryItem>();
      for (RepositoryItem item : itemsOf(mDescriptor.getItemDescriptorName()))
        if (((QueryImpl) pQuery).doTest(item))
          l.add(item);
      return l;
    }

    public int executeCountQuery(Query pQuery) throws RepositoryException {
      return matches(pQuery).size();
    }

    public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions)
      throws RepositoryException {
      if (isLoggingDebug())
        logDebug("executeQuery " + pQuery + " on " + getViewName());
      return applyQueryOptions(matches(pQuery), pOptions);
    }
  }

  //-------------------------------------
  // properties

  Map<String, String> mItemDescriptors = new LinkedHashMap<String, String>();

  /** Sets the item descriptor definitions (name to ';'-separated properties). */
  public void setItemDescriptors(Map<String, String> pItemDescriptors) {
    mItemDescriptors = pItemDescriptors;
  }

  public Map<String, String> getItemDescriptors() {
    return mItemDescriptors;
  }

  Map<String, String> mNamedQueries = new LinkedHashMap<String, String>();

  /**
   * Sets the named queries: <code>itemDescriptor.queryName</code> to the RQL statement, kept
   * by the view of that item descriptor.
   */
  public void setNamedQueries(Map<String, String> pNamedQueries) {
    mNamedQueries = pNamedQueries;
  }

  public Map<String, String> getNamedQueries() {
    return mNamedQueries;
  }

  String mDefaultFileExtension = ".html";

  /** Sets the extension of the files the data store keeps items in. */
  public void setDefaultFileExtension(String pDefaultFileExtension) {
    mDefaultFileExtension = pDefaultFileExtension;
  }

  public String getDefaultFileExtension() {
    return mDefaultFileExtension;
  }

  DataStore mDataStore;

  /** Sets the data store of the items; null keeps them in memory only. */
  public void setDataStore(DataStore pDataStore) {
    mDataStore = pDataStore;
  }

  public DataStore getDataStore() {
    return mDataStore;
  }

  /** the items by descriptor name, then by id */
  Map<String, Map<String, RepositoryItemImpl>> mItems =
    new LinkedHashMap<String, Map<String, RepositoryItemImpl>>();

  int mNextId = 1;

  //-------------------------------------
  // life cycle

  /**
   * Builds the item descriptors and views and loads the items from the data store.
   */
  public void doStartService() throws ServiceException {
    try {
      Map<String, ItemDescriptorImpl> descs = new LinkedHashMap<String, ItemDescriptorImpl>();
      for (String name : mItemDescriptors.keySet()) {
        ItemDescriptorImpl d = new ItemDescriptorImpl();
        d.setItemDescriptorName(name);
        d.setRepository(this);
        descs.put(name, d);
      }
      for (Map.Entry<String, String> e : mItemDescriptors.entrySet()) {
        ItemDescriptorImpl d = descs.get(e.getKey());
        for (String spec : e.getValue().split(";")) {
          spec = spec.trim();
          if (spec.length() == 0)
            continue;
          int colon = spec.indexOf(':');
          String prop = colon < 0 ? spec : spec.substring(0, colon).trim();
          String type = colon < 0 ? "string" : spec.substring(colon + 1).trim();
          Map<String, String> attributes = new LinkedHashMap<String, String>();
          int paren = type.indexOf('(');
          if (paren > 0 && type.endsWith(")")) {
            for (String a : type.substring(paren + 1, type.length() - 1).split("\\|")) {
              int eq = a.indexOf('=');
              if (eq > 0)
                attributes.put(a.substring(0, eq).trim(), a.substring(eq + 1).trim());
            }
            type = type.substring(0, paren).trim();
          }
          RepositoryPropertyDescriptor pd;
          Class custom = RepositoryPropertyDescriptor.getPropertyDescriptorClass(type);
          if (custom != null) {
            try {
              pd = (RepositoryPropertyDescriptor) custom.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException x) {
              throw new RepositoryException("Cannot create a " + type + " property " + prop, x);
            }
            pd.setName(prop);
          }
          else
            pd = new RepositoryPropertyDescriptor(prop);
          // a user-defined type works out its Java type from its attributes
          if (custom == null && descs.containsKey(type)) {
            pd.setPropertyType(RepositoryItem.class);
            pd.setPropertyItemDescriptor(descs.get(type));
          }
          else if (custom == null)
            pd.setPropertyType(typeClass(type));
          pd.setItemDescriptor(d);
          for (Map.Entry<String, String> a : attributes.entrySet()) {
            if (a.getKey().equals("secureLogging"))
              pd.setSecureLogging(Boolean.valueOf(a.getValue()).booleanValue());
            else if (a.getKey().equals("secureLoggingFormat")) {
              StringSecureLoggingFormatter f = new StringSecureLoggingFormatter();
              f.setSecureLoggingFormat(a.getValue());
              pd.setSecureLoggingFormatter(f);
            }
            else
              pd.setValue(a.getKey(), a.getValue());
          }
          d.addPropertyDescriptor(pd);
        }
        addItemDescriptor(d);
        addView(new SimpleView(d));
        mItems.put(e.getKey(), new LinkedHashMap<String, RepositoryItemImpl>());
      }
      // the default view, when named otherwise, is a view of the first item descriptor
      String defaultView = getDefaultViewName();
      if (defaultView != null && getView(defaultView) == null && !descs.isEmpty()) {
        SimpleView v = new SimpleView(descs.values().iterator().next());
        v.setViewName(defaultView);
        addView(v);
      }
      if (mNamedQueries != null)
        for (Map.Entry<String, String> e : mNamedQueries.entrySet()) {
          int dot = e.getKey().indexOf('.');
          RepositoryView view = (dot < 0) ? null : getView(e.getKey().substring(0, dot));
          if (!(view instanceof RepositoryViewImpl))
            throw new RepositoryException("No item descriptor for the named query " + e.getKey());
          ((RepositoryViewImpl) view).addNamedQuery(e.getKey().substring(dot + 1),
                                                    atg.repository.rql.RqlStatement.parseRqlStatement(e.getValue()));
        }
      if (mDataStore != null)
        mDataStore.loadItems(this);
    }
    catch (RepositoryException e) {
      throw new ServiceException(e);
    }
  }

  static Class typeClass(String pType) throws RepositoryException {
    switch (pType.toLowerCase()) {
      case "string": return String.class;
      case "int": return Integer.class;
      case "long": return Long.class;
      case "double": return Double.class;
      case "boolean": return Boolean.class;
      case "date": return Date.class;
      case "set": return Set.class;
      case "list": return List.class;
      case "map": return Map.class;
    }
    try {
      return Class.forName(pType);
    }
    catch (ClassNotFoundException e) {
      throw new RepositoryException("Unknown property type " + pType);
    }
  }

  //-------------------------------------
  // items

  List<RepositoryItemImpl> itemsOf(String pDescriptorName) {
    synchronized (mItems) {
      Map<String, RepositoryItemImpl> m = mItems.get(pDescriptorName);
      return m == null ? new ArrayList<RepositoryItemImpl>() : new ArrayList<RepositoryItemImpl>(m.values());
    }
  }

  ItemDescriptorImpl descriptor(String pDescriptorName) throws RepositoryException {
    RepositoryItemDescriptor d = getItemDescriptor(pDescriptorName);
    if (d == null)
      throw new RepositoryException("No item descriptor " + pDescriptorName + " in repository " +
                                    getRepositoryName());
    return (ItemDescriptorImpl) d;
  }

  String defaultDescriptorName() throws RepositoryException {
    String[] names = getItemDescriptorNames();
    if (names.length == 0)
      throw new RepositoryException("Repository " + getRepositoryName() + " has no item descriptors");
    return names[0];
  }

  /** Returns the item with the id in any item descriptor, or null. */
  public RepositoryItem getItem(String pId) throws RepositoryException {
    synchronized (mItems) {
      for (Map<String, RepositoryItemImpl> m : mItems.values())
        if (m.containsKey(pId))
          return m.get(pId);
    }
    return null;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    descriptor(pDescriptorName);
    synchronized (mItems) {
      return mItems.get(pDescriptorName).get(pId);
    }
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(null, pDescriptorName);
  }

  /** Creates a transient item; a null id is generated. */
  public MutableRepositoryItem createItem(String pId, String pDescriptorName)
    throws RepositoryException {
    ItemDescriptorImpl d = descriptor(pDescriptorName);
    String id = pId;
    synchronized (mItems) {
      while (id == null) {
        String candidate = String.valueOf(mNextId++);
        if (getItem(candidate) == null)
          id = candidate;
      }
    }
    RepositoryItemImpl item = new RepositoryItemImpl(id, d);
    item.setRepository(this);
    return item;
  }

  /** Adds a transient item; throws if an item with its id exists. */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = impl(pItem);
    String desc = item.getItemDescriptor().getItemDescriptorName();
    synchronized (mItems) {
      Map<String, RepositoryItemImpl> m = mItems.get(desc);
      if (m.containsKey(item.getRepositoryId()))
        throw new RepositoryException("Item " + item.getRepositoryId() + " of " + desc + " already exists");
      m.put(item.getRepositoryId(), item);
    }
    item.setTransient(false);
    invalidateQueryCaches();
    if (mDataStore != null)
      mDataStore.storeItem(this, item);
    return item;
  }

  /** Empties the query caches of the views, after a change of the items. */
  void invalidateQueryCaches() throws RepositoryException {
    for (String name : getViewNames())
      if (getView(name) instanceof RepositoryViewImpl)
        ((RepositoryViewImpl) getView(name)).invalidateQueryCache();
  }

  RepositoryItemImpl impl(RepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl) || pItem.getRepository() != this)
      throw new RepositoryException("Item " + pItem + " is not an item of repository " + getRepositoryName());
    return (RepositoryItemImpl) pItem;
  }

  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId);
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName)
    throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId, pDescriptorName);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    List<MutableRepositoryItem> l = new ArrayList<MutableRepositoryItem>();
    for (String id : pIds) {
      MutableRepositoryItem i = getItemForUpdate(id);
      if (i != null) l.add(i);
    }
    return l.toArray(new MutableRepositoryItem[l.size()]);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName)
    throws RepositoryException {
    List<MutableRepositoryItem> l = new ArrayList<MutableRepositoryItem>();
    for (String id : pIds) {
      MutableRepositoryItem i = getItemForUpdate(id, pDescriptorName);
      if (i != null) l.add(i);
    }
    return l.toArray(new MutableRepositoryItem[l.size()]);
  }

  /** Stores the item's changes in the data store. */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = impl(pItem);
    if (item.isTransient())
      throw new RepositoryException("Item " + item + " was not added");
    invalidateQueryCaches();
    if (mDataStore != null)
      mDataStore.storeItem(this, item);
  }

  public void removeItem(String pId) throws RepositoryException {
    RepositoryItem item = getItem(pId);
    if (item != null)
      removeItem(pId, item.getItemDescriptor().getItemDescriptorName());
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    descriptor(pDescriptorName);
    RepositoryItemImpl item;
    synchronized (mItems) {
      item = mItems.get(pDescriptorName).remove(pId);
    }
    invalidateQueryCaches();
    if (item != null && mDataStore != null)
      mDataStore.removeItem(this, item);
  }
}
