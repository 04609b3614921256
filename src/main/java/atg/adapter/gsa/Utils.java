package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.CompositeKey;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecureLoggingContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
}
