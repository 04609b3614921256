package atg.service.actor;

/**
 * An object of a model graph (a map, list, set or bean) that carries attributes: metadata
 * about the object that are not among its values.
 */
public interface Model {

  /**
   * The attribute keys the framework itself uses.
   */
  public static enum StandardAttributeKey implements AttributeKey {
    /** The mime type of content that a model holds as a string, such as embedded JSON. */
    EmbeddedMimeType
  }

  /**
   * Sets an attribute.
   * @param pAttributeKey the attribute's key
   * @param pValue its value
   */
  void setAttribute(AttributeKey pAttributeKey, Object pValue);

  /**
   * Gets an attribute.
   * @param pAttributeKey the attribute's key
   * @return its value, or null
   */
  Object getAttribute(AttributeKey pAttributeKey);
}
