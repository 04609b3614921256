package atg.beans;

/**
 * Describes a dynamic bean type as a whole: its name, display name and attributes.
 */
public class DynamicBeanDescriptor extends SerializableFeatureDescriptor
{
  static final long serialVersionUID = 1L;

  /** Constructs a descriptor with no name. */
  public DynamicBeanDescriptor() {
  }

  /**
   * Constructs a descriptor for a named bean type.
   * @param pName the type's name
   */
  public DynamicBeanDescriptor(String pName) {
    setName(pName);
  }
}
