package atg.service.actor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for methods that help bridge the distinction between metadata (ModelMap/ModelList/Model)
 * and heavyweight (typed objects) representations of data.
 *
 * Its methods have package protection since they are to be used only by package-local implementations of
 * ModelMap and ModelList.
 */
public class ModelHelper {
  
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelHelper.java#3 $$Change: 1174377 $";

  /**
   * These are message keys resolved through ResourceMessages, not the message text itself.
   */
  private static final String ERROR_UNEXPECTED_MODEL_TYPE =
    "atg.service.actor.ModelHelper.errorUnexpectedModelType";
  private static final String ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY =
    "atg.service.actor.ModelHelper.errorUnexpectedModelTypeAndKey";
  private static final String ERROR_UNEXPECTED_KEY_TYPE =
    "atg.service.actor.ModelHelper.errorUnexpectedKeyType";
  private static final String ERROR_NO_VALUE =
    "atg.service.actor.ModelHelper.errorNoValue";
  private static final String ERROR_EMPTY_CHILD_KEYS =
    "atg.service.actor.ModelHelper.errorEmptyChildKeys";
  private static final String ERROR_INVALID_KEY =
    "atg.service.actor.ModelHelper.errorInvalidKey";

  //-------------------------------------------------------------------------

  /**
   * Returns the child of the parent model whose position relative to the parent model is indicated by
   * the supplied list of keys.
   *
   * If any of the keys between the parent and the child do not exist, null is returned.
   * @param pParent parent model
   * @param pChildKeys keys that when applied against the parent model produce a child model
   * @return the child model pointed to by the key path, or null if no child model exists at that position
   * @throws NullPointerException if pChildKeys is null
   */
  static Model getChild(Model pParent, List<Object> pChildKeys) {
    Model nextModel = pParent;
    // This walks only values that are already Model instances. A raw map, list or bean that has
    // not yet been wrapped ends the walk with null, as does a key whose type does not match the
    // model (a String on a ModelList, an Integer on a ModelMap).
    for (Object childKey: pChildKeys) {
      if (childKey instanceof String && nextModel instanceof ModelMap) {
        Object childObj = ((ModelMap) nextModel).get((String) childKey);
        if (!(childObj instanceof Model)) {
          return null;
        }
        nextModel = (Model) childObj;
      }
      else if (childKey instanceof String && nextModel instanceof ModelBean) {
        Object childObj = ((ModelBean) nextModel).get((String) childKey);
        if (!(childObj instanceof Model)) {
          return null;
        }
        nextModel = (Model) childObj;
      }
      else if (childKey instanceof Integer && nextModel instanceof ModelList) {
        Object childObj = ((ModelList) nextModel).get((Integer) childKey);
        if (!(childObj instanceof Model)) {
          return null;
        }
        nextModel = (Model) childObj;
      }
      else {
        return null;
      }
    }
    return nextModel;
  }
  
  //-------------------------------------------------------------------------

  /**
   * Given a key into a model, returns the list of keys that go from the root of the model
   * down its hierarchy to address the child referenced by the supplied key.
   *
   * For example, given the input string "foo.bar[2].bin", outputs the list {"foo", "bar", 2, "bin"}.
   *
   * @param pChild a key into a model
   * @return the list of keys to apply to the root of the model to reference the child referenced
   * by the supplied key, or null if an index is malformed
   */
  static List<Object> getChildKeys(String pChild) {
    List<Object> childKeys = new ArrayList<Object>();
    // The dot is escaped because split takes a regex. split drops trailing empty strings, so "a."
    // yields the single key "a", but "a..b" keeps an empty key between them.
    String[] children = pChild.split("\\.");
    if (children == null) {
      return null;
    }

    for (String child: children) {
      String childKey = child;
      // The text before the first '[' is the name and each [n] after it is an index, so
      // "bar[2][0]" yields "bar", 2, 0. A blank name such as in "[1]" adds no String key, and text
      // after the last ']' is not kept.
      int startIndex = child.indexOf('[');
      int index = -1;
      if (startIndex >= 0) {
        String key = child.substring(0, startIndex);
        if (!StringUtils.isBlank(key)) {
          childKeys.add(key);
        }
        while (startIndex >= 0) {
          int endIndex = child.indexOf(']', startIndex);
          // An unclosed bracket or a non-numeric index makes the whole path null, not a partial
          // list.
          if (endIndex < 0) {
            return null;
          }
          String indexStr = child.substring(startIndex + 1, endIndex);
          try {
            index = Integer.valueOf(indexStr);
            childKeys.add(new Integer(index));
            startIndex = child.indexOf('[', endIndex);
          }
          catch (NumberFormatException e) {
            return null;
          }
        }
      }
      else {
        childKeys.add(childKey);
      }
    }
    return childKeys;
  }
  
  //-------------------------------------------------------------------------

  /**
   * Given a model and a list of keys that represent the path through successive children,
   * returns the last child on that path of keys. If any of the supplied child keys cannot be
   * applied against a successive child (e.g. applying a ModelMap-style key to a ModelList),
   * an exception is thrown.
   *
   * This method is different from getChild(), because it will interpret keys differently depending on the
   * underlying model against which the keys are interpreted. If the underlying model is a Map of any kind,
   * the keys are interpreted as keys for the Map. If the underlying model is a List, the keys are interpreted
   * as indices into the list.
   *
   * For example, given the following field definition: "foo.bar[2].bin", a Map with mapping "foo" -> List,
   * and where the List elements are "Maps" with mapping "bar" -> array, and the array elements are "Maps",
   * this method will return the "bin" map in the third array element.
   *  
   * @param pParent the base model containing the leaf identified by the list of keys
   * @param pChildKeys the list of keys to a leaf object within the model fragment at the pParent object.
   * @param pCreate whether to create new models up the chain of models pointed to by the supplied key sequence
   * @return a model identified by the last child key in pChildKeys, or null if no keys are supplied
   * @throws IllegalArgumentException if the supplied key list cannot be applied to successive models within the model
   */
  @SuppressWarnings("unchecked")
  static Model wrap(Model pParent, List<Object> pChildKeys, boolean pCreate) {
    // An empty path returns null rather than the parent, so callers that go on to use the result
    // must handle null.
    if (pChildKeys == null || pChildKeys.size() == 0) {
      return null;
    }
    if (pChildKeys.size() == 1) {
      final Object key;
      final Object childObj;
      if (pParent instanceof ModelMap) {
        // A key of the wrong type for this parent fails this cast with ClassCastException, not the
        // IllegalArgumentException raised by the other checks.
        key = (String) pChildKeys.get(0);
        childObj = ((ModelMap) pParent).get(key);
      }
      else if (pParent instanceof ModelBean) {
        key = (String) pChildKeys.get(0);
        childObj = ((ModelBean) pParent).get(key);
      }
      else if (pParent instanceof ModelList) {
        key = (Integer) pChildKeys.get(0);
        childObj = ((ModelList) pParent).get((Integer) key);
      }
      else {
        // error!
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE,
          new Object[]{pParent.getClass().getName()});
        throw new IllegalArgumentException(msg);
      }
      final Object resultObj;
      if (childObj == null) {
        if (!pCreate) {
          String msg = ResourceMessages.getString(ERROR_NO_VALUE,
            new Object[]{pChildKeys});
          throw new IllegalArgumentException(msg);
        }
        // create a simple hash map
        resultObj = new HashMap<String, Object>(20);
      }
      else {
        resultObj = childObj;
      }
      // wrapObject stores the wrapped child back into the parent, so even with pCreate false this
      // call can replace a raw value in the parent with a new model.
      Model childModel = wrapObject(pParent, key, resultObj);
      return childModel;
    }
    // the given childKey may be deep. Interpret successively
    // lower parts relative to their parents.
    Model nextModel = pParent;
    Object currentKey = null;
    Object nextKey = pChildKeys.get(0);
    // Each pass resolves currentKey against nextModel and uses nextKey, the key one step ahead, to
    // pick the kind of container to create. The last key is left for the code after the loop.
    for (int i = 1; i < pChildKeys.size(); i++) {
      currentKey = nextKey;
      nextKey = pChildKeys.get(i);
      final Object childObj;
      if (currentKey instanceof String && nextModel instanceof ModelMap) {
        childObj = ((ModelMap) nextModel).get(currentKey);
      }
      else if (currentKey instanceof String && nextModel instanceof ModelBean) {
        childObj = ((ModelBean) nextModel).get(currentKey);
      }
      else if (currentKey instanceof Integer && nextModel instanceof ModelList) {
        int index = (Integer) currentKey;
        ModelList list = (ModelList) nextModel;
        // This is the number of slots missing for index to exist. For example, index 3 in a list
        // of size 1 gives diff 3, and the list grows to 4 entries.
        int diff = index - list.size() + 1;
        if (pCreate && diff > 0) {
          if (pCreate) {
            for (int j = 0; j < diff; j++) {
              // Padding entries match what the following key expects: a HashMap before a String
              // key and an ArrayList before an Integer key. Only the entry at index is wrapped
              // below; the other entries stay as raw collections.
              if (nextKey == null) {
                list.add(null);
              }
              else if (nextKey instanceof String) {
                list.add(new HashMap(10));
              }
              else if (nextKey instanceof Integer) {
                list.add(new ArrayList(10));
              }
            }
          }
        }
        childObj = list.get(index);
      }
      else {
        // error!
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
          new Object[]{nextModel.getClass().getName(), currentKey});
        throw new IllegalArgumentException(msg);
      }
      final Object resultObj;
      final Model childModel;
      if (childObj == null) {
        if (!pCreate) {
          String msg = ResourceMessages.getString(ERROR_NO_VALUE,
            new Object[]{pChildKeys});
          throw new IllegalArgumentException(msg);
        }
        if (nextKey instanceof String) {
          // create a simple hash map
          resultObj = new HashMap<String, Object>(20);
        }
        else if (nextKey instanceof Integer) {
          // The new list holds nextKey nulls, so index nextKey itself is still one past the end.
          // For example, nextKey 2 gives [null, null]; the next step pads one more slot before
          // reading index 2.
          int size = (Integer) nextKey;
          // create a simple list
          List<Object> list = new ArrayList<Object>(size);
          for (int j = 0; j < size; j++) {
            list.add(null);
          }
          resultObj = list;
        }
        else {
          // programmer error. Should never get here
          String msg = ResourceMessages.getString(ERROR_UNEXPECTED_KEY_TYPE,
            new Object[]{currentKey.getClass().getName()});
          throw new IllegalArgumentException(msg);
        }
      }
      else {
        resultObj = childObj;
      }
      childModel = wrapObject(nextModel, currentKey, resultObj);
      nextModel = childModel;
    }
    // nextKey now holds the last key of the path, and nextModel is the model that owns it.
    if (nextModel instanceof ModelMap) {
      Object childObj = ((ModelMap) nextModel).get(nextKey);
      final Object resultObj;
      if (childObj == null) {
        if (!pCreate) {
          String msg = ResourceMessages.getString(ERROR_NO_VALUE,
            new Object[]{pChildKeys});
          throw new IllegalArgumentException(msg);
        }
        // create a simple hash map
        resultObj = new HashMap<String, Object>(20);
      }
      else {
        resultObj = childObj;
      }
      nextModel = wrapObject(nextModel, nextKey, resultObj);
    }
    else if (nextModel instanceof ModelBean) {
      Object childObj = ((ModelBean) nextModel).get(nextKey);
      final Object resultObj;
      if (childObj == null) {
        if (!pCreate) {
          String msg = ResourceMessages.getString(ERROR_NO_VALUE,
            new Object[]{pChildKeys});
          throw new IllegalArgumentException(msg);
        }
        // create a simple hash map
        resultObj = new HashMap<String, Object>(20);
      }
      else {
        resultObj = childObj;
      }
      nextModel = wrapObject(nextModel, nextKey, resultObj);
    }
    else if (nextModel instanceof ModelList) {
      int index = (Integer) nextKey;
      ModelList list = (ModelList) nextModel;
      int diff = index - list.size() + 1;
      // Growing the list here is allowed only when pCreate is set; otherwise a short list is an
      // error.
      if (diff > 0) {
        if (!pCreate) {
          String msg = ResourceMessages.getString(ERROR_NO_VALUE,
            new Object[]{pChildKeys});
          throw new IllegalArgumentException(msg);
        }
        for (int j = 0; j < diff; j++) {
          list.add(null);
        }
      }
      Object childObj = list.get(index);
      // A null element is not wrapped, and the list itself is returned. putSubValue relies on this
      // to put a map in that slot when the path continues with a name.
      if (childObj == null) {
        return nextModel;
      }
      nextModel = wrapObject(nextModel, nextKey, childObj);
    }
    else {
      // error!
      String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE,
                                              new Object[]{nextModel.getClass().getName()});
      throw new IllegalArgumentException(msg);
    }
    return nextModel;
  }
  
  //-------------------------------------------------------------------------

  /**
   * Given a child of a ModelList or ModelMap, applies a wrapper around that object and adds it to
   * the corresponding collection of objects in the ModelList or ModelMap.
   *
   * If the model type can be interpreted as a Model, it is used directly. If it cannot be directly
   * interpreted, the standard atg.service.actor rules are applied for wrapping it.
   *
   * @param pParent the parent model to which the child belongs
   * @param pKey the key or index into the parent model that refers to the current child object
   * @param pChild the child object that is to be wrapped as a Model
   * @return a model that places the supplied child into pParent at the position pointed to
   * by pKey, where the model can be a Model, ModelList, or ModelMap.
   * @throws IllegalArgumentException if the parent model cannot accept the supplied key and child type
   */
  @SuppressWarnings("unchecked")
  static Model wrapObject(Model pParent, Object pKey, Object pChild) {
    // The child model is either a struct or an array/list. Interpret as either
    // a ModelMap or ModelList accordingly.
    Model childModel;
    // An existing Model is returned as it is and is not put back into the parent.
    if (pChild instanceof Model) {
      childModel = (Model) pChild;
      return childModel;
    }
    else if (pChild.getClass().isArray()) {
      // convert the array to a list
      Object[] array = (Object[]) pChild;
      List<Object> list = new ArrayList<Object>();
      for (Object obj: array) {
        list.add(obj);
      }
      childModel = new ModelListImpl(list);
    }
    else if (pChild instanceof Map) {
      // ModelMapImpl and ModelListImpl copy the entries of the raw collection. After wrapping, the
      // parent holds the new model, and later changes go to the model, not to the original object.
      childModel = new ModelMapImpl((Map) pChild);
    }
    else if (pChild instanceof List) {
      childModel = new ModelListImpl((List) pChild);
    }
    else if (pChild instanceof Enumeration) {
      // convert to list
      Enumeration e = (Enumeration) pChild;
      List<Object> list = new ArrayList<Object>();
      while (e.hasMoreElements()) {
        list.add(e.nextElement());
      }
      childModel = new ModelListImpl(list);
    }
    else if (pChild instanceof Set) {
      childModel = new ModelSetImpl((Set) pChild);
    }
    else {
      // Any value that is not a collection, array or Enumeration is treated as a bean.
      childModel = new ModelBeanImpl(pChild);
    }
    // This replaces the raw child in the parent with its model, so later getChild calls find it.
    if (pKey instanceof String && pParent instanceof ModelMap) {
      ((ModelMap) pParent).put((String) pKey, childModel);
    }
    else if (pKey instanceof String && pParent instanceof ModelBean) {
      ((ModelBean) pParent).put((String) pKey, childModel);
    }
    else if (pKey instanceof Integer && pParent instanceof ModelList) {
      ((ModelList) pParent).set((Integer) pKey, childModel);
    }
    else {
      // error!
      String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
                                              new Object[]{pParent.getClass().getName(), pKey});
      throw new IllegalArgumentException(msg);
    }
    return childModel;
  }

  //-------------------------------------------------------------------------

  /**
   * Given a parent model fragment, returns the mapped-to value given a path of children upon
   * which to navigate over that parent model.
   *
   * Returns null if any of the keys cannot be applied to the corresponding intermediate object.
   * A ModelBean result is unwrapped to its source object.
   *
   * @param pParent the Model with which to navigate
   * @param pChildKeys the keys with which to navigate into the model
   * @return the sub-object as represented by the given key path applied over the parent model
   */
  @SuppressWarnings("unchecked")
  static Object getSubValue(Model pParent, List<Object> pChildKeys) {
    Object nextParent = pParent;
    for (Object childKey: pChildKeys) {
      if (nextParent == null) {
        return null;
      }
      if (childKey instanceof Integer) {
        int index = (Integer) childKey;
        // Arrays and lists are indexed directly; any other object under an Integer key gives null.
        if (nextParent.getClass().isArray()) {
          Object[] array = (Object[]) nextParent;
          nextParent = array[index];
        }
        else if (nextParent instanceof List) {
          nextParent = ((List) nextParent).get(index);
        }
        else {
          return null;
        }
      }
      else if (childKey instanceof String) {
        try {
          // Property lookup by name is left to DynamicBeans; a missing property gives null rather
          // than an exception.
          nextParent = DynamicBeans.getPropertyValue(nextParent, (String) childKey);
        }
        catch (PropertyNotFoundException e) {
          return null;
        }
      }
      else {
        return null;
      }
    }
    // A ModelBean is returned as the object it wraps, so callers get the underlying object, not
    // the wrapper.
    if (nextParent instanceof ModelBean) {
      return ((ModelBean) nextParent).getSource();
    }
    return nextParent;
  }

  //-------------------------------------------------------------------------

  /**
   * Given a parent model fragment, puts the supplied value at the position reached by
   * navigating a path of children over that parent model.
   *
   * @param pParent the Model with which to navigate
   * @param pChildKeys the keys with which to navigate into the model
   * @param pValue the sub-object to be given the last key in pChildKeys
   * @throws IllegalArgumentException if no keys are supplied or the value cannot be put at the key path
   */
  @SuppressWarnings("unchecked")
  static void putSubValue(Model pParent, List<Object> pChildKeys, Object pValue) {
    if (pChildKeys == null || pChildKeys.size() == 0) {
      String msg = ResourceMessages.getString(ERROR_EMPTY_CHILD_KEYS);
      throw new IllegalArgumentException(msg);
    }
    int size = pChildKeys.size();
    if (size == 1) {
      // simply put the value as a direct child of this model
      putValue(pParent, pChildKeys.get(0), pValue);
    }
    else {
      // the put may require more complex behavior if the ModelList index
      // is not initialized prior to being set, e.g. given
      // <header field="foo" type="string"/>
      // putting this value in an indexed position using
      // <setField name="foo[2]" value="someValue"/>
      // will throw an exception, since there is nothing
      // named foo[0] or foo[1]. Therefore, we relax this
      // constraint by inserting null objects in the list.
      // The trouble comes when the last key on the path
      // assumes some sort of object on the ModelList.
      // In these cases, we'd like to wrap the object that
      // gets put in the ModelList at the given index.
      // Detect precisely this situation and ensure that we
      // wrap the object correctly.
      Object leafKey = pChildKeys.get(size - 1);
      // An Integer leaf key sends the whole path to wrap so the final list gets padded. For a name
      // leaf, only the parent path is created, and the name is put on the resulting model.
      boolean isList = leafKey instanceof Integer;
      List<Object> keys;
      if (isList) {
        keys = pChildKeys;
      }
      else {
        keys = pChildKeys.subList(0, size - 1);
      }
      Model leaf = wrap(pParent, keys, true);
      if (isList) {
        // wrap returns the element when the slot already holds a value; the put needs the list.
        Model container = getChild(pParent, keys.subList(0, size - 1));
        if (container instanceof ModelList) {
          leaf = container;
        }
      }
      // wrap returned the list itself because the slot was null. For "foo[2].name", this puts a
      // new map at index 2 so that "name" has somewhere to go.
      if (leaf instanceof ModelList && !(leafKey instanceof Integer)) {
        // bad. We might need to wrap the child
        int idx = (Integer) keys.get(keys.size() - 1);
        ModelList list = (ModelList) leaf;
        Object childObj = new HashMap<String, Object>(10);
        list.set(idx, childObj);
        leaf = wrapObject(leaf, idx, childObj);
      }
      try {
        putValue(leaf, leafKey, pValue);
      }
      catch (IllegalArgumentException e) {
        // the most likely cause is that the combination of parent/leaf/value did
        // not work (e.g. the leaf was a String when a Set was expected, etc.)
        boolean firstKey = true;
        StringBuilder b = new StringBuilder();
        // The path is rebuilt for the message with a dot before every key after the first. For
        // example, ["foo", 2, "bin"] becomes "foo.[2].bin".
        for (Object key: pChildKeys) {
          if (!firstKey) {
            b.append(".");
          }
          else {
            firstKey = false;
          }
          if (key instanceof Integer) {
            b.append("[").append(key).append("]");
          }
          else {
            b.append(key);
          }
        }
        String msg = ResourceMessages.getString(ERROR_INVALID_KEY,
          new Object[]{b.toString()});
        throw new IllegalArgumentException(msg, e);
      }
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Puts the supplied sub-object into the parent at the given key in the parent. For example,
   * if the parent is a ModelMap and the corresponding key is a String, puts the sub-object
   * into the map under pKey. If the parent is a ModelSet, adds the sub-object to the set.
   * If the parent is a ModelList and the key is an Integer index, sets the sub-object at that
   * index, padding the list with nulls if it is too short.
   *
   * If the parent is a ModelList and the key is a String, or if the
   * parent is a ModelMap, ModelBean or ModelSet and the key is an Integer, or if the
   * parent is of any other type, then an IllegalArgumentException is thrown.
   *
   * @param pParent the model into which the supplied key/value mapping is put
   * @param pKey the key into the parent model at which to place the supplied sub-value 
   * @param pValue the sub-object to set in the parent model
   */
  static void putValue(Model pParent, Object pKey, Object pValue) {
    if (pParent instanceof ModelMap) {
      if (pKey instanceof Integer) {
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
          new Object[]{pParent.getClass().getName(), pKey});
        throw new IllegalArgumentException(msg);
      }
      ((ModelMap) pParent).put((String) pKey, pValue);
    }
    else if (pParent instanceof ModelBean) {
      if (pKey instanceof Integer) {
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
          new Object[]{pParent.getClass().getName(), pKey});
        throw new IllegalArgumentException(msg);
      }
      ((ModelBean) pParent).put((String) pKey, pValue);
    }
    else if (pParent instanceof ModelSet) {
      if (pKey instanceof Integer) {
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
          new Object[]{pParent.getClass().getName(), pKey});
        throw new IllegalArgumentException(msg);
      }
      ((ModelSet) pParent).add(pValue);
    }
    else if (pParent instanceof ModelList) {
      if (pKey instanceof String) {
        String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE_AND_KEY,
          new Object[]{pParent.getClass().getName(), pKey});
        throw new IllegalArgumentException(msg);
      }
      int idx = (Integer) pKey;
      // make sure the list is long enough
      ModelList list = (ModelList) pParent;
      // This pads the list with nulls up to idx before setting. For example, idx 4 in a list of
      // size 2 adds three nulls, giving size 5, and then sets index 4.
      int diff = idx - list.size() + 1;
      if (diff > 0) {
        for (int i = 0; i < diff; i++) {
          list.add(null);
        }
      }
      list.set(idx, pValue);
    }
    else {
      String msg = ResourceMessages.getString(ERROR_UNEXPECTED_MODEL_TYPE,
        new Object[]{pParent.getClass().getName()});
      throw new IllegalArgumentException(msg);
    }
  }

}
