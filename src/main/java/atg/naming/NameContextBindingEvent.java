package atg.naming;

import java.util.EventObject;

/**
 * Represents an event fired from a NameContext when objects are added and removed.  This allows an object
 * to perform local behavior upon being bound/unbound to a parent structured within a NameContext hierachy.
 *
 * @see atg.naming.NameContextBindingListener
 */
public class NameContextBindingEvent
  extends EventObject
{
  /**
   * Fixed so that serialized events stay compatible while the field layout is unchanged.
   */
  static final long serialVersionUID = 3357549008242110057L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextBindingEvent.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  String mName;
  /**
   * Name and element are stored as given; either may be null.
   */
  Object mElement;

  //-------------------------------------
  // constructor(s)
  //-------------------------------------

  public NameContextBindingEvent(String pName, Object pElement, NameContext pNameContext) {
    // The context becomes the EventObject source, so a null context throws
    // IllegalArgumentException.
    super(pNameContext);
    mName = pName;
    mElement = pElement;
  }

  //-----------------------------------
  // member methods
  //-----------------------------------

  //-------------------------------------
  /**
   * Convenience method which returns the name under which the element is bound or unbound.
   */
  public String getName() {
    return mName;
  }

  //-------------------------------------
  /**
   * Convenience method which returns the element being bound or unbound.
   */
  public Object getElement() {
    return mElement;
  }

  //-------------------------------------
  public NameContext getNameContext() {
    // The source field of EventObject is transient, so after deserialization this returns null.
    return (NameContext) getSource();
  }
}
