/*
 * Reads one action element of a test script into a target repository, item descriptor, id, ACL
 * text and an insertion-ordered map of property names to value texts, and later applies them to an
 * item. construct must run first, because it fills every field that setItemProperties, setItemACL
 * and toString read, and it resolves the repository only once. setItemProperties turns each stored
 * text into either a value of the property's type, through convert, or an item that the property
 * references. It looks that item up by id in this action's repository.
 */
package atg.repository.test;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.DateDoodads;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An action on a repository item: the repository (the attribute "repository", a Nucleus path,
 * or the test's repository), the item descriptor, the id, an ACL, and the property values of
 * its &lt;set-property name="..." value="..."/&gt; children. A value "__NULL__" is null,
 * "$date:...$" and "$time:...$" are dates and timestamps; values of collection properties are
 * separated by commas.
 */
public class GenericRepositoryAction extends ActionImpl
{
  MutableRepository mRepository;
  String mItemDescriptorName;
  String mId;
  String mACL;
  /**
   * Insertion order makes properties get set in the order of their set-property children. A
   * repeated name keeps its last value but stays in its first position.
   */
  Map<String, String> mProperties = new LinkedHashMap<String, String>();
  Test mTest;

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }
  public String getId() { return mId; }
  public void setId(String pId) { mId = pId; }
  public Map<String, String> getProperties() { return mProperties; }
  public Test getTest() { return mTest; }

  public void construct(Node pNode, Test pTest) throws Exception {
    super.construct(pNode, pTest);
    mTest = pTest;
    NamedNodeMap map = pNode.getAttributes();
    String path = ValidatedTestParser.getAttribute(map, REPOSITORY);
    // With no repository attribute the test's own repository is used. A path that resolves to
    // something other than a MutableRepository fails right here with a ClassCastException.
    mRepository = path != null ? (MutableRepository) pTest.resolveName(path) : pTest.getRepository();
    mItemDescriptorName = ValidatedTestParser.getAttribute(map, ITEM_DESCRIPTOR);
    mId = ValidatedTestParser.getAttribute(map, ID);
    mACL = ValidatedTestParser.getAttribute(map, ACL);
    NodeList children = pNode.getChildNodes();
    // Only direct child elements with the set-property tag are read; text nodes, comments and
    // other tags are skipped.
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element &&
          SET_PROPERTY.equals(((Element) children.item(i)).getTagName())) {
        NamedNodeMap a = children.item(i).getAttributes();
        String name = ValidatedTestParser.getAttribute(a, NAME);
        if (name == null)
          throw new IllegalArgumentException("<" + SET_PROPERTY + "> without a " + NAME);
        // A set-property without a value attribute stores null, which convert later turns into a
        // null property value.
        mProperties.put(name, ValidatedTestParser.getAttribute(a, VALUE));
      }
    }
  }

  /** Converts the text of a value to the property's type. */
  static Object convert(String pValue, Class pType) {
    // Null and the NULL marker are checked before the date forms, so they give null whatever the
    // property's type.
    if (pValue == null || NULL.equals(pValue))
      return null;
    // The date and timestamp forms are checked before pType, so they apply even to a String
    // property. The text handed to DateHelper drops the start delimiter and the last character.
    if (pValue.startsWith(DATE_START_DELIMITER) && pValue.endsWith(DATE_END_DELIMITER))
      return DateHelper.newDate(pValue.substring(DATE_START_DELIMITER.length(), pValue.length() - 1));
    if (pValue.startsWith(TIMESTAMP_START_DELIMITER) && pValue.endsWith(TIMESTAMP_END_DELIMITER))
      return DateHelper.newTimestamp(pValue.substring(TIMESTAMP_START_DELIMITER.length(), pValue.length() - 1));
    // A null type, String and Object all keep the text exactly as written, untrimmed.
    if (pType == null || pType == String.class || pType == Object.class) return pValue;
    // Numbers and booleans are trimmed first. Integer.valueOf throws NumberFormatException on text
    // that is not a number, while Boolean.valueOf gives false for anything but "true" in any
    // letter case.
    if (pType == Integer.class || pType == Integer.TYPE) return Integer.valueOf(pValue.trim());
    if (pType == Long.class || pType == Long.TYPE) return Long.valueOf(pValue.trim());
    if (pType == Double.class || pType == Double.TYPE) return Double.valueOf(pValue.trim());
    if (pType == Boolean.class || pType == Boolean.TYPE) return Boolean.valueOf(pValue.trim());
    if (java.util.Date.class.isAssignableFrom(pType)) return DateDoodads.stringDate(pValue);
    // Example: "a, b,,a" gives [a, b] for a Set property, with the blank dropped, the duplicate
    // removed and the order kept. For a List it gives [a, b, a]. The elements stay Strings.
    if (Collection.class.isAssignableFrom(pType)) {
      Collection<Object> c = Set.class.isAssignableFrom(pType) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
      for (String s : pValue.split(","))
        if (s.trim().length() > 0)
          c.add(s.trim());
      return c;
    }
    // Any other type receives the raw text unchanged.
    return pValue;
  }

  /**
   * Sets the item's properties from their texts, converted to the properties' types; item
   * properties take the id of an item of their item descriptor.
   */
  public void setItemProperties(MutableRepositoryItem pItem, Map<String, String> pProperties)
    throws RepositoryException {
    RepositoryItemDescriptor d = pItem.getItemDescriptor();
    for (Map.Entry<String, String> e : pProperties.entrySet()) {
      DynamicPropertyDescriptor pd = d.getPropertyDescriptor(e.getKey());
      if (pd == null)
        throw new RepositoryException("No property " + e.getKey() + " in item descriptor " +
                                      d.getItemDescriptorName());
      Object value;
      // For a property holding an item, the text is that item's id. The item is fetched from
      // getRepository() under the property's item descriptor, not converted.
      if (pd instanceof atg.repository.RepositoryPropertyDescriptor &&
          ((atg.repository.RepositoryPropertyDescriptor) pd).getPropertyItemDescriptor() != null &&
          e.getValue() != null && !NULL.equals(e.getValue()))
        value = getRepository().getItem(e.getValue(), ((atg.repository.RepositoryPropertyDescriptor) pd)
                                        .getPropertyItemDescriptor().getItemDescriptorName());
      else
        value = convert(e.getValue(), pd.getPropertyType());
      pItem.setPropertyValue(e.getKey(), value);
    }
  }

  /** Sets the access control list of the "acl" attribute on a secured item. */
  public void setItemACL(SecuredRepositoryItem pItem) throws RepositoryException {
    // Without an acl attribute the item's access control list is left as it is.
    if (mACL == null)
      return;
    try {
      pItem.setAccessControlList(AccessControlList.parse
        (mACL, pItem.getSecurityContext().getSecurityConfiguration(), false));
    }
    catch (Exception e) {
      // Any failure while parsing or setting the ACL comes out as a RepositoryException carrying
      // the ACL text and the item.
      throw new RepositoryException("Cannot set ACL " + mACL + " on " + pItem, e);
    }
  }

  public String toString() {
    return " repository=" + (mRepository == null ? null : mRepository.getRepositoryName()) +
      " item-descriptor=" + mItemDescriptorName + " id=" + mId + " properties=" + mProperties +
      " " + super.toString();
  }
}
