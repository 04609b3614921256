package atg.xml.beans;

import atg.xml.ParsedTag;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

/**
 * Turns an element into a new bean of a class: each child element that an ElemToProperty names
 * is turned into an object by the processor and set as that property. Several children for an
 * array or List property are collected in document order.
 */
public class ElemToBean implements ElemHandler
{
  final String mElementName;
  final Class mBeanClass;
  final Map<String, PropertyDescriptor> mProperties = new HashMap<>();

  /**
   * @param pElementName the element name
   * @param pBeanClass the bean class, with a public no-argument constructor
   * @param pProperties which child elements set which properties
   * @throws IntrospectionException if a named property has no write method
   */
  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pProperties)
    throws IntrospectionException
  {
    mElementName = pElementName;
    mBeanClass = pBeanClass;
    Map<String, PropertyDescriptor> byName = new HashMap<>();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pBeanClass).getPropertyDescriptors())
      byName.put(pd.getName(), pd);
    for (ElemToProperty p : pProperties) {
      PropertyDescriptor pd = byName.get(p.getPropertyName());
      if (pd == null || pd.getWriteMethod() == null)
        throw new IntrospectionException("No writable property " + p.getPropertyName() +
                                         " in " + pBeanClass.getName());
      mProperties.put(p.getElementName(), pd);
    }
  }

  public String getElementName() {
    return mElementName;
  }

  static boolean isMulti(PropertyDescriptor pPd) {
    Class t = pPd.getPropertyType();
    return t.isArray() || List.class.isAssignableFrom(t);
  }

  public Object handleElement(ParsedTag pTag, ElemHandlerTagProcessor pProcessor)
    throws SAXException
  {
    try {
      Object bean = mBeanClass.getDeclaredConstructor().newInstance();
      LinkedHashMap<PropertyDescriptor, List<Object>> multi = new LinkedHashMap<>();
      for (ParsedTag child : pTag.getChildTags()) {
        PropertyDescriptor pd = mProperties.get(child.getName());
        if (pd == null)
          throw new SAXException("<" + child.getName() + "> cannot be inside <" + mElementName + ">");
        Object value = pProcessor.processTag(child);
        if (isMulti(pd)) multi.computeIfAbsent(pd, k -> new ArrayList<>()).add(value);
        else pd.getWriteMethod().invoke(bean, value);
      }
      for (Map.Entry<PropertyDescriptor, List<Object>> e : multi.entrySet()) {
        Class t = e.getKey().getPropertyType();
        Object v;
        if (t.isArray()) {
          v = Array.newInstance(t.getComponentType(), e.getValue().size());
          for (int i = 0; i < e.getValue().size(); i++) Array.set(v, i, e.getValue().get(i));
        }
        else v = e.getValue();
        e.getKey().getWriteMethod().invoke(bean, v);
      }
      return bean;
    }
    catch (ReflectiveOperationException | IllegalArgumentException exc) {
      throw new SAXException("Cannot make <" + mElementName + "> as " + mBeanClass.getName() +
                             ": " + exc, exc);
    }
  }
}
