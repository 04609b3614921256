package atg.xcl;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binds an XCL document into a context. The children of the root element are bound in order;
 * those with a "name" attribute are put into the context under it:
 * <pre>
 * &lt;xcl serializable="false"&gt;
 *   &lt;object name="clock" class="my.Clock"&gt;
 *     &lt;property name="zone"&gt;UTC&lt;/property&gt;
 *     &lt;property name="alarm" ref="bell"/&gt;
 *     &lt;property name="next"&gt;&lt;object class="my.Alarm"/&gt;&lt;/property&gt;
 *     &lt;listener event="propertyChange" ref="logger"/&gt;
 *   &lt;/object&gt;
 *   &lt;vector name="times"&gt;&lt;value type="int"&gt;7&lt;/value&gt;&lt;ref name="clock"/&gt;&lt;/vector&gt;
 *   &lt;invoke name="start" method="start" target="clock"&gt;&lt;value type="long"&gt;5&lt;/value&gt;&lt;/invoke&gt;
 * &lt;/xcl&gt;
 * </pre>
 * An object is made by the ObjectBuilder class its "builder" attribute names
 * (DefaultObjectBuilder, which instantiates "class", by default; VectorBuilder for "vector");
 * an object whose builder is also a ContainerBuilder takes its value children as elements. A
 * property is assigned by the PropertyBuilder its "builder" attribute names
 * (DefaultPropertyBuilder by default), a listener by EventListenerBuilder. An invoke element
 * becomes an action, made by the FunctionBuilder its "builder" attribute names
 * (InvocationBuilder by default), that {@link XclContext#runActions} runs. A reference to a name
 * bound later in the document is assigned once the whole document is bound.
 */
public class XclContextBuilder implements ContextBuilder
{
  final Document mDocument;
  final XclContext mContext;
  final ClassLoader mClassLoader;

  /**
   * @param pDocument the XCL document
   * @param pContext the context to bind into
   * @param pClassLoader the loader of the builder classes the document names, null for default
   */
  public XclContextBuilder(Document pDocument, XclContext pContext, ClassLoader pClassLoader) {
    mDocument = pDocument;
    mContext = pContext;
    mClassLoader = pClassLoader;
  }

  public XclContext getContext() {
    return mContext;
  }

  /**
   * Binds every child of the root element, then completes the deferred references.
   * @throws XclException if the document cannot be bound
   */
  public void buildContext() throws XclException {
    for (Element e : children(mDocument.getDocumentElement())) {
      try {
        Object o;
        if ("invoke".equals(e.getTagName())) {
          o = buildAction(e);
          mContext.addAction((XclAction) o);
        }
        else o = buildObject(e);
        if (e.getAttribute("name").length() > 0) mContext.putElement(e.getAttribute("name"), o);
      }
      catch (UnsatisfiedReferenceException exc) {
        throw new XclException(exc.getMessage(), exc);
      }
    }
    mContext.resolve();
  }

  static List<Element> children(Element pElement) {
    List<Element> l = new ArrayList<>();
    NodeList nl = pElement.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i) instanceof Element) l.add((Element) nl.item(i));
    }
    return l;
  }

  Object instantiate(String pClassName) throws XclException {
    try {
      Class c = mClassLoader != null ? Class.forName(pClassName, true, mClassLoader)
        : Class.forName(pClassName);
      return c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException exc) {
      throw new XclException("Cannot make " + pClassName + ": " + exc, exc);
    }
  }

  Object builder(Element pElement, Object pDefault) throws XclException {
    String name = pElement.getAttribute("builder");
    return name.length() > 0 ? instantiate(name) : pDefault;
  }

  public Object buildObject(Node pNode) throws XclException, UnsatisfiedReferenceException {
    return buildValue(pNode).value;
  }

  public XclValue buildValue(Node pNode) throws XclException, UnsatisfiedReferenceException {
    Element e = (Element) pNode;
    switch (e.getTagName()) {
      case "null":
        return new XclValue(classFor(e.getAttribute("type"), Object.class), null);
      case "value":
        return textValue(e);
      case "ref": {
        Object o = mContext.resolveName(e.getAttribute("name"));
        if (o == null)
          throw new UnsatisfiedReferenceException("No object named " + e.getAttribute("name"));
        return new XclValue(classFor(e.getAttribute("type"), o.getClass()), o);
      }
      case "vector":
        return new XclValue(java.util.Vector.class, buildBean(e, builder(e, new VectorBuilder())));
      case "object":
        Object o = buildBean(e, builder(e, new DefaultObjectBuilder()));
        return new XclValue(classFor(e.getAttribute("type"), o.getClass()), o);
      default:
        throw new XclException("Unknown XCL element <" + e.getTagName() + ">");
    }
  }

  Class classFor(String pName, Class pDefault) throws XclException {
    if (pName == null || pName.length() == 0) return pDefault;
    switch (pName) {
      case "int": return Integer.TYPE;
      case "long": return Long.TYPE;
      case "boolean": return Boolean.TYPE;
      case "double": return Double.TYPE;
      case "float": return Float.TYPE;
      case "short": return Short.TYPE;
      case "byte": return Byte.TYPE;
      case "char": return Character.TYPE;
      default:
        try {
          return mClassLoader != null ? Class.forName(pName, false, mClassLoader)
            : Class.forName(pName);
        }
        catch (ClassNotFoundException exc) {
          throw new XclException("No class " + pName, exc);
        }
    }
  }

  XclValue textValue(Element pElement) throws XclException {
    Class type = classFor(pElement.getAttribute("type"), String.class);
    String text = pElement.getTextContent();
    if (type == String.class) return new XclValue(type, text);
    if (type == Character.TYPE || type == Character.class)
      return new XclValue(type, text.trim().charAt(0));
    PropertyEditor pe = PropertyEditorManager.findEditor(type);
    if (pe == null) throw new XclException("No property editor for " + type.getName());
    try {
      pe.setAsText(text.trim());
    }
    catch (IllegalArgumentException exc) {
      throw new XclException("Bad " + type.getName() + " value \"" + text + "\"", exc);
    }
    return new XclValue(type, pe.getValue());
  }

  /** Makes an object with its builder, then assigns its properties and adds its elements. */
  Object buildBean(Element pElement, Object pBuilder)
    throws XclException, UnsatisfiedReferenceException
  {
    if (!(pBuilder instanceof ObjectBuilder))
      throw new XclException(pBuilder + " is not an ObjectBuilder");
    Object bean = ((ObjectBuilder) pBuilder).buildObject(this, pElement);
    ContainerBuilder container = pBuilder instanceof ContainerBuilder
      ? (ContainerBuilder) pBuilder : null;
    if (container != null) container.configureContainer(this, bean, pElement);
    for (Element child : children(pElement)) {
      String tag = child.getTagName();
      if ("property".equals(tag))
        assign(bean, child, (PropertyBuilder) builder(child, new DefaultPropertyBuilder()));
      else if ("listener".equals(tag))
        assign(bean, child, new EventListenerBuilder());
      else if (container != null)
        container.addToContainer(this, bean, buildObject(child), child);
      else
        throw new XclException("<" + tag + "> cannot be inside <" + pElement.getTagName() + ">");
    }
    return bean;
  }

  /** Assigns a property or listener, deferring it if it refers to an object not bound yet. */
  void assign(final Object pBean, final Element pElement, final PropertyBuilder pBuilder)
    throws XclException, UnsatisfiedReferenceException
  {
    final String name = "listener".equals(pElement.getTagName())
      ? pElement.getAttribute("event") : pElement.getAttribute("name");
    String ref = pElement.getAttribute("ref");
    if (ref.length() > 0) {
      Object target = mContext.resolveName(ref);
      if (target != null) pBuilder.assignProperty(this, pBean, name, target, pElement);
      else mContext.addPending(() -> {
          Object t = mContext.resolveName(ref);
          if (t == null) throw new XclException("No object named " + ref);
          pBuilder.assignProperty(this, pBean, name, t, pElement);
        });
      return;
    }
    List<Element> kids = children(pElement);
    Object value = kids.isEmpty() ? pElement.getTextContent() : buildObject(kids.get(0));
    pBuilder.assignProperty(this, pBean, name, value, pElement);
  }

  /** Makes the action of an invoke element. */
  XclAction buildAction(Element pElement) throws XclException, UnsatisfiedReferenceException {
    FunctionBuilder fb = (FunctionBuilder) builder(pElement, new InvocationBuilder());
    Function f = fb.buildFunction(this, pElement);
    List<Element> kids = children(pElement);
    XclValue[] args = new XclValue[kids.size()];
    for (int i = 0; i < args.length; i++) args[i] = buildValue(kids.get(i));
    Object action = f.apply(this, args, pElement);
    if (!(action instanceof XclAction))
      throw new XclException("<invoke> built " + action + ", not an action");
    return (XclAction) action;
  }
}
