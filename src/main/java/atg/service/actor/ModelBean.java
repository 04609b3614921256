package atg.service.actor;

/**
 * A model that wraps a bean. Its values are the bean's properties, except those that are put
 * into the model, which take the place of the property of the same name.
 */
public interface ModelBean extends Model {

  /**
   * @return the wrapped bean
   */
  Object getSource();

  /**
   * Gets a value: one put into the model, or else the bean's property.
   * @param pKey the property name
   * @return the value, or null if there is none
   */
  Object get(Object pKey);

  /**
   * Puts a value into the model, hiding the bean's property of that name. The bean is not
   * changed.
   * @param pKey the property name
   * @param pValue the value
   * @return the value put before under that name, or null
   */
  Object put(String pKey, Object pValue);

  /**
   * Sets an attribute on a child object of the model.
   * @param pChildKey the key of the child, relative to this model
   * @param pAttributeKey the attribute's key
   * @param pValue the attribute's value
   */
  void setAttribute(String pChildKey, AttributeKey pAttributeKey, Object pValue);

  /**
   * Gets an attribute of a child object of the model.
   * @param pChildKey the key of the child, relative to this model
   * @param pAttributeKey the attribute's key
   * @return the attribute's value, or null
   */
  Object getAttribute(String pChildKey, AttributeKey pAttributeKey);

  /**
   * Gets the value at a key relative to this model.
   * @param pChildKey the key, which may go several levels down
   * @return the value, or null
   */
  Object getSubValue(String pChildKey);

  /**
   * Puts a value at a key relative to this model, creating the levels between.
   * @param pChildKey the key, which may go several levels down
   * @param pValue the value
   */
  void putSubValue(String pChildKey, Object pValue);
}
