package atg.xml.tools.marshal;

import atg.nucleus.GenericService;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Marshals a bean into XML: walks the bean's readable properties and hands
 * each one to its BeanHandler as an element (StringBeanHandler builds the
 * XML as text, DocumentBeanHandler as a DOM Document).  The root element is
 * named by the BeanToXMLArgs parameters (MarshalConstants.ROOT_ELEMENT_NAME),
 * else after the bean's class.  A property that holds a bean becomes nested
 * elements; an array or Collection an element per item; a Map an element per
 * entry, named by its key.  Properties that are null are left out.
 */
public class BeanXMLMarshaller extends GenericService implements MarshallerProcessor {

  /** The element name of the items of an array or Collection */
  public static final String ITEM_ELEMENT = "item";

  /** The handler that builds the XML */
  BeanHandler mBeanHandler;

  /** @return the handler that builds the XML */
  public BeanHandler getBeanHandler() { return mBeanHandler; }

  /** @param pBeanHandler the handler that builds the XML */
  public void setBeanHandler(BeanHandler pBeanHandler) { mBeanHandler = pBeanHandler; }

  /**
   * Marshals the input bean through the bean handler.  A property that
   * cannot be read is recorded as an error in the result, under its name.
   * @param pParameters a Map (e.g. BeanToXMLArgs) of parameters, or null
   * @param pInput the bean
   * @return the result of the handler, with the XML and any errors
   * @exception Exception if the handler cannot make its result or context
   */
  public MarshalResult marshal(Object pParameters, Object pInput) throws Exception {
    if (pInput == null) throw new IllegalArgumentException("No bean to marshal");
    BeanHandler handler = getBeanHandler();
    if (handler == null) throw new IllegalStateException("No beanHandler set for " + getAbsoluteName());
    MarshalResult result = handler.getMarshalResultObject();
    BaseHandlerContext context = handler.getBeanHandlerContext();
    String root = null;
    if (pParameters instanceof Map)
      root = (String) ((Map) pParameters).get(MarshalConstants.ROOT_ELEMENT_NAME);
    if (root == null || root.trim().length() == 0)
      root = Introspector.decapitalize(pInput.getClass().getSimpleName());
    handler.startBeanParsing(pParameters, result, context);
    writeValue(pParameters, result, context, root, pInput, new IdentityHashMap<Object, Object>());
    handler.endBeanParsing(pParameters, result, context);
    return result;
  }

  /**
   * Writes a value as the element of the name.
   * @param pParams the parameters
   * @param pResult the result
   * @param pContext the handler's context
   * @param pName the element name
   * @param pValue the value, not null
   * @param pOpen the beans being written, which are not written again inside themselves
   */
  protected void writeValue(Object pParams, MarshalResult pResult, BaseHandlerContext pContext,
                            String pName, Object pValue, IdentityHashMap<Object, Object> pOpen) {
    BeanHandler handler = getBeanHandler();
    String className = pValue.getClass().getName();
    handler.startBeanProperty(pParams, pResult, pContext, className, pName, null);
    if (isSimple(pValue.getClass())) {
      handler.characters(pParams, pResult, pContext, String.valueOf(pValue));
    }
    else if (pOpen.containsKey(pValue)) {
      pResult.addError(pName, "Cycle: the " + className + " holds itself");
    }
    else {
      pOpen.put(pValue, pValue);
      if (pValue.getClass().isArray()) {
        for (int i = 0, n = Array.getLength(pValue); i < n; i++) {
          Object item = Array.get(pValue, i);
          if (item != null) writeValue(pParams, pResult, pContext, ITEM_ELEMENT, item, pOpen);
        }
      }
      else if (pValue instanceof Collection) {
        for (Object item : (Collection) pValue) {
          if (item != null) writeValue(pParams, pResult, pContext, ITEM_ELEMENT, item, pOpen);
        }
      }
      else if (pValue instanceof Map) {
        for (Iterator it = ((Map) pValue).entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          if (entry.getKey() != null && entry.getValue() != null)
            writeValue(pParams, pResult, pContext, entry.getKey().toString(), entry.getValue(), pOpen);
        }
      }
      else {
        writeProperties(pParams, pResult, pContext, pValue, pOpen);
      }
      pOpen.remove(pValue);
    }
    handler.endBeanProperty(pParams, pResult, pContext, className, pName);
  }

  /**
   * Writes the readable properties of a bean, each as an element.
   */
  void writeProperties(Object pParams, MarshalResult pResult, BaseHandlerContext pContext,
                       Object pBean, IdentityHashMap<Object, Object> pOpen) {
    PropertyDescriptor[] props;
    try {
      BeanInfo info = Introspector.getBeanInfo(pBean.getClass(), Object.class);
      props = info.getPropertyDescriptors();
    }
    catch (java.beans.IntrospectionException exc) {
      pResult.addError(pBean.getClass().getName(), exc);
      return;
    }
    for (PropertyDescriptor prop : props) {
      Method read = prop.getReadMethod();
      if (read == null) continue;
      Object value;
      try {
        value = read.invoke(pBean);
      }
      catch (Exception exc) {
        pResult.addError(prop.getName(), exc);
        continue;
      }
      if (value != null) writeValue(pParams, pResult, pContext, prop.getName(), value, pOpen);
    }
  }

  /**
   * @param pClass a class
   * @return true if values of the class are written as text
   */
  protected boolean isSimple(Class pClass) {
    return pClass.isPrimitive() || pClass == String.class || Number.class.isAssignableFrom(pClass)
      || pClass == Boolean.class || pClass == Character.class || pClass.isEnum()
      || java.util.Date.class.isAssignableFrom(pClass) || pClass == Class.class
      || CharSequence.class.isAssignableFrom(pClass);
  }
}
