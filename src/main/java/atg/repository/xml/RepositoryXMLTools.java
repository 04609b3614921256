/*
 * Turns the XML of one repository item into typed property values and looks up matching items.
 * parseItem checks the root element, getItemDescriptor resolves its item-descriptor attribute, and
 * getPropertyValues walks the property elements, converting each text through valueOf and convert
 * by its descriptor's type. getRepositoryItemsFromXML chains these and builds an equality query
 * over chosen properties. mRepository must be set before any method other than parseItem is
 * called.
 */
package atg.repository.xml;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

/**
 * Reads repository items written as XML:
 * <pre>
 * &lt;item item-descriptor="person" id="p1"&gt;
 *   &lt;property name="name"&gt;Ann&lt;/property&gt;
 *   &lt;property name="tags"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/property&gt;
 *   &lt;property name="boss"&gt;p2&lt;/property&gt;   (an item property holds the item's id)
 * &lt;/item&gt;
 * </pre>
 * A property element with the attribute null="true" stands for null. Dates are written
 * yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.
 */
public class RepositoryXMLTools extends GenericService
{
  MutableRepository mRepository;

  /** Sets the repository the items belong to. */
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public MutableRepository getRepository() { return mRepository; }

  /** Parses the XML of an item; throws RepositoryException if it is not one. */
  public Element parseItem(String pXML) throws RepositoryException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // These features keep the parser from reading external entities or DTDs named in the XML.
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element e = f.newDocumentBuilder()
        .parse(new InputSource(new StringReader(pXML))).getDocumentElement();
      // The root must be an item element with a non-empty item-descriptor attribute; otherwise the
      // message names the tag found.
      if (!"item".equals(e.getTagName()) || e.getAttribute("item-descriptor").length() == 0)
        throw new RepositoryException("Not the XML of a repository item: <" + e.getTagName() + ">");
      return e;
    }
    catch (RepositoryException e) {
      // Rethrown as is so the general catch below does not wrap this exception a second time.
      throw e;
    }
    catch (Exception e) {
      // Parse errors and parser-configuration errors both end up here, wrapped with their cause.
      throw new RepositoryException("Cannot parse the XML of an item", e);
    }
  }

  /** Returns the item descriptor the item's XML names. */
  public RepositoryItemDescriptor getItemDescriptor(Element pItem) throws RepositoryException {
    String name = pItem.getAttribute("item-descriptor");
    RepositoryItemDescriptor d = mRepository.getItemDescriptor(name);
    if (d == null)
      throw new RepositoryException("No item descriptor " + name + " in " + mRepository.getRepositoryName());
    return d;
  }

  /**
   * Returns the property values of the item's XML, by name, converted to the properties'
   * types (items are looked up by id).
   */
  public Map<String, Object> getPropertyValues(Element pItem) throws RepositoryException {
    RepositoryItemDescriptor d = getItemDescriptor(pItem);
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    // getElementsByTagName finds property elements at any depth. A repeated name overwrites the
    // earlier value but keeps its first position in the LinkedHashMap.
    NodeList props = pItem.getElementsByTagName("property");
    for (int i = 0; i < props.getLength(); i++) {
      Element p = (Element) props.item(i);
      String name = p.getAttribute("name");
      DynamicPropertyDescriptor pd = d.getPropertyDescriptor(name);
      // The instanceof test also fails for a null descriptor, so an unknown property name throws
      // here.
      if (!(pd instanceof RepositoryPropertyDescriptor))
        throw new RepositoryException("No property " + name + " in item descriptor " + d.getItemDescriptorName());
      // null="true" stores an explicit null, which differs from an absent key:
      // getRepositoryItemsFromXML turns it into an is-null clause.
      values.put(name, "true".equals(p.getAttribute("null")) ? null :
                 valueOf(p, (RepositoryPropertyDescriptor) pd));
    }
    return values;
  }

  Object valueOf(Element pProperty, RepositoryPropertyDescriptor pDesc) throws RepositoryException {
    Class t = pDesc.getPropertyType();
    if (t != null && Collection.class.isAssignableFrom(t)) {
      // A Set-typed property gets a LinkedHashSet, which keeps document order and drops repeated
      // values; other collections get an ArrayList.
      Collection<Object> c = Set.class.isAssignableFrom(t) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
      NodeList vals = pProperty.getElementsByTagName("value");
      for (int j = 0; j < vals.getLength(); j++)
        c.add(convert(vals.item(j).getTextContent(), pDesc.getComponentPropertyType(),
                      pDesc.getComponentItemDescriptor()));
      return c;
    }
    return convert(pProperty.getTextContent(), t, pDesc.getPropertyItemDescriptor());
  }

  Object convert(String pText, Class pType, RepositoryItemDescriptor pItemType) throws RepositoryException {
    // The trimmed text is used for ids and parsing, but string and untyped values keep their
    // whitespace: " 42 " becomes 42 for an Integer property, " 42 " for a String property.
    String s = pText.trim();
    // An item-typed value is the id of an item of that descriptor, looked up in the same
    // repository.
    if (pItemType != null)
      return mRepository.getItem(s, pItemType.getItemDescriptorName());
    try {
      if (pType == null || pType == String.class || pType == Object.class) return pText;
      if (pType == Integer.class || pType == Integer.TYPE) return Integer.valueOf(s);
      if (pType == Long.class || pType == Long.TYPE) return Long.valueOf(s);
      if (pType == Double.class || pType == Double.TYPE) return Double.valueOf(s);
      if (pType == Boolean.class || pType == Boolean.TYPE) return Boolean.valueOf(s);
      // The pattern is chosen by length: ten characters or fewer use the date-only pattern, longer
      // text the one with a time.
      if (Date.class.isAssignableFrom(pType))
        return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
    }
    catch (NumberFormatException | ParseException e) {
      // pType is never null here, since a null type returned the text above.
      throw new RepositoryException("Bad " + pType.getName() + " value " + pText, e);
    }
    // Types without a case above, such as Float, come back as the original text.
    return pText;
  }

  /**
   * Returns the items of the repository whose given properties equal those of the item's XML;
   * null if the XML has none of them or no item matches.
   */
  public RepositoryItem[] getRepositoryItemsFromXML(String pXML, String[] pMatchProperties)
    throws RepositoryException {
    Element item = parseItem(pXML);
    Map<String, Object> values = getPropertyValues(item);
    RepositoryView view = mRepository.getView(getItemDescriptor(item).getItemDescriptorName());
    QueryBuilder b = view.getQueryBuilder();
    List<Query> clauses = new ArrayList<Query>();
    // Match properties missing from the XML are skipped. For match properties name and boss with
    // only name set to Ann, the query is the single clause name = "Ann".
    for (String p : pMatchProperties) {
      if (!values.containsKey(p))
        continue;
      Object v = values.get(p);
      clauses.add(v == null ? b.createIsNullQuery(b.createPropertyQueryExpression(p)) :
                  b.createComparisonQuery(b.createPropertyQueryExpression(p),
                                          b.createConstantQueryExpression(v), QueryBuilder.EQUALS));
    }
    // With no usable clause the repository is not queried at all.
    if (clauses.isEmpty())
      return null;
    // One clause is used on its own; two or more are joined with AND.
    Query q = clauses.size() == 1 ? clauses.get(0) : b.createAndQuery(clauses.toArray(new Query[clauses.size()]));
    return view.executeQuery(q);
  }
}
