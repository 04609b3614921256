package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.CompositeKey;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecureLoggingContext;
import atg.repository.SortDirectives;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helpers of the SQL repository: printing items, properties and values for logs (secure
 * properties masked through SecureLoggingContext), testing ids, copying descriptors and walking
 * multi-valued values.
 */
public class Utils {

  /** How a null value is printed */
  public static final String NULL_STRING = "__NULL__";

  //-------------------------------------
  // printing

  /**
   * @param pPropertyMap property values by descriptor
   * @return "{name=value, ...}", each value as SecureLoggingContext.convertValueToString gives it
   */
  public static String printPropertyMap(Map<RepositoryPropertyDescriptor, Object> pPropertyMap) {
    if (pPropertyMap == null)
      return NULL_STRING;
    StringBuilder sb = new StringBuilder("{");
    boolean first = true;
    for (Map.Entry<RepositoryPropertyDescriptor, Object> e : pPropertyMap.entrySet()) {
      if (!first)
        sb.append(", ");
      first = false;
      RepositoryPropertyDescriptor pd = e.getKey();
      String name = pd == null ? NULL_STRING : pd.getName();
      sb.append(name).append('=');
      sb.append(SecureLoggingContext.convertValueToString(pd, e.getValue()));
    }
    return sb.append('}').toString();
  }

  /**
   * Prints a property value: null as "__NULL__", an item as its descriptor and id (never its
   * properties, so cycles end), arrays, collections and maps element by element.
   * @param pPropDesc the descriptor of the property, or null
   * @param pValue the value
   */
  public static String convertValueToString(DynamicPropertyDescriptor pPropDesc, Object pValue) {
    if (pValue == null)
      return NULL_STRING;
    if (pValue instanceof RepositoryItem)
      return itemReference((RepositoryItem) pValue);
    if (pValue instanceof Map) {
      StringBuilder sb = new StringBuilder("{");
      boolean first = true;
      for (Object o : ((Map<?, ?>) pValue).entrySet()) {
        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        if (!first)
          sb.append(", ");
        first = false;
        sb.append(convertValueToString(null, e.getKey())).append('=').append(convertValueToString(null, e.getValue()));
      }
      return sb.append('}').toString();
    }
    if (pValue instanceof Collection || (pValue.getClass().isArray() && !(pValue instanceof byte[]) && !(pValue instanceof char[]))) {
      StringBuilder sb = new StringBuilder("[");
      Iterator<Object> it = getMultiValuedIterator(pValue);
      boolean first = true;
      while (it.hasNext()) {
        if (!first)
          sb.append(", ");
        first = false;
        sb.append(convertValueToString(null, it.next()));
      }
      return sb.append(']').toString();
    }
    if (pValue instanceof char[])
      return new String((char[]) pValue);
    if (pValue instanceof byte[])
      return "byte[" + ((byte[]) pValue).length + "]";
    return pValue.toString();
  }

  static String itemReference(RepositoryItem pItem) {
    String type;
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      type = desc == null ? "?" : desc.getItemDescriptorName();
    }
    catch (RepositoryException e) {
      type = "?";
    }
    return type + ":" + pItem.getRepositoryId();
  }

  /**
   * @param pItem an item
   * @param pShowPropertyValues true to print every property value as well
   * @return "type:id", followed by "{name=value, ...}" when property values are shown; secure
   *   properties are masked
   */
  public static String getItemAsString(RepositoryItem pItem, boolean pShowPropertyValues) {
    if (pItem == null)
      return NULL_STRING;
    StringBuilder sb = new StringBuilder(itemReference(pItem));
    if (pShowPropertyValues) {
      sb.append(" {");
      try {
        RepositoryItemDescriptor desc = pItem.getItemDescriptor();
        String[] names = desc == null ? null : desc.getPropertyNames();
        if (names != null) {
          for (int i = 0; i < names.length; i++) {
            if (i > 0)
              sb.append(", ");
            sb.append(names[i]).append('=').append(SecureLoggingContext.getPropertyValueAsString(pItem, names[i]));
          }
        }
      }
      catch (RepositoryException e) {
        sb.append("?");
      }
      sb.append('}');
    }
    return sb.toString();
  }

  /**
   * @param pItems items or other values
   * @return "[a, b, ...]" with each item as its type and id
   */
  public static String printItemArray(Object[] pItems) {
    if (pItems == null)
      return NULL_STRING;
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < pItems.length; i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(convertValueToString(null, pItems[i]));
    }
    return sb.append(']').toString();
  }

  /**
   * @param pProperties property descriptors
   * @return "[name1, name2, ...]"
   */
  public static String printPropertyArray(DynamicPropertyDescriptor[] pProperties) {
    if (pProperties == null)
      return NULL_STRING;
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < pProperties.length; i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(pProperties[i] == null ? NULL_STRING : pProperties[i].getName());
    }
    return sb.append(']').toString();
  }

  //-------------------------------------
  // ids

  static Object[] idValues(Object pId) {
    if (pId instanceof CompositeKey)
      return ((CompositeKey) pId).getValues();
    if (pId instanceof Object[])
      return (Object[]) pId;
    return new Object[] { pId };
  }

  /**
   * @param pId a single or composite id
   * @return true if the id is null or all of its values are null
   */
  public static boolean isNullId(Object pId) {
    if (pId == null)
      return true;
    Object[] values = idValues(pId);
    if (values == null)
      return true;
    for (Object v : values)
      if (v != null)
        return false;
    return true;
  }

  /**
   * @param pId a single or composite id
   * @return true if the id is null or any of its values is null
   */
  public static boolean isIncompleteId(Object pId) {
    if (pId == null)
      return true;
    Object[] values = idValues(pId);
    if (values == null)
      return true;
    for (Object v : values)
      if (v == null)
        return true;
    return false;
  }

  //-------------------------------------
  // values

  /**
   * Copies a serializable object with everything it references.
   * @param pObject the object
   * @return the copy
   * @exception IllegalArgumentException if the object cannot be serialized
   */
  public static Object deepCopy(Object pObject) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(pObject);
      }
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
        return in.readObject();
      }
    }
    catch (IOException | ClassNotFoundException e) {
      throw new IllegalArgumentException("Cannot copy " + pObject + ": " + e, e);
    }
  }

  /**
   * @param pValue a collection, array or map (its values), or a single value
   * @return an iterator over the elements; over nothing for null, over the value itself for a
   *   single value
   */
  public static Iterator<Object> getMultiValuedIterator(Object pValue) {
    if (pValue == null)
      return Collections.emptyIterator();
    if (pValue instanceof Collection)
      return new ArrayList<Object>((Collection<?>) pValue).iterator();
    if (pValue instanceof Map)
      return new ArrayList<Object>(((Map<?, ?>) pValue).values()).iterator();
    if (pValue.getClass().isArray()) {
      int len = Array.getLength(pValue);
      List<Object> list = new ArrayList<>(len);
      for (int i = 0; i < len; i++)
        list.add(Array.get(pValue, i));
      return list.iterator();
    }
    return Collections.singletonList(pValue).iterator();
  }

  /**
   * @param pDirectives sort directives, or null
   * @return the directives as "prop ASC, prop2 DESC", or "none"
   */
  public static String printSortDirectives(SortDirectives pDirectives) {
    if (pDirectives == null || pDirectives.getNumDirectives() == 0)
      return "none";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pDirectives.getNumDirectives(); i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(pDirectives.getDirective(i));
    }
    return sb.toString();
  }

  /**
   * Removes the value from the property of the item (one element of a collection, the entries
   * of a map with that key or value, or the value itself), in the item's repository
   * transaction.
   * @param pItem the item that refers to the value
   * @param pProperty the property, or null (nothing is done)
   * @param pValue the value removed
   * @param pUpdate true to update the item in the repository afterwards
   */
  public static void clearReferenceToValue(RepositoryItem pItem, GSAPropertyDescriptor pProperty,
                                           Object pValue, boolean pUpdate) {
    if (pItem == null || pProperty == null)
      return;
    try {
      MutableRepository repository = (MutableRepository) pItem.getRepository();
      MutableRepositoryItem item = (pItem instanceof MutableRepositoryItem) ? (MutableRepositoryItem) pItem
        : repository.getItemForUpdate(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
      if (item == null)
        return;
      Object current = item.getPropertyValue(pProperty.getName());
      Object value = null;
      if (current instanceof Map) {
        Map<Object, Object> map = new HashMap<Object, Object>((Map<?, ?>) current);
        map.keySet().remove(pValue);
        map.values().removeAll(Collections.singleton(pValue));
        value = map;
      }
      else if (current instanceof Collection || (current != null && current.getClass().isArray())) {
        List<Object> list = new ArrayList<Object>();
        Iterator<Object> it = getMultiValuedIterator(current);
        while (it.hasNext()) {
          Object o = it.next();
          if (o == null || !o.equals(pValue))
            list.add(o);
        }
        if (current instanceof java.util.Set)
          value = new java.util.LinkedHashSet<Object>(list);
        else if (current.getClass().isArray())
          value = list.toArray((Object[]) Array.newInstance(current.getClass().getComponentType(), list.size()));
        else
          value = list;
      }
      else if (current != null && !current.equals(pValue))
        return;
      item.setPropertyValue(pProperty.getName(), value);
      if (pUpdate)
        repository.updateItem(item);
    }
    catch (RepositoryException exc) {
      throw new IllegalStateException(exc.toString(), exc);
    }
  }

  /**
   * Removes the item from its repository.
   * @param pItem the item, or null
   */
  public static void removeItem(RepositoryItem pItem) {
    if (pItem == null)
      return;
    try {
      ((MutableRepository) pItem.getRepository()).removeItem(pItem.getRepositoryId(),
                                                              pItem.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      throw new IllegalStateException(exc.toString(), exc);
    }
  }

  /**
   * @param pName a property name, or a path of names through referenced items ("author.name")
   * @param pItemDescriptor the item descriptor the name starts from
   * @return the descriptor of the last property of the path (a derived one too), or null
   */
  public static RepositoryPropertyDescriptor getPropertyDescriptor(String pName, GSAItemDescriptor pItemDescriptor) {
    if (pName == null || pItemDescriptor == null)
      return null;
    RepositoryItemDescriptor desc = pItemDescriptor;
    RepositoryPropertyDescriptor prop = null;
    StringTokenizer st = new StringTokenizer(pName, ".");
    while (st.hasMoreTokens()) {
      if (desc == null)
        return null;
      try {
        prop = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor(st.nextToken());
      }
      catch (RuntimeException exc) {
        return null;
      }
      if (prop == null)
        return null;
      desc = (prop.getPropertyItemDescriptor() != null) ? prop.getPropertyItemDescriptor() : prop.getComponentItemDescriptor();
    }
    return prop;
  }

  /**
   * Gathers the database statistics of each SQL repository of the collection.
   * @param pRepositories repositories (others are skipped)
   */
  public static void buildDatabaseStats(Collection pRepositories) {
    if (pRepositories == null)
      return;
    for (Object o : pRepositories) {
      if (o instanceof GSARepository) {
        try {
          ((GSARepository) o).gatherDatabaseSchemaStatistics();
        }
        catch (RepositoryException exc) {
          if (((GSARepository) o).isLoggingError())
            ((GSARepository) o).logError(exc);
        }
      }
    }
  }

  /**
   * Deletes every item of the SQL repositories of the list: the rows of all their tables
   * (multi-valued and auxiliary tables before primary ones; a table whose rows are still
   * referenced is retried after the others) and then empties their caches.
   * @param pRepositories repositories (others are skipped)
   * @throws RepositoryException if a table can not be emptied
   */
  public static void deleteAllItems(List pRepositories) throws RepositoryException {
    if (pRepositories == null)
      return;
    for (Object o : pRepositories) {
      if (!(o instanceof GSARepository))
        continue;
      GSARepository repository = (GSARepository) o;
      List<String> tables = new ArrayList<String>();
      List<String> primary = new ArrayList<String>();
      String[] names = repository.getItemDescriptorNames();
      for (int i = 0; names != null && i < names.length; i++) {
        RepositoryItemDescriptor d = repository.getItemDescriptor(names[i]);
        if (!(d instanceof GSAItemDescriptor))
          continue;
        for (Table t : ((GSAItemDescriptor) d).getTables()) {
          if (t.getName() == null || tables.contains(t.getName()) || primary.contains(t.getName()))
            continue;
          if (t.isPrimaryTable())
            primary.add(t.getName());
          else
            tables.add(t.getName());
        }
      }
      tables.addAll(primary);
      java.sql.Connection c = null;
      try {
        c = repository.getConnection();
        java.sql.SQLException last = null;
        for (int pass = 0; pass <= tables.size() && !tables.isEmpty(); pass++) {
          last = null;
          for (Iterator<String> it = tables.iterator(); it.hasNext();) {
            String name = it.next();
            java.sql.Statement st = c.createStatement();
            try {
              st.executeUpdate("DELETE FROM " + name);
              it.remove();
            }
            catch (java.sql.SQLException exc) {
              last = exc;
            }
            finally {
              st.close();
            }
          }
        }
        if (last != null && !tables.isEmpty())
          throw new RepositoryException(last.toString(), last);
      }
      catch (java.sql.SQLException exc) {
        throw new RepositoryException(exc.toString(), exc);
      }
      finally {
        repository.close(c);
      }
      repository.invalidateCaches();
    }
  }

  /**
   * @param pProperty a property
   * @return the SQL item descriptor of the items the property refers to (directly or as
   *   elements), or null
   */
  public static GSAItemDescriptor getReferenceItemDescriptor(GSAPropertyDescriptor pProperty) {
    return (pProperty == null) ? null : pProperty.getReferencedItemDescriptor();
  }

  /**
   * @param pItemDescriptor an item descriptor, or null
   * @return false if null or its attribute "deployable" is false
   */
  public static boolean isDeployable(RepositoryItemDescriptor pItemDescriptor) {
    if (pItemDescriptor == null)
      return false;
    Object v = (pItemDescriptor instanceof GSAItemDescriptor) ? ((GSAItemDescriptor) pItemDescriptor).getValue("deployable") : null;
    return v == null || !"false".equalsIgnoreCase(v.toString().trim());
  }

  /**
   * @param pRepository the repository
   * @param pItemDescriptorName an item descriptor name
   * @return the names of all its sub-types (at any depth), or null if it is unknown
   */
  public static String[] getSubTypeItemDescriptorNames(GSARepository pRepository, String pItemDescriptorName) {
    GSAItemDescriptor desc;
    try {
      desc = (GSAItemDescriptor) pRepository.getItemDescriptor(pItemDescriptorName);
    }
    catch (RepositoryException exc) {
      return null;
    }
    if (desc == null)
      return null;
    GSAItemDescriptor[] subs = desc.getSubTypeDescriptors();
    String[] names = new String[subs.length];
    for (int i = 0; i < subs.length; i++)
      names[i] = subs[i].getItemDescriptorName();
    return names;
  }

  /**
   * @param pRoot the root of a type hierarchy
   * @return the deployable types of the hierarchy (the root included) whose items may be
   *   deleted
   */
  public static Collection getDeletableSubTypes(GSAItemDescriptor pRoot) {
    List<GSAItemDescriptor> list = new ArrayList<GSAItemDescriptor>();
    if (pRoot == null)
      return list;
    if (isDeployable(pRoot))
      list.add(pRoot);
    for (GSAItemDescriptor d : pRoot.getSubTypeDescriptors()) {
      if (isDeployable(d))
        list.add(d);
    }
    return list;
  }

  /**
   * @param pRoot the root of a type hierarchy
   * @return the number of types of the hierarchy, the root included
   */
  public static int getTypeHierarchyLength(GSAItemDescriptor pRoot) {
    return (pRoot == null) ? 0 : 1 + pRoot.getSubTypeDescriptors().length;
  }

  /**
   * @param pProperty a property
   * @return false if its attribute "deployable" is false
   */
  public static boolean isDeployable(GSAPropertyDescriptor pProperty) {
    if (pProperty == null)
      return false;
    Object v = pProperty.getValue("deployable");
    return v == null || !"false".equalsIgnoreCase(v.toString().trim());
  }
}
