package atg.xml.tools.marshal;

import java.util.HashMap;

/**
 * Receives the events of a bean being marshalled (the start and end of the whole bean, of each
 * property, and the text of property values) and builds the XML form in its context.
 */
public interface BeanHandler
{
  /**
   * The bean starts.
   * @param pParams the marshalling parameters
   * @param pResult where results go
   * @param pHandlerContext the handler's state
   */
  public void startBeanParsing(Object pParams, MarshalResult pResult,
                               BaseHandlerContext pHandlerContext);

  /**
   * The bean ends: the XML form is stored in the result.
   * @param pParams the marshalling parameters
   * @param pResult where results go
   * @param pHandlerContext the handler's state
   */
  public void endBeanParsing(Object pParams, MarshalResult pResult,
                             BaseHandlerContext pHandlerContext);

  /**
   * A property (an element) starts.
   * @param pParams the marshalling parameters
   * @param pResult where results go
   * @param pHandlerContext the handler's state
   * @param pClass the class of the property value, may be null
   * @param pBeanPropertyName the property name
   * @param pAttributes the element's attributes, may be null
   */
  public void startBeanProperty(Object pParams, MarshalResult pResult,
                                BaseHandlerContext pHandlerContext, String pClass,
                                String pBeanPropertyName, HashMap pAttributes);

  /**
   * A property (an element) ends.
   * @param pParams the marshalling parameters
   * @param pResult where results go
   * @param pHandlerContext the handler's state
   * @param pClass the class of the property value, may be null
   * @param pBeanPropertyName the property name
   */
  public void endBeanProperty(Object pParams, MarshalResult pResult,
                              BaseHandlerContext pHandlerContext, String pClass,
                              String pBeanPropertyName);

  /**
   * Text of a property value.
   * @param pParams the marshalling parameters
   * @param pResult where results go
   * @param pHandlerContext the handler's state
   * @param pCharacters the text
   */
  public void characters(Object pParams, MarshalResult pResult,
                         BaseHandlerContext pHandlerContext, String pCharacters);

  /**
   * @return a new result object of the handler's result class
   * @throws ClassNotFoundException if the class is missing
   * @throws InstantiationException if it cannot be made
   * @throws IllegalAccessException if it cannot be made
   */
  public MarshalResult getMarshalResultObject()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException;

  /**
   * @return a new context object of the handler's context class
   * @throws ClassNotFoundException if the class is missing
   * @throws InstantiationException if it cannot be made
   * @throws IllegalAccessException if it cannot be made
   */
  public BaseHandlerContext getBeanHandlerContext()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException;
}
