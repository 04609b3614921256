package atg.nucleus.logging;

import java.util.EventObject;

/**
 * A message logged by a component: its text, the name of the component that
 * logged it, an optional Throwable, and the time it was made.  Each log level
 * has its own subclass.
 */
public abstract class LogEvent extends EventObject {

  static final long serialVersionUID = 1L;

  /** The message text, may be null */
  String mMessage;

  /** The name of the originating component, may be null */
  String mOriginator;

  /** The attached Throwable, may be null */
  Throwable mThrowable;

  /** The time the event was created */
  long mTimeStamp = System.currentTimeMillis();

  /**
   * Creates a log event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public LogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pOriginator == null ? "" : pOriginator);
    mMessage = pMessage;
    mOriginator = pOriginator;
    mThrowable = pThrowable;
  }

  /** @return the message text */
  public String getMessage() {
    return mMessage;
  }

  /** @return the name of the component that logged this event */
  public String getOriginator() {
    return mOriginator;
  }

  /** @return the attached Throwable, or null */
  public Throwable getThrowable() {
    return mThrowable;
  }

  /** @return the time the event was made, in milliseconds */
  public long getTimeStamp() {
    return mTimeStamp;
  }

  /** @return the name of the level, such as "info" */
  public abstract String getIdentifier();

  /** @return a one-line form of this event */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("**** ").append(getIdentifier()).append('\t')
      .append(new java.util.Date(mTimeStamp)).append('\t');
    if (mOriginator != null) sb.append(mOriginator);
    sb.append('\t');
    if (mMessage != null) sb.append(mMessage);
    else if (mThrowable != null) sb.append(mThrowable);
    return sb.toString();
  }
}
