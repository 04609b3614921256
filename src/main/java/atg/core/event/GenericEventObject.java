/*
 * An event with a source, a fixed target and data that can be replaced after construction.
 */
package atg.core.event;

import java.util.EventObject;

public class GenericEventObject<T, D> extends EventObject {

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/event/GenericEventObject.java#1 $";
  private T mEventTarget;
  private D mEventData;

  public T getEventTarget() {
    return mEventTarget;
  }

  public D getEventData() {
    return mEventData;
  }

  public void setEventData(D pEventData) {
    mEventData = pEventData;
  }

  /**
   * EventObject's constructor throws IllegalArgumentException when pSource is null.
   */
  public GenericEventObject(Object pSource, T pEventTarget, D pEventData) {
    super(pSource);
    mEventTarget = pEventTarget;
    mEventData = pEventData;
  }
}
