/*
 * Stores repository items as XML files and loads them back. loadItems walks one folder per item
 * descriptor and creates an item for each file. Only after every item is added does readProperties
 * fill in values, so a reference to any loaded item resolves through getItem. storeItem turns the
 * item's non-null property values into a DOM tree and writes it, indented, to the path from
 * fileOf; removeItem deletes that path. mRootDirectory must be set first: while it is null,
 * loading, storing and removing do nothing.
 */
package atg.adapter.xml;

import atg.adapter.html.SimpleRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.File;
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the items of an XMLRepositoryService as XML files, one a item, in a folder per item
 * descriptor under the root directory: rootDirectory/descriptor/id.xml, holding
 * <pre>
 * &lt;item descriptor="person" id="p1"&gt;
 *   &lt;property name="name"&gt;Ann&lt;/property&gt;
 *   &lt;property name="tags"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/property&gt;
 *   &lt;property name="boss" ref="p2"/&gt;
 * &lt;/item&gt;
 * </pre>
 */
public class XMLDataStore implements SimpleRepository.DataStore
{
  /**
   * Pattern used both to write and to parse Date values: date and time down to milliseconds, then
   * the zone offset, such as +0000.
   */
  static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /**
   * Folder whose per-descriptor subfolders hold the item files; null turns off all file reading
   * and writing.
   */
  File mRootDirectory;

  /** Sets the folder that holds the item files. */
  public void setRootDirectory(File pRootDirectory) {
    mRootDirectory = pRootDirectory;
  }

  public File getRootDirectory() {
    return mRootDirectory;
  }

  /**
   * Builds rootDirectory/descriptorName/id plus the repository's file extension; with root /data,
   * descriptor person, id p1 and extension .xml the result is /data/person/p1.xml.
   */
  File fileOf(SimpleRepository pRepository, RepositoryItem pItem) throws RepositoryException {
    return new File(new File(mRootDirectory, pItem.getItemDescriptor().getItemDescriptorName()),
                    pItem.getRepositoryId() + pRepository.getDefaultFileExtension());
  }

  /**
   * Sets each property of a new item that has a default value to that value.
   */
  public void populateDefaultProperties(MutableRepositoryItem pItem) throws RepositoryException {
    // Only properties whose descriptor is a RepositoryPropertyDescriptor with a non-null default
    // are set; all other properties are left untouched.
    for (DynamicPropertyDescriptor pd : pItem.getItemDescriptor().getPropertyDescriptors()) {
      if (pd instanceof RepositoryPropertyDescriptor &&
          ((RepositoryPropertyDescriptor) pd).getDefaultValue() != null)
        pItem.setPropertyValue(pd.getName(), ((RepositoryPropertyDescriptor) pd).getDefaultValue());
    }
  }

  /**
   * Reads every item file under the root directory, then resolves the item references.
   */
  public void loadItems(SimpleRepository pRepository) throws RepositoryException {
    // A missing root, or one that is not a folder, means there is nothing to load, so the
    // repository is left as it is.
    if (mRootDirectory == null || !mRootDirectory.isDirectory())
      return;
    Map<MutableRepositoryItem, Element> loaded = new LinkedHashMap<MutableRepositoryItem, Element>();
    try {
      for (String name : pRepository.getItemDescriptorNames()) {
        File[] files = new File(mRootDirectory, name).listFiles();
        // listFiles returns null when the descriptor has no folder, so that descriptor is skipped.
        if (files == null)
          continue;
        // Sorting by path fixes the order of the createItem calls, and the LinkedHashMap keeps
        // that order for adding and for reading properties.
        java.util.Arrays.sort(files);
        for (File f : files) {
          if (!f.getName().endsWith(pRepository.getDefaultFileExtension()))
            continue;
          // The item id comes from the root element's id attribute, while the descriptor comes
          // from the folder name, not from the descriptor attribute.
          Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
          MutableRepositoryItem item = pRepository.createItem(root.getAttribute("id"), name);
          loaded.put(item, root);
        }
      }
    }
    catch (RepositoryException e) {
      // A RepositoryException passes through as is; parser and I/O errors are wrapped, with the
      // root directory in the message.
      throw e;
    }
    catch (Exception e) {
      throw new RepositoryException("Cannot read the items of " + mRootDirectory, e);
    }
    // add all items before setting values, so that references can be resolved
    SimpleRepository.DataStore self = pRepository.getDataStore();
    // The data store is cleared while the items are added and filled, and the finally block puts
    // it back even when a property fails to read.
    pRepository.setDataStore(null);
    try {
      for (MutableRepositoryItem item : loaded.keySet())
        pRepository.addItem(item);
      for (Map.Entry<MutableRepositoryItem, Element> e : loaded.entrySet())
        readProperties(pRepository, e.getKey(), e.getValue());
    }
    finally {
      pRepository.setDataStore(self);
    }
  }

  void readProperties(SimpleRepository pRepository, MutableRepositoryItem pItem, Element pRoot)
    throws RepositoryException {
    RepositoryItemDescriptor d = pItem.getItemDescriptor();
    NodeList props = pRoot.getElementsByTagName("property");
    for (int i = 0; i < props.getLength(); i++) {
      Element p = (Element) props.item(i);
      // Each property element is matched by its name attribute; a name the descriptor lacks, or
      // one without a repository property descriptor, fails the whole load.
      String name = p.getAttribute("name");
      DynamicPropertyDescriptor pd = d.getPropertyDescriptor(name);
      if (!(pd instanceof RepositoryPropertyDescriptor))
        throw new RepositoryException("No property " + name + " in item descriptor " + d.getItemDescriptorName());
      RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pd;
      Object value;
      if (rpd.isMultiValued()) {
        // A Set-typed property gets a LinkedHashSet, so duplicates collapse while file order
        // stays; any other multi-valued type gets an ArrayList.
        Collection<Object> c = Set.class.isAssignableFrom(rpd.getPropertyType()) ?
          new LinkedHashSet<Object>() : new ArrayList<Object>();
        NodeList vals = p.getElementsByTagName("value");
        for (int j = 0; j < vals.getLength(); j++) {
          String text = vals.item(j).getTextContent();
          // In an item-valued collection each value is an id looked up in the component
          // descriptor; other values are converted by parse to the component type.
          c.add(rpd.getComponentItemDescriptor() != null ?
            pRepository.getItem(text, rpd.getComponentItemDescriptor().getItemDescriptorName()) :
            parse(text, rpd.getComponentPropertyType()));
        }
        value = c;
      }
      else if (rpd.getPropertyItemDescriptor() != null) {
        // A single item reference without a ref attribute becomes null.
        value = p.hasAttribute("ref") ?
          pRepository.getItem(p.getAttribute("ref"), rpd.getPropertyItemDescriptor().getItemDescriptorName()) : null;
      }
      else
        value = parse(p.getTextContent(), rpd.getPropertyType());
      pItem.setPropertyValue(name, value);
    }
  }

  /**
   * Converts text to the property's Java type; numbers, booleans and dates are trimmed first, so "
   * 42 " as Integer gives 42. Boolean.valueOf yields false for anything but true in any letter
   * case, and types not listed here get the raw text back.
   */
  static Object parse(String pText, Class pType) throws RepositoryException {
    try {
      if (pType == null || pType == String.class) return pText;
      if (pType == Integer.class) return Integer.valueOf(pText.trim());
      if (pType == Long.class) return Long.valueOf(pText.trim());
      if (pType == Double.class) return Double.valueOf(pText.trim());
      if (pType == Boolean.class) return Boolean.valueOf(pText.trim());
      if (pType == Date.class) return new SimpleDateFormat(DATE_FORMAT).parse(pText.trim());
    }
    catch (NumberFormatException | ParseException e) {
      // Bad numbers and dates become a RepositoryException naming the type and the text.
      throw new RepositoryException("Bad " + pType.getName() + " value: " + pText, e);
    }
    return pText;
  }

  /** Writes the item's file. */
  public void storeItem(SimpleRepository pRepository, RepositoryItem pItem) throws RepositoryException {
    if (mRootDirectory == null)
      return;
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement("item");
      root.setAttribute("descriptor", pItem.getItemDescriptor().getItemDescriptorName());
      root.setAttribute("id", pItem.getRepositoryId());
      doc.appendChild(root);
      for (DynamicPropertyDescriptor pd : pItem.getItemDescriptor().getPropertyDescriptors()) {
        Object v = pItem.getPropertyValue(pd.getName());
        // A null value writes no element, so on load that property is never set.
        if (v == null)
          continue;
        Element p = doc.createElement("property");
        p.setAttribute("name", pd.getName());
        // A referenced item is stored only by its id in the ref attribute, which readProperties
        // resolves against the property's item descriptor.
        if (v instanceof RepositoryItem)
          p.setAttribute("ref", ((RepositoryItem) v).getRepositoryId());
        else if (v instanceof Collection) {
          for (Object o : (Collection) v) {
            Element e = doc.createElement("value");
            // Each collection member is written as the item id, the DATE_FORMAT text for dates, or
            // String.valueOf otherwise.
            e.setTextContent(o instanceof RepositoryItem ? ((RepositoryItem) o).getRepositoryId() :
              o instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) o) : String.valueOf(o));
            p.appendChild(e);
          }
        }
        else if (v instanceof Date)
          p.setTextContent(new SimpleDateFormat(DATE_FORMAT).format((Date) v));
        else
          p.setTextContent(String.valueOf(v));
        root.appendChild(p);
      }
      File f = fileOf(pRepository, pItem);
      // Creates the descriptor folder if it is not there yet, so the first item of a descriptor
      // can be written.
      f.getParentFile().mkdirs();
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(f));
    }
    catch (RepositoryException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RepositoryException("Cannot write item " + pItem, e);
    }
  }

  /** Deletes the item's file. */
  public void removeItem(SimpleRepository pRepository, RepositoryItem pItem) throws RepositoryException {
    // Without a root directory there is no file, so nothing is removed.
    if (mRootDirectory != null)
      fileOf(pRepository, pItem).delete();
  }
}
