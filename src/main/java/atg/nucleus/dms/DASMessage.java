package atg.nucleus.dms;

import java.io.Serializable;

/**
 * The base of the serializable messages that components send to each other
 * through the message system (as the object of an ObjectMessage).
 */
public class DASMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Returns the properties of the message as "name[value]; " pairs;
   * subclasses append their own.
   * @return the text
   */
  public String toStringProperties() {
    return "";
  }

  @Override
  public String toString() {
    return getClass().getName() + ": " + toStringProperties();
  }
}
