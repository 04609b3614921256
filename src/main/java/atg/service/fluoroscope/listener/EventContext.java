package atg.service.fluoroscope.listener;

import atg.core.util.ArrayStack;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.service.fluoroscope.SensorEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the sensor events of one context, keyed by identity hash. End events are paired with their
 * begin events through a stack of begin events that are still open.
 */
public class EventContext
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/fluoroscope/listener/EventContext.java#4 $$Change: 1179550 $";

  static final VariableArgumentApplicationLogging sLogger;
  public static final String ATTR_GLOBAL_EVENT_CONTEXT = "atg.service.fluoroscope.listener.EventContext.attrGlobalEventContext";
  public static final String ATTR_SESSION_EVENT_CONTEXT = "atg.service.fluoroscope.listener.EventContext.attrSessionEventContext";

  /**
   * Constructor takes the context identifier and the maximum number of events
   * to keep (unbounded if not positive). The context identifier is any string
   * which should uniquely identify the context.
   */
  public EventContext(String pContextId, int pMaxSize) {
    mContextId = pContextId;
    // A positive pMaxSize gives a map that evicts its oldest entry. Zero or a negative value gives
    // a map that never evicts.
    if (pMaxSize > 0)
      mIdentityHashToSensorEvent = Collections.synchronizedMap(createBoundedIntToSensorEventMap(pMaxSize));
    else {
      // Lookups also accept a decimal String key, so an id taken from request text works. A
      // non-numeric String throws NumberFormatException, and any other key type yields null.
      mIdentityHashToSensorEvent = Collections.synchronizedMap(new LinkedHashMap<Integer, SensorEvent>() {
        @Override
		public SensorEvent get(Object pKey) {
          if (pKey instanceof Integer)
            return super.get(pKey);
          if (pKey instanceof String) {
            int iValue = Integer.parseInt((String) pKey);
            return super.get(new Integer(iValue));
          }
          return null;
        }
      });
    }
  }

  /** returns milliseconds of when first event added to the context */
  public long getFirstAddedEventTime() {
    return mFirstAddedEventTime;
  }

  /** returns milliseconds of when last event added to the context */
  public long getLastAddedEventTime() {
    return mLastAddedEventTime;
  }

  /**
   * Returns the context identifier associated with this EventContext. It is the
   * same object passed in to the constructor.
   */
  public String getContextId() {
    return mContextId;
  }

  /**
   * Returns the context identifier with each '/' replaced by '|', for use as a
   * name in a naming context.
   */
  public String getNameForNameContext() {
    return getContextId().replace('/', '|');
  }

  /**
   * Returns the synchronized Map of identity hashcode to SensorEvent objects
   * associated with the context.
   */
  public Map<Integer, SensorEvent> getIdentityHashToSensorEvent() {
    return mIdentityHashToSensorEvent;
  }

  /**
   * Adds the given event to this context.
   */
  public void addSensorEvent(SensorEvent pEvent) {
    if (pEvent == null)
      return;

    // A later event with an equal identity hash replaces the stored entry.
    mIdentityHashToSensorEvent.put(System.identityHashCode(pEvent), pEvent);
    
    // Zero means "not yet set". Events may arrive out of time order, so the earliest and latest
    // times seen are kept.
    if (mFirstAddedEventTime == 0 || mFirstAddedEventTime > pEvent.getTime())
    	mFirstAddedEventTime = pEvent.getTime();
    
    if (mLastAddedEventTime == 0 || mLastAddedEventTime < pEvent.getTime())
    	mLastAddedEventTime = pEvent.getTime();

    // An event that names an end-event class opens a scope. It stays on the stack until a matching
    // end event arrives.
    if (pEvent.getEndEventClass() != null) {
      mContainingEvents.push(pEvent);
    } else if (pEvent.isEndEvent()) {
      SensorEvent parent = mContainingEvents.peek();
      if (parent == null) {
        sLogger.vlogWarning("Could not find begin event for close event: {0}",
            pEvent.getShortDescription());
      } else {
        if (parent.getEndEventClass().isAssignableFrom(pEvent.getClass())) {
          pEvent.setBeginEvent(parent);
          mContainingEvents.pop();
        } else {
          // The top of the stack does not match, so search the stack for an open event whose end
          // class accepts this one. If none does, return with the stack unchanged and this end
          // event unlinked.
          Iterator ancestors = mContainingEvents.iterator();
          SensorEvent ancestor;
          do {
            if (!ancestors.hasNext())
              return;
            ancestor = (SensorEvent) ancestors.next();

          } while (!ancestor.getEndEventClass().isAssignableFrom(pEvent
              .getClass()));

          // Pop every open event down to and including the match, warning once for each unclosed
          // event that is discarded.
          SensorEvent popped;
          while (ancestor != (popped = mContainingEvents.pop())) {
            sLogger.vlogWarning("Popping un-closed parent {0} for {1}",
                popped.getShortDescription(), pEvent.getShortDescription());
          }
          pEvent.setBeginEvent(ancestor);
        }
      }
    }
  }

  /**
   * Returns an array of all SensorEvents known to this EventContext, sorted
   * by event time.
   */
  public SensorEvent[] getSensorEvents() {
    List<SensorEvent> listEvents = null;
    // Copy while holding the map's lock, so no concurrent put or eviction runs during the copy.
    synchronized (mIdentityHashToSensorEvent) {
      listEvents = new ArrayList<SensorEvent>(mIdentityHashToSensorEvent.values());
    }

    // Make sure we always return the last viewed event.  Most of the time it should
    // already be in the list we just made, but, with the bounded maps, it could have
    // been discarded already even though an operation has a reference to one (e.g.
    // controller to view an operation while this page is generated)
    SensorEvent eventViewed = mLastViewed;
    if (eventViewed != null && !listEvents.contains(eventViewed))
      listEvents.add(eventViewed);
    
    SensorEvent[] events = listEvents.toArray(new SensorEvent[listEvents.size()]);
    Arrays.sort(events, new SensorEventByTimeComparator());
    return events;
  }

  /**
   * Returns the SensorEvent identified by the given identity hashcode.
   */
  public SensorEvent getSensorEvent(Integer pId) {
    if (pId == null)
      return null;
    
    SensorEvent eventFound = mIdentityHashToSensorEvent.get(pId);
    // A bounded map may already have evicted the event being viewed, so fall back to it.
    if (eventFound == null && mLastViewed != null)
      if (System.identityHashCode(mLastViewed) == pId.intValue())
        eventFound = mLastViewed;
      
    return eventFound;
  }
  
  /**
   * Performs same logic as {@link #getSensorEvent(Integer)}, except that the last
   * event viewed is saved.
   * 
   * @see #getSensorEvent(Integer) 
   */
  public SensorEvent getSensorEventForVeiwing(Integer pId) {
    SensorEvent event = getSensorEvent(pId);
    // A failed lookup leaves the previous last-viewed event in place.
    if (event != null)
      mLastViewed = event;
    
    return event;
  }

  /**
   * Creates a synchronized map that discards its eldest entry once it holds
   * more than pMaxSize entries.
   */
  protected Map<Integer, SensorEvent> createBoundedIntToSensorEventMap(final int pMaxSize) {
    // Entries stay in insertion order (access order is false), so the eldest is the first one
    // added, and re-putting a key keeps its place. With pMaxSize 3, the fourth new event evicts
    // the first.
    return Collections.synchronizedMap(new LinkedHashMap<Integer, SensorEvent>(pMaxSize, 0.75F, false) {

      protected boolean removeEldestEntry(Map.Entry<Integer, SensorEvent> eldest) {
        return size() > pMaxSize;
      }

      @Override
      public SensorEvent get(Object pKey) {

        if (pKey instanceof Integer) 
          return super.get((Integer)pKey);

        if (pKey instanceof String) {
          int iValue = Integer.parseInt((String)pKey);
          return super.get(new Integer(iValue));
        } 

        return null;
      }
    
    });
  }

  /**
   * Removes the SensorEvent identified by the given identity hashcode.
   */
  public void removeSensorEvent(Integer eventId) {
    if (eventId == null) return;
    mIdentityHashToSensorEvent.remove(eventId);
  }

  // Data members
  String mContextId;
  Map<Integer, SensorEvent> mIdentityHashToSensorEvent;
  /**
   * Begin events still waiting for their end event.
   */
  ArrayStack<SensorEvent> mContainingEvents = new ArrayStack<SensorEvent>();
  volatile SensorEvent mLastViewed;
  volatile long mFirstAddedEventTime;
  volatile long mLastAddedEventTime;

  static {
    sLogger = (VariableArgumentApplicationLogging) ClassLoggingFactory.getFactory().getLoggerForClass(EventContext.class);
  }

  public static class SensorEventByTimeComparator
      implements Comparator<SensorEvent> {

    public SensorEventByTimeComparator() {

    }

    public int compare(SensorEvent pEvent1, SensorEvent pEvent2) {
      if (pEvent1 == pEvent2)
        return 0;
      // Nulls sort after all events.
      if (pEvent1 == null)
        return 1;
      if (pEvent2 == null)
        return -1;

      // The result comes from the sign of the difference rather than a cast to int. A difference
      // of 2^32 ms would cast to 0 and wrongly report equal times.
      long lDiff = pEvent1.getTime() - pEvent2.getTime();
      if (lDiff == 0)
        return 0;
      else if (lDiff > 0)
        return 1;
      else
        return -1;
    }
  }
}
