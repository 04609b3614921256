package atg.service.fluoroscope;

/**
 * Something a sensor saw while a request ran (a page included, a component called ...), with
 * when it happened and where in the page's output. An event that opens a span of work names
 * the class of the event that closes it; the closing event is tied back to its opener.
 */
public class SensorEvent {

  private final long mTime;
  private final long mOffset;
  private final String mShortDescription;
  private final Class mEndEventClass;
  private final boolean mEndEvent;
  private SensorEvent mBeginEvent;

  /**
   * Creates an event.
   * @param pShortDescription what happened
   * @param pOffset where in the page's output it happened
   * @param pEndEventClass the class of the event that closes this one, or null
   * @param pEndEvent true if the event closes an earlier one
   */
  public SensorEvent(String pShortDescription, long pOffset, Class pEndEventClass, boolean pEndEvent) {
    mTime = System.currentTimeMillis();
    mShortDescription = pShortDescription;
    mOffset = pOffset;
    mEndEventClass = pEndEventClass;
    mEndEvent = pEndEvent;
  }

  /** @return when the event happened */
  public long getTime() { return mTime; }

  /** @return where in the page's output the event happened */
  public long getOffset() { return mOffset; }

  /** @return what happened */
  public String getShortDescription() { return mShortDescription; }

  /** @return the class of the event that closes this one, or null */
  public Class getEndEventClass() { return mEndEventClass; }

  /** @return true if the event closes an earlier one */
  public boolean isEndEvent() { return mEndEvent; }

  /** @return the event this one closes, or null */
  public SensorEvent getBeginEvent() { return mBeginEvent; }

  /**
   * Ties a closing event to its opener.
   * @param pBeginEvent the opener
   */
  public void setBeginEvent(SensorEvent pBeginEvent) { mBeginEvent = pBeginEvent; }

  /** @return how long the span took, for a closing event; else -1 */
  public long getDuration() { return mBeginEvent == null ? -1 : mTime - mBeginEvent.getTime(); }

  @Override
  public String toString() { return mShortDescription; }
}
