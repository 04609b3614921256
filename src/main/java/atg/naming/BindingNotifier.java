package atg.naming;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A <code>BindingNotifier</code> provides a convenience implementation for
 * managing elements that may need to (be) listen(ed/ing) how they are added,
 * addressed, and removed in a {@link NameContext}. In order to use the class,
 * instantiate the class providing a reference to the NameContext will be used to
 * manage the objects. This helper will then respond to the {@link NameContext}
 * API calls including {@link #putElement(String, Object)} etc..
 * <p>
 * Additionally, one may refer to this helper from another helper via 
 * <code>
 * class Example extends BindingNotifier { 
 * 		public Example(){
 * 			super(null);
 * 		}
 * }
 * </code>
 * <p>
 * or
 * <p>
 * <code>
 * class Example {
 * 	BindingNotifier notifier = new BindingNotifier(pNameContext);
 * }
 * </code>
 * <p>
 * In the second case the notifier instance will be invoked to handle the
 * NameContext API calls.
 *  
 */
public class BindingNotifier 
    implements NameContextBindingEventSource, NameContextPreBindingEventSource {

    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/naming/BindingNotifier.java#3 $$Change: 1174377 $";

    /**
     * Zero-length and never written, so one shared instance can be returned to every caller that
     * finds no listeners.
     */
    static final NameContextPreBindingListener[] EMPTY_PREBINDING_CONTEXT_ARRAY = new NameContextPreBindingListener[0];
	/**
	 * Also used as the type token for toArray below; being zero-length, it makes toArray allocate
	 * a new, correctly sized array.
	 */
	static final NameContextBindingListener[] EMPTY_BINDING_CONTEXT_ARRAY  = new NameContextBindingListener[0] ;


    //-------------------------------------
    // member variables 
    //-------------------------------------

    /** A list of NameContextBindingListeners */
    volatile List<NameContextBindingListener> mBindingListeners;

    /** A list of NameContextPreBindingListeners */
    volatile List<NameContextPreBindingListener> mPreBindingListeners;

    /** The NameContext used by this Notifier */
    NameContext mNameContext;


    //-------------------------------------------------------------------------
    /**
     * Constructor accepting a NameContext.
     *
     *
     */
    
    public BindingNotifier (NameContext pContext){
        // A null context is accepted, as in the subclass example. Listener registration still
        // works, but the delegating NameContext methods will throw NullPointerException.
        super ();
        // Also used as the source of every event built here. EventObject rejects a null source
        // with IllegalArgumentException, so the notify methods need a non-null context.
        mNameContext=pContext;
    }
    



    //-------------------------------------
    // NameContextBindingEventSource methods 
    //-------------------------------------

    
    /**
     * Use {@link NameContextBindingListener} interface to handle adding,
     * removing, and the binding and unbinding of elements to the NameContext
     * with which this class was constructed.
     */
    public void addNameContextBindingListener (NameContextBindingListener pListener){
        // Creates the list on first use. Duplicates are not filtered, so a listener added twice is
        // notified twice per event.
        getBindingListeners ().add (pListener);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Remove the NameContextBindingListener specified by pListener from this
     * NameContext, causing it to cease receiving NameContextBindingEvents
     *
     *
     * @param pListener - the NameContextBindingListener to remove.
     */
    
    public void removeNameContextBindingListener (NameContextBindingListener pListener){
        // The check avoids creating the list just to remove from it. remove drops only the first
        // matching occurrence.
        if (hasBindingListeners ()) 
            getBindingListeners ().remove (pListener);
    }
    



    //-------------------------------------
    // NameContextPreBindingEventSource Members
    //-------------------------------------

    
    /**
     * Use {@link NameContextPreBindingListener} to be notified before elements
     * are bound and unbound to this NameContext.
     *
     * Add NameContext aware elements in order to receive binding
     * notifications
     *
     *
     * @param pListener - called prior to the element being bound
     */
    
    public void addNameContextPreBindingListener (NameContextPreBindingListener pListener){
        // Same rules as the binding list: lazily created, duplicates kept.
        getPreBindingListeners ().add (pListener);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Stop listening to notifications from objects associated with this
     * NameContext.
     *
     *
     * @param pListener - Called prior to the bind and unbind of object to the
     *        NameContext.
     */
    
    public void removeNameContextPreBindingListener (NameContextPreBindingListener pListener){
        // Does not create the list when nothing was ever added.
        if (hasPreBindingListeners ()) 
            getPreBindingListeners ().remove (pListener);
    }
    



    //-------------------------------------
    // NameContext methods 
    //-------------------------------------

    
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @param pName - name of the element that should be returned
     *
     * @return Object which is associated with the supplied pName
     */
    
    public Object getElement (String pName){
        // Throws NullPointerException if the notifier was constructed with a null context; the
        // same holds for every delegating method below.
        return mNameContext.getElement (pName);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @param pName - name with which element will be associated
     * @param pElement - object to be bound to the supplied pName
     */
    
    public void putElement (String pName, Object pElement){
        mNameContext.putElement (pName, pElement);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @param pName - The name of the object to be removed
     */
    
    public void removeElement (String pName){
        mNameContext.removeElement (pName);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @return true if supplied name is in use within this NameNode, otherwise
     *         false, indicating the pName is unused
     */
    
    public boolean isElementBound (String pName){
        return mNameContext.isElementBound (pName);
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @return an Enumeration of the names associated with this NameContext
     */
    
    public Enumeration listElementNames (){
        return mNameContext.listElementNames ();
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @return an Enumeration of the objects associated with this NameContext
     */
    
    public Enumeration listElements (){
        return mNameContext.listElements ();
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @return the containing NameContext or null if there is no containing name
     *         context
     */
    
    public NameContext getNameContext (){
        // Returns the wrapped context's own parent, not the wrapped context itself.
        return mNameContext.getNameContext ();
    }

    
    //-------------------------------------------------------------------------
    /**
     * Simply delegates to the {@link NameContext} with which this notifier was
     * constructed.
     *
     *
     * @return name of the Object
     */
    
    public String getName (){
        // The name of the wrapped context, not of any element bound in it.
        return mNameContext.getName ();
    }
    



    //-------------------------------------
    // NameContextBindingListener methods 
    //-------------------------------------

    
    /**
     * This method will be called when an object is bound to this NameContext.
     *
     *
     * @param pEvent - event containing information about the operation
     */
    
    public void nameContextElementBound (NameContextBindingEvent pEvent){
        
    }

    
    //-------------------------------------------------------------------------
    /**
     * This method will be called when an object is removed this NameContext.
     *
     *
     * @param pEvent - NameContextBindingEvent representing the event
     */
    
    public void nameContextElementUnbound (NameContextBindingEvent pEvent){
        
    }
    

    //-------------------------------------
    // utility methods 
    //-------------------------------------


    /**
     * Lazily creates the binding listener list.
     * 
     * @return A List of Binding Listeners
     */
    
    List<NameContextBindingListener> getBindingListeners (){
        // Double-checked lazy creation. The volatile read skips locking once the list exists, and
        // the second read under the lock keeps two racing threads from each installing a list and
        // losing the other's listeners.
        List<NameContextBindingListener> result = mBindingListeners;
        if (result == null) {
        	synchronized (this) {
        	    result = mBindingListeners;
            	if (result == null) 
                    result = mBindingListeners = new CopyOnWriteArrayList<NameContextBindingListener>();
            }
        }
        // Reads the volatile field again. It is non-null by now and no method here resets it, so
        // it is the same list held in result.
        return mBindingListeners;
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @return true if there are listeners
     */
    
    public boolean hasBindingListeners (){
      // Tests the field first so that asking does not create the list. Returns false both when no
      // list exists and when every listener was removed.
      return (mBindingListeners != null) && !getBindingListeners ().isEmpty ();
    }
    

    
    //-------------------------------------------------------------------------
    /**
     * Lazily creates the pre binding listener list.
     * 
     * @return A List of PreBinding Listeners
     */
    
    List<NameContextPreBindingListener> getPreBindingListeners (){
        // Same double-checked creation as getBindingListeners, guarded by the same monitor.
        List<NameContextPreBindingListener> result = mPreBindingListeners;
        if (result == null) {
        	synchronized (this) {
        	    result = mPreBindingListeners;
            	if (result == null) 
                    result = mPreBindingListeners = new CopyOnWriteArrayList<NameContextPreBindingListener>();
            }
        }
        return result;
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @return true if there are currently PreBinding listeners
     */
    
    public boolean hasPreBindingListeners (){
        // Like hasBindingListeners, this never creates the list.
        return   (mPreBindingListeners != null) && !getPreBindingListeners ().isEmpty ();
    }
    

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pName - name used to bind supplied pElement
     * @param pElement - object is logically added to this NameContext,
     *        and will receive notification of NameContextBindingEvents.
     */
    
    public void notifyAddedObject (String pName, Object pElement){
        // The element is told about its own binding even with no registered listeners. The event
        // is built only when someone will receive it. There is no null check here, unlike the
        // other notify methods: a null element skips the direct call but still reaches registered
        // listeners.
        if ((pElement instanceof NameContextBindingListener) || hasBindingListeners ()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pElement, mNameContext);
            if (pElement instanceof NameContextBindingListener) 
                ((NameContextBindingListener) pElement).nameContextElementBound (ev);
            // An element that is also registered as a listener receives this same event twice.
            sendBoundEvent (ev);
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pName - name used to unbind supplied pElement
     * @param pElement - object is logically removed from this NameContext,
     *        and will receive notification of NameContextBindingEvents.
     */
    
    public void notifyRemovedObject (String pName, Object pElement){
        // A null element produces no event at all, not even for registered listeners.
        if (pElement == null) 
            return;
        // Same ordering as notifyAddedObject: the element first, then the listeners. A registered
        // element is called twice.
        if ((pElement instanceof NameContextBindingListener) || hasBindingListeners ()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pElement, mNameContext);
            if (pElement instanceof NameContextBindingListener) 
                ((NameContextBindingListener) pElement).nameContextElementUnbound (ev);
            sendUnboundEvent (ev);
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pName - name used to unbind supplied pElement
     * @param pElement - object is about to be logically removed from this
     *        NameContext, and will receive notification of
     *        NameContextBindingEvents.
     */
    
    public void preNotifyRemovedObject (String pName, Object pElement){
        // A null element fires nothing.
        if (pElement == null) 
            return;
        // Pre-unbind order: the element itself first, then the pre-binding listeners.
        if ((pElement instanceof NameContextPreBindingListener) || hasPreBindingListeners ()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pElement, mNameContext);
            if (pElement instanceof NameContextPreBindingListener) 
                ((NameContextPreBindingListener) pElement).nameContextElementPreUnbound (ev);
            sendPreUnboundEvent (ev);
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pName - name used to bind supplied pElement
     * @param pElement - object is about to be logically added to this
     *        NameContext, and will receive notification of
     *        NameContextBindingEvents.
     */
    
    public void preNotifyAddedObject (String pName, Object pElement){
        // A null element fires nothing.
        if (pElement == null) 
            return;
        // The element first, then the pre-binding listeners. A registered element sees the event
        // twice.
        if ((pElement instanceof NameContextPreBindingListener) || hasPreBindingListeners ()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pElement, mNameContext);
            if (pElement instanceof NameContextPreBindingListener) 
                ((NameContextPreBindingListener) pElement).nameContextElementPreBound (ev);
            sendPreBoundEvent (ev);
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pEvent - notifies all interested listeners that an object has been
     *        bound
     */
    
    void sendBoundEvent (NameContextBindingEvent pEvent){
        // Iterates a copy-on-write snapshot, so a listener may add or remove listeners mid-loop
        // without ConcurrentModificationException. An exception from one listener stops the loop,
        // and later listeners are not called.
        if (hasBindingListeners ()) {
            for (NameContextBindingListener listener : getBindingListeners()) {
                listener.nameContextElementBound(pEvent);
            }
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pEvent - notifies all interested listeners that objects have been
     *        removed
     */
    
    void sendUnboundEvent (NameContextBindingEvent pEvent){
        // Same snapshot iteration and exception behavior as sendBoundEvent.
        if (hasBindingListeners ()) {
            for (NameContextBindingListener listenerCur : getBindingListeners()) {
                listenerCur.nameContextElementUnbound(pEvent);
            }
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pEvent - notifies all interested listeners that an object is going
     *        to be  bound
     */
    
    public void sendPreBoundEvent (NameContextBindingEvent pEvent){
        // Unlike the other send methods, this one is public. The same snapshot and exception rules
        // apply.
        if (hasPreBindingListeners ()) {
            for (NameContextPreBindingListener listener : getPreBindingListeners()){
                listener.nameContextElementPreBound (pEvent);
            }            
        }
    }

    
    //-------------------------------------------------------------------------
    /**
     * 
     * 
     * @param pEvent - notifies all interested listeners that an object 
     *        is about to be removed
     */
    
    void sendPreUnboundEvent (NameContextBindingEvent pEvent){
        // Same snapshot iteration as the other send methods.
        if (hasPreBindingListeners ()) {
            for (NameContextPreBindingListener listener : getPreBindingListeners()){
                listener.nameContextElementPreUnbound (pEvent);
            }
        }
    }
    


    //-------------------------------------
    // getters and setters 
    //-------------------------------------


    /**
     * Facility for handling pre binding notifications. When handling
     * NameContextPreBinding events from the associated NameContext. 
     * 
     * @return An array of the pre binding listeners, empty if there are none
     */
    
    public NameContextPreBindingListener [] getNameContextPreBindingListeners (){
        // Returns the shared empty array without creating the list.
        if (!hasPreBindingListeners ()) 
            return EMPTY_PREBINDING_CONTEXT_ARRAY;
        // toArray allocates a new array of the current size, so the caller gets a snapshot that
        // later adds and removes do not touch.
        NameContextPreBindingListener[] ret = getPreBindingListeners ().toArray (EMPTY_PREBINDING_CONTEXT_ARRAY);
        return ret;
    }

    
    //-------------------------------------------------------------------------
    /**
     * Invoked when binding to the NameContext which this notifier serves.
     * 
     *
     * @return An array of listeners to notify when addElement and removeElement are called.
     */
    
    public NameContextBindingListener [] getNameContextBindingListeners (){
        // Returns the shared empty array without creating the list.
        if (!hasBindingListeners ()) 
            return EMPTY_BINDING_CONTEXT_ARRAY;
        // The caller receives a fresh array, a snapshot of the current listeners.
        NameContextBindingListener[] ret = getBindingListeners ().toArray (EMPTY_BINDING_CONTEXT_ARRAY);
        return ret;
    }
    
}
