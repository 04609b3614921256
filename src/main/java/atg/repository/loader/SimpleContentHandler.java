package atg.repository.loader;

import atg.beans.DynamicPropertyConverterImpl;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A {@link ContentHandler} that sets an item's properties from the values a file names.
 * When the mapping's content is XML, each child element of the root element names a property
 * and holds its value as text (an element that repeats gives a multi-valued property its
 * values; &lt;repository-update-id&gt; is skipped); the XML first passes through the style
 * sheets of <code>transformer</code>, if set. Otherwise the file is in the properties format,
 * one property=value a line (a multi-valued property's values separated by commas).
 * A value is converted to the property's type; the value of a property that refers to items is
 * the id of the item; an empty value sets null.
 */
public class SimpleContentHandler extends GenericService implements ContentHandler
{
  /** The element of an XML file that holds the item's id, and names no property. */
  public static final String REPOSITORY_UPDATE_ID = "repository-update-id";

  XMLTransformer mTransformer;

  /** Sets the transformer whose style sheets XML content passes through first. */
  public void setTransformer(XMLTransformer pTransformer) { mTransformer = pTransformer; }
  /** Returns the transformer whose style sheets XML content passes through first, or null. */
  public XMLTransformer getTransformer() { return mTransformer; }

  /**
   * Returns a reader of the file's content, in the encoding the mapping's encoding typer gives
   * (UTF-8 if none).
   */
  static Reader openContent(File pFile, TypeMapping pMapping) throws IOException {
    String encoding = pMapping.getEncodingTyper() == null ? null :
      pMapping.getEncodingTyper().getEncodingType(pFile.getPath());
    return new InputStreamReader(new FileInputStream(pFile), encoding == null ? "UTF-8" : encoding);
  }

  /**
   * Sets the properties the file names on the item.
   * @exception LoaderException if the file cannot be read, names a property the item does not
   * have, or holds a value that does not convert to its property's type
   */
  public void setItemProperties(MutableRepositoryItem pItem, File pFile, TypeMapping pMapping)
    throws LoaderException
  {
    Map<String, Object> values;
    try (Reader in = openContent(pFile, pMapping)) {
      values = pMapping.isContentIsXML() ? readXML(in) : readProperties(in);
    }
    catch (LoaderException e) {
      throw e;
    }
    catch (Exception e) {
      throw new LoaderException(Util.msg("ContentHandler.cannotRead", pFile.getPath(), e), e);
    }
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      for (Map.Entry<String, Object> e : values.entrySet()) {
        Object pd = desc.getPropertyDescriptor(e.getKey());
        if (!(pd instanceof RepositoryPropertyDescriptor))
          throw new LoaderException(Util.msg("ContentHandler.noProperty", pFile.getPath(), e.getKey(),
                                             desc.getItemDescriptorName()));
        pItem.setPropertyValue(e.getKey(), toValue((RepositoryPropertyDescriptor) pd, e.getValue(), pFile));
      }
    }
    catch (RepositoryException e) {
      throw new LoaderException(e);
    }
  }

  /**
   * Converts the text (or list of texts) of a value to the property's type.
   */
  Object toValue(RepositoryPropertyDescriptor pProperty, Object pText, File pFile)
    throws LoaderException, RepositoryException
  {
    if ("".equals(pText))
      return null;
    Class type = pProperty.getPropertyType();
    if (type != null && RepositoryItem.class.isAssignableFrom(type)) {
      RepositoryItemDescriptor target = pProperty.getPropertyItemDescriptor();
      RepositoryItem item = target.getRepository().getItem(pText.toString().trim(),
                                                           target.getItemDescriptorName());
      if (item == null)
        throw new LoaderException(Util.msg("ContentHandler.noItem", pFile.getPath(), pProperty.getName(), pText));
      return item;
    }
    try {
      return DynamicPropertyConverterImpl.CONVERTER.convertValue(pProperty, pText);
    }
    catch (IllegalArgumentException e) {
      throw new LoaderException(Util.msg("ContentHandler.badValue", pFile.getPath(), pProperty.getName(),
                                         pText, e.getMessage()), e);
    }
  }

  Map<String, Object> readProperties(Reader pIn) throws IOException {
    Properties p = new Properties();
    p.load(pIn);
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (String name : p.stringPropertyNames())
      values.put(name, p.getProperty(name).trim());
    return values;
  }

  @SuppressWarnings("unchecked")
  Map<String, Object> readXML(Reader pIn) throws Exception {
    Reader in = (mTransformer == null) ? pIn : mTransformer.transform(pIn);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    Element root = factory.newDocumentBuilder().parse(new InputSource(in)).getDocumentElement();
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE || REPOSITORY_UPDATE_ID.equals(n.getNodeName()))
        continue;
      String text = n.getTextContent().trim();
      Object old = values.get(n.getNodeName());
      if (old == null)
        values.put(n.getNodeName(), text);
      else {
        List<Object> list;
        if (old instanceof List)
          list = (List<Object>) old;
        else {
          list = new ArrayList<Object>();
          list.add(old);
          values.put(n.getNodeName(), list);
        }
        list.add(text);
      }
    }
    return values;
  }
}
