/*
 * Reads an XML configuration that says how repository definitions become Java classes and turns it
 * into a tree of RJ* configuration objects, which main then passes to JavaGenerator to write
 * source. Parsing walks the DOM from the top down: parse builds a validating DocumentBuilder and
 * hands the root element to parseRepositoryToJava, which descends through repositories, item
 * descriptors and their properties, queries and methods, each level calling the next parse method
 * on matching child elements. Every object is created through a Factory, defaulting to this
 * parser, and the same factory reference is passed down every call. Single values are read by
 * getStringChild and getBooleanChild, which accept either a child element or an attribute of the
 * same name.
 */
package atg.repository.tojava;

import atg.xml.XMLFileEntityResolver;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own default Factory, creating RJ* objects reflectively through their no-argument
 * constructors.
 */
public class ConfigParser
implements Factory
{
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/ConfigParser.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------
  
  //-------------
  /**Calls parse(pIn, null), which uses this object as the factory.
   * @param pIn A Reader to read the XML input from.
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws IOException
   * @throws RepositoryToJavaException
   **/
  public RJRepositoryToJava parse(Reader pIn)
    throws SAXException, ParserConfigurationException, IOException,
           RepositoryToJavaException
  {
    // Passing null makes the two-argument parse use this parser as the factory.
    return parse(pIn, null);
  }

  //-------------
  /**Parses an XML document which defines the configuration for converting a
   * repository definition file into java classes.
   * @param pIn A Reader to read the XML input from.
   * @param pFactory A factory to use for constructing the RJ* objects.
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws IOException
   * @throws RepositoryToJavaException
   **/
  public RJRepositoryToJava parse(Reader pIn, Factory pFactory)
    throws SAXException, ParserConfigurationException, IOException,
           RepositoryToJavaException
  {
    // A null factory falls back to this object, so every later parse method can call pFactory
    // without a null check.
    if (pFactory == null) pFactory = this;

    // Get the DO-construction document parser
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Validation is on, so the document is checked against the DTD it declares.
    factory.setValidating(true);
    // do not pull in external general entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // External general entities are switched off before the builder is created, so the setting
    // applies to every parse this builder performs.
    DocumentBuilder builder = factory.newDocumentBuilder();
    XMLFileEntityResolver entityResolver = new XMLFileEntityResolver();
    // Entity lookups made by the builder, including the DTD that validation needs, go through
    // XMLFileEntityResolver.
    builder.setEntityResolver(entityResolver);

    // parse the config file
    InputSource insource = new InputSource(pIn);
    // The whole document is read into memory; the Reader is not closed here, so the caller keeps
    // ownership of it, as main does in its finally block.
    Document doc = builder.parse(insource);
    // The root element is passed on as the repository-to-java element without its name being
    // checked here.
    Node node = doc.getDocumentElement();

    return parseRepositoryToJava(node, pFactory);
  }
  
  RJRepositoryToJava parseRepositoryToJava(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    // The factory must return an RJRepositoryToJava or a subclass, or this cast throws
    // ClassCastException.
    RJRepositoryToJava ret = (RJRepositoryToJava) pFactory.newInstance(RJRepositoryToJava.class);
    
    ret.setInitializerClassName(getStringChild(pNode, "initializer-class-name"));
    
    // Each repository child element becomes one RJRepository, kept in document order; with none,
    // an empty array is set.
    Node[] n = getChildren(pNode, "repository");
    RJRepository[] val = new RJRepository[n.length];
    for (int i=0; i<n.length; i++) {
      val[i] = parseRepository(n[i], pFactory);
    }
    ret.setRepositories(val);
    
    ret.setFactory(pFactory);
    
    return ret;
  }
  
  protected RJRepository parseRepository(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    // Each setter receives null when neither a child element nor an attribute of that name exists,
    // so absent settings arrive as null, not as empty strings.
    RJRepository ret = (RJRepository) pFactory.newInstance(RJRepository.class);

    ret.setName(getStringChild(pNode, "name"));
    ret.setVersionedRepositoryName(getStringChild(pNode, "versioned-repository-name"));
    ret.setPackageName(getStringChild(pNode, "package-name"));
    ret.setHomeFactoryName(getStringChild(pNode, "home-factory-name"));
    ret.setHomeFactoryImplementsInterfaces(
      getStringChildren(pNode, "home-factory-implements-interface"));
    ret.setRepositoryHomesName(getStringChild(pNode, "repository-homes-name"));
    ret.setBeanHomesName(getStringChild(pNode, "bean-homes-name"));
    ret.setVersionedRepositoryHomesName(
      getStringChild(pNode, "versioned-repository-homes-name"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    // external is true only when its value is exactly "true"; a missing value, "TRUE" or "yes" all
    // give false.
    ret.setExternal(getBooleanChild(pNode, "external"));
    
    Node[] n = getChildren(pNode, "item-descriptor");
    // The factory makes this array, so its component type is the runtime class of the factory's
    // RJItemDescriptor objects, and elements built by the same factory fit in it.
    RJItemDescriptor[] val = (RJItemDescriptor[]) pFactory.newArrayInstance(RJItemDescriptor.class, n.length);
    for (int i=0; i<n.length; i++) {
      val[i] = parseItemDescriptor(n[i], pFactory);
    }
    ret.setItemDescriptors(val);
    
    // Lists such as excluded item descriptor names come only from child elements;
    // getStringChildren never looks at attributes.
    ret.setExcludeItemDescriptors(getStringChildren(pNode, "exclude-item-descriptor"));
    ret.setUseDefaultValuesForBeanProperties(
        getBooleanChild(pNode, "use-default-values-for-bean-properties"));
    
    return ret;
  }
  
  protected RJItemDescriptor parseItemDescriptor(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJItemDescriptor ret = (RJItemDescriptor) pFactory.newInstance(RJItemDescriptor.class);
    
    ret.setItemDescriptorName(getStringChild(pNode, "name"));
    ret.setObjectInterfaceName(getStringChild(pNode, "object-interface-name"));
    ret.setHomeInterfaceName(getStringChild(pNode, "home-interface-name"));
    ret.setObjectMethodsClass(getStringChild(pNode, "object-methods-class"));
    ret.setVersionedObjectMethodsClass(
      getStringChild(pNode, "versioned-object-methods-class"));
    ret.setHomeMethodsClass(getStringChild(pNode, "home-methods-class"));
    ret.setVersionedHomeMethodsClass(
      getStringChild(pNode, "versioned-home-methods-class"));
    ret.setObjectImplementsInterfaces(
      getStringChildren(pNode, "object-implements-interface"));
    ret.setHomeImplementsInterfaces(
      getStringChildren(pNode, "home-implements-interface"));
    ret.setCreateIsNonPublic(getBooleanChild(pNode, "create-is-non-public"));
    ret.setCreateReturnType(getStringChild(pNode, "create-return-type"));
    ret.setFindReturnType(getStringChild(pNode, "find-return-type"));
    ret.setGetterSetterType(getStringChild(pNode, "getter-setter-type"));
    ret.setCopyReadOnlyMembersToBean(
      getBooleanChild(pNode, "copy-read-only-to-bean"));
    ret.setTransformChangeAwareCollections(
      getBooleanChild(pNode, "transform-change-aware-collections"));
    ret.setCopyToParamType(getStringChild(pNode, "copyto-param-type"));
    ret.setHomeGetReturnType(getStringChild(pNode, "home-get-return-type"));

    Node[] propertyNodes = getChildren(pNode, "property");
    // This array comes from this parser's own newArrayInstance, not pFactory, so it is typed by
    // the class RJProperty itself while pFactory still builds each element; the same holds for the
    // query and method arrays below.
    RJProperty[] properties = (RJProperty[]) newArrayInstance(RJProperty.class, propertyNodes.length);
    for (int i=0; i<propertyNodes.length; i++) {
      properties[i] = parseProperty(propertyNodes[i], pFactory);
    }
    ret.setProperties(properties);
    
    ret.setExcludeProperties(getStringChildren(pNode, "exclude-property"));
    
    Node[] queryNodes = getChildren(pNode, "query");
    RJQuery[] queries = (RJQuery[]) newArrayInstance(RJQuery.class, queryNodes.length);
    for (int i=0; i<queryNodes.length; i++) {
      queries[i] = parseQuery(queryNodes[i], pFactory);
    }
    ret.setQueries(queries);
    
    Node[] objectMethodNodes = getChildren(pNode, "object-method");
    RJObjectMethod[] objectMethods = (RJObjectMethod[]) newArrayInstance(RJObjectMethod.class, objectMethodNodes.length);
    for (int i=0; i<objectMethodNodes.length; i++) {
      objectMethods[i] = parseObjectMethod(objectMethodNodes[i], pFactory);
    }
    ret.setObjectMethods(objectMethods);
    
    Node[] homeMethodNodes = getChildren(pNode, "home-method");
    RJHomeMethod[] homeMethods = (RJHomeMethod[]) newArrayInstance(RJHomeMethod.class, homeMethodNodes.length);
    for (int i=0; i<homeMethodNodes.length; i++) {
      homeMethods[i] = parseHomeMethod(homeMethodNodes[i], pFactory);
    }
    ret.setHomeMethods(homeMethods);
    
    return ret;
  }
  
  protected RJProperty parseProperty(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJProperty ret = (RJProperty) pFactory.newInstance(RJProperty.class);
    
    // The name element supplies the repository-side name and java-property-name the Java-side
    // name; either is null when absent.
    ret.setRepositoryName(getStringChild(pNode, "name"));
    ret.setJavaName(getStringChild(pNode, "java-property-name"));
    ret.setUseObjectPrimitive(getBooleanChild(pNode, "use-object-primitive"));
    ret.setUseUnderlyingType(getBooleanChild(pNode, "use-underlying-type"));
    ret.setIgnoreEnumeration(getBooleanChild(pNode, "ignore-enumeration"));
    ret.setEnumerationValueClass(getStringChild(pNode, "enumeration-value-class"));
    ret.setNonPublic(getBooleanChild(pNode, "non-public"));
    
    return ret;
  }
  
  RJQuery parseQuery(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJQuery ret = (RJQuery) pFactory.newInstance(RJQuery.class);

    ret.setName(getStringChild(pNode, "name"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    Node[] n = getChildren(pNode, "query-arg");
    // Query arguments keep document order, which is the order they are set on the query.
    RJQueryArg[] val = new RJQueryArg[n.length];
    for (int i=0; i<n.length; i++) {
      val[i] = parseQueryArg(n[i], pFactory);
    }
    ret.setQueryArgs(val);
    
    ret.setRql(getStringChild(pNode, "rql"));
    // expect-one is read with Boolean.valueOf, which ignores case, so "TRUE" gives true here
    // whereas getBooleanChild would give false; a missing value gives false.
    String expectOneStr = getStringChild(pNode, "expect-one");
    boolean expectOne = expectOneStr == null ? false : Boolean.valueOf(expectOneStr).booleanValue();
    ret.setExpectOne(expectOne);
    
    // find-count follows the same case-insensitive rule as expect-one.
    String findCountStr = getStringChild(pNode, "find-count");
    boolean findCount = findCountStr == null ? false : Boolean.valueOf(findCountStr).booleanValue();
    ret.setFindCount(findCount);
    
    // non-public, by contrast, must be exactly "true".
    ret.setNonPublic(getBooleanChild(pNode, "non-public"));
    
    return ret;
  }
  
  RJQueryArg parseQueryArg(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJQueryArg ret = (RJQueryArg) pFactory.newInstance(RJQueryArg.class);

    ret.setName(getStringChild(pNode, "name"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    ret.setArgClass(getStringChild(pNode, "arg-class"));
    ret.setRepositoryName(getStringChild(pNode, "repository-name"));
    ret.setItemDescriptorName(getStringChild(pNode, "item-descriptor-name"));
    
    return ret;
  }

  RJObjectMethod parseObjectMethod(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJObjectMethod ret = (RJObjectMethod) pFactory.newInstance(RJObjectMethod.class);
    
    ret.setName(getStringChild(pNode, "name"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    Node[] inputNodes = getChildren(pNode, "input");
    // Object methods use plain typed arrays, so these component types do not depend on any
    // factory.
    RJInput[] inputs = new RJInput[inputNodes.length];
    for (int i=0; i<inputNodes.length; i++) {
      inputs[i] = parseInput(inputNodes[i], pFactory);
    }
    ret.setInputs(inputs);
    
    Node[] implicitInputNodes = getChildren(pNode, "implicit-input");
    RJImplicitInput[] implicitInputs = new RJImplicitInput[implicitInputNodes.length];
    for (int i=0; i<implicitInputNodes.length; i++) {
      implicitInputs[i] = parseImplicitInput(implicitInputNodes[i], pFactory);
    }
    ret.setImplicitInputs(implicitInputs);
    
    // Only the first output element is read; when there is none, setOutput is never called and the
    // object keeps whatever value it started with.
    Node outputNode = getChild(pNode, "output");
    if (outputNode != null) {
      ret.setOutput(parseOutput(outputNode, pFactory));
    }
    
    Node[] exceptionNodes = getChildren(pNode, "exception");
    RJException[] exceptions = new RJException[exceptionNodes.length];
    for (int i=0; i<exceptionNodes.length; i++) {
      exceptions[i] = parseException(exceptionNodes[i], pFactory);
    }
    ret.setExceptions(exceptions);
    
    return ret;
  }
  
  RJHomeMethod parseHomeMethod(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJHomeMethod ret = (RJHomeMethod) pFactory.newInstance(RJHomeMethod.class);
    
    ret.setName(getStringChild(pNode, "name"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    Node[] inputNodes = getChildren(pNode, "input");
    RJInput[] inputs = (RJInput[]) newArrayInstance(RJInput.class, inputNodes.length);
    for (int i=0; i<inputNodes.length; i++) {
      inputs[i] = parseInput(inputNodes[i], pFactory);
    }
    ret.setInputs(inputs);
    
    Node[] implicitInputNodes = getChildren(pNode, "implicit-input");
    RJImplicitInput[] implicitInputs = (RJImplicitInput[]) newArrayInstance(RJImplicitInput.class, implicitInputNodes.length);
    for (int i=0; i<implicitInputNodes.length; i++) {
      implicitInputs[i] = parseImplicitInput(implicitInputNodes[i], pFactory);
    }
    ret.setImplicitInputs(implicitInputs);
    
    Node outputNode = getChild(pNode, "output");
    if (outputNode != null) {
      ret.setOutput(parseOutput(outputNode, pFactory));
    }
    
    Node[] exceptionNodes = getChildren(pNode, "exception");
    RJException[] exceptions = (RJException[]) newArrayInstance(RJException.class, exceptionNodes.length);
    for (int i=0; i<exceptionNodes.length; i++) {
      exceptions[i] = parseException(exceptionNodes[i], pFactory);
    }
    ret.setExceptions(exceptions);
    
    return ret;
  }

  RJInput parseInput(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJInput ret = (RJInput) pFactory.newInstance(RJInput.class);
    
    ret.setName(getStringChild(pNode, "name"));
    ret.setType(getStringChild(pNode, "type"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    return ret;
  }
  
  RJImplicitInput parseImplicitInput(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJImplicitInput ret = (RJImplicitInput) pFactory.newInstance(RJImplicitInput.class);
    
    ret.setName(getStringChild(pNode, "name"));
    ret.setType(getStringChild(pNode, "type"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    ret.setJndiName(getStringChild(pNode, "jndi-name"));
    
    // resolve-every-call defaults to true
    String resolve = getStringChild(pNode, "resolve-every-call");
    // Example: absent, blank, "True" or " true " all give true, because the value is trimmed and
    // compared ignoring case; "false" or any other text such as "no" gives false.
    if (resolve == null || resolve.trim().length() == 0
        || resolve.trim().equalsIgnoreCase(Boolean.TRUE.toString()))
      ret.setResolveEveryCall(true);
    else
      ret.setResolveEveryCall(false);
    
    return ret;
  }
  
  RJOutput parseOutput(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJOutput ret = (RJOutput) pFactory.newInstance(RJOutput.class);
    
    ret.setType(getStringChild(pNode, "type"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    return ret;
  }
  
  RJException parseException(Node pNode, Factory pFactory)
    throws RepositoryToJavaException
  {
    RJException ret = (RJException) pFactory.newInstance(RJException.class);
    
    ret.setType(getStringChild(pNode, "type"));
    ret.setDescription(getStringChild(pNode, "description"));
    ret.setDescriptionResource(getStringChild(pNode, "description-resource"));
    ret.setResourceBundle(getStringChild(pNode, "resource-bundle"));
    
    return ret;
  }

  //-------------
  /**
   * Return a single tag value.
   */
  protected static String getStringChild(Node pNode, String pName)
  {
    String ret = null;
    // A child element wins over an attribute of the same name; only element text is trimmed, while
    // an attribute value is returned as the DOM gives it.
    Node n = getChild(pNode, pName);
    // Example: for an element with attribute name="a" and a child name element holding " b ", the
    // result is "b".
    if (n != null)
      ret = getStringValue(n).trim();
    else
      ret = getAttributeValue(pNode, pName);
    
    return ret;
  } 
  
  static String getAttributeValue(Node pNode, String pName) {
    String ret = null;
    // Every caller passes an element node, for which getAttributes returns a map rather than null.
    NamedNodeMap attributes = pNode.getAttributes();
    // The attribute is looked up twice; the first lookup only decides between null and the value.
    ret = (attributes.getNamedItem(pName) == null ? null : attributes.getNamedItem(pName).getNodeValue());
    return ret;
  }
  
  static boolean getBooleanChild(Node pNode, String pName) {
    // The comparison is case-sensitive, and calling equals on the literal lets a missing value
    // count as false instead of throwing.
    return "true".equals(getStringChild(pNode, pName));
  }
  
    
  //-------------
  /**
   * Return all the given tag values as a String[].
   */
  static String[] getStringChildren(Node pNode, String pName)
  {
    String[] ret = null;
    Node[] n = getChildren(pNode, pName);
    // The result length equals the number of matching elements, so no match gives an empty array,
    // never null.
    ret = new String[n.length];
    for (int i = 0; i < n.length; i++)
      ret[i] = getStringValue(n[i]).trim();
    
    return ret;
  }
  
  //---------------------------------------------------------------------------
  // Static utility methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Return the first child node of type Node.ELEMENT_NODE and name pName
   * or null if a child is not found.
   */
  static Node getChild(Node pNode, String pName)
  {
    // Only direct children are searched; a matching element nested deeper is not found.
    NodeList childrenL = pNode.getChildNodes();
    if (childrenL != null)
    {
      // Scans in document order and stops at the first match, so a later element with the same
      // name is ignored.
      for (int i = 0; i < childrenL.getLength(); i++)
      {
        Node childNode = childrenL.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE &&
            pName.equals(childNode.getNodeName()))
        {
          return childNode;
        }
      }

    }
    return null;
  }
  
  //-------------------------------------
  /**
   * Return the array of child nodes Node.ELEMENT_NODE of type pName.
   * an empty array if no children match.
   */
  static Node[] getChildren(Node pNode, String pName)
  {
    // The raw List only ever holds Node objects, which makes the array conversion below succeed.
    List al = new ArrayList();
    NodeList childrenL = pNode.getChildNodes();
    if (childrenL != null)
    {
      for (int i = 0; i < childrenL.getLength(); i++)
      {
        Node childNode = childrenL.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE &&
            pName.equals(childNode.getNodeName()))
        {
          al.add(childNode);
        }
      }
    }
    // Matches keep document order, which is the order the parse methods fill their arrays in.
    return (Node[])al.toArray(new Node[al.size()]);
  }
  
  //-------------------------------------
  /**
   * Return a Node's entire content as a String.
   */
  public static String getStringValue(Node pNode)
  {
    StringBuffer buf = new StringBuffer();
    NodeList childrenL = pNode.getChildNodes();
    if (childrenL != null)
      for (int i = 0; i < childrenL.getLength(); i++)
      {
        Node childNode = childrenL.item(i);
        // Only direct text and CDATA children are joined, so an element holding "a", a nested
        // element with "x", then "c" yields "ac"; comments and the text of nested elements are
        // skipped.
        if (childNode.getNodeType() == Node.TEXT_NODE || 
            childNode.getNodeType() == Node.CDATA_SECTION_NODE)
          buf.append(childNode.getNodeValue());
      }
  
    return buf.toString();
  }
  
  
  
  //---------------------------------------------------------------------------
  
  //-------------------------------------
  /**Parses the XML file named by argument 0 and creates the file named by
   * argument 1.
   **/
  public static void main(String[] pArgs)
    throws IOException, SAXException, ParserConfigurationException,
           RepositoryToJavaException
  {
    ConfigParser parser = new ConfigParser();
    
    // pArgs[0] names the input XML file and pArgs[1] the output Java file; a missing argument
    // throws ArrayIndexOutOfBoundsException.
    String fname = pArgs[0];
    FileReader in = null;
    try {
      in = new FileReader(fname);
      // The output file is opened only after parsing succeeds, so a parse error neither creates
      // nor truncates it.
      RJRepositoryToJava config = parser.parse(in, parser);
      
      String outname = pArgs[1];
      OutputStream out = null;
      try {
        out = new FileOutputStream(outname);
        new JavaGenerator().generate(config, new PrintStream(out));
      } finally {
        // The inner finally closes the output stream before the outer one closes the reader,
        // whether or not generation throws.
        if (out != null) out.close();
      }
    } finally {
      if (in != null) in.close();
    }
  }
  
  //---------------------------------------------------------------------------
  // implements Factory
  //---------------------------------------------------------------------------
  
  //-------------------------------------
  /**The implementation just does a <code>pClass.newInstance()</code>.
   **/
  @Override
  public Object newInstance(Class pClass)
    throws RepositoryToJavaException
  {
    try {
      // Needs an accessible no-argument constructor; Class.newInstance also passes on any
      // exception that constructor throws without wrapping it.
      return pClass.newInstance();
    }
    catch (InstantiationException ex) {
      // Both reflective failures are turned into RepositoryToJavaException, which wraps the
      // original exception.
      throw new RepositoryToJavaException(ex);
    }
    catch (IllegalAccessException ex) {
      throw new RepositoryToJavaException(ex);
    }
  }
  
  //-------------------------------------
  /**The implementation creates an array capable of holding objects just
   * like those created by <code>newInstance(pClass)</code>
   **/
  @Override
  public Object[] newArrayInstance(Class pClass, int pLength)
    throws RepositoryToJavaException
  {
    // The component type is the runtime class of a freshly built instance, not pClass itself:
    // newArrayInstance(RJProperty.class, 3) builds one RJProperty, discards it and returns an
    // RJProperty[3] of nulls. Even a zero-length array therefore needs pClass to be instantiable;
    // an abstract class or interface fails with RepositoryToJavaException.
    return (Object[]) Array.newInstance(newInstance(pClass).getClass(), 
                                        pLength);
  }
} /* end of class ConfigParser */
