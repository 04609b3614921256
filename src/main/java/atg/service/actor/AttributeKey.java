package atg.service.actor;

/**
 * The key of an attribute of a model: metadata that describes the model's object, kept apart
 * from the object's own properties.
 */
public interface AttributeKey {
}
