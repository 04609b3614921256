package atg.service.perfmonitor;

import java.util.Vector;

/** 
 * This pool contains objects that are used by the performance classes.  The
 * objects are created on the fly, but will be returned to the pool when the
 * caller is done with the object.
 */
 
public class PerformancePool {

  //-------------------------------------
  //// Static Variables and Constants ////
  //-------------------------------------

  /** The version of this class. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/perfmonitor/PerformancePool.java#3 $$Change: 1174377 $";


  //-----------------------------------
  //// Instance Variables          ////
  //-----------------------------------

 /** The number of Objects that will live in the pool by default. */
 int mInitialSize = 0;

 /** The class that this object creates instances of. */
 private Class mClass = null;

 /** The storage for the pool objects. */
 private Vector mObjects = null;

 // is this pool enabled?
 private boolean mEnabled = true;
 /**
  * When disabled, getObject builds a fresh object on every call and returnObject drops whatever it
  * is given, so the vector is left alone in both directions.
  */
 public void setEnabled( boolean pEnabled ) { mEnabled = pEnabled; }
 public boolean isEnabled() { return mEnabled; }

  //---------------------------------------
  //// Constructors                      ////
  //---------------------------------------

  /** 
   * Create a pool of objects that are expected to be Resetable.  Ensure that
   * objects are initialized by creating with the empty constructor.
   *
   * @param pClassName The class to create instances of.
   * @param pInitialSize The number of instances that an object pool will hold.
   * @exception ClassNotFoundException If Class.forName(pClassName) throws a 
   *  ClassNotFoundException
   */
  
  public PerformancePool( String pClassName, int pInitialSize ) 
   throws ClassNotFoundException
  {
    // mInitialSize also sets the refill amount used whenever getObject finds the pool empty.
    mInitialSize = pInitialSize;
    
    // grab the class of the object.
    mClass = Class.forName( pClassName );

    // initialize our objects!    
    mObjects = new Vector( mInitialSize );
    // A creation that throws is skipped without retry, so the pool can start with fewer than
    // mInitialSize entries, or with none.
    for ( int i=0; i<mInitialSize; i++ ) {
      try {
        mObjects.addElement( createObject() );
      }
      catch ( InstantiationException excep ) {}
      catch ( IllegalAccessException excep ) {}
    } // initialized the whole Object Pool

  } // constructor


  //-------------------------------------
  //// Public Methods                  ////
  //-------------------------------------

  // These methods are available for calling by the general public.

  /** 
   * This method serves the sole purpose of creating the object.  Useful to
   * override this method to avoid the PerformancePool from having to do so much 
   * reflection to create the objects.
   *
   * @return The newly created object to maintain.
   * @exception InstantiationException If Class.newInstance() on mClass throws 
   *  an InstantiationException.
   * @exception IllegalAccessException If Class.newInstance() on mClass throws
   *  an IllegalAccessException.
  */

  public Object createObject() 
   throws InstantiationException, IllegalAccessException
  {
    // The class needs an accessible no-argument constructor. Otherwise this throws, and the
    // callers in this class swallow the exception.
    return mClass.newInstance();
  } // createObject()


  /**
   * Checks that the object is an instance of the class this pool creates.
   * @param pObject The object to validate.
   * @return Whether or not the object passes validation.
   */

  public boolean validateObjectType( Object pObject )
  {
    // null is never an instance, so returnObject also drops null as well as objects of other
    // classes.
    return mClass.isInstance( pObject );
  } // validateObjectType()


  /**
   * Returns an object that is ready to be used.  Currently, the implementation
   * assumes that there will be spillover, so instead of creating one object
   * at a time, it creates an amount equal to a percentage of the starting
   * pool size to avoid too much reflection overhead.
   */

  public Object getObject() {

    // We really should try to eliminate the need to synchronize in this
    //   method.  If we eliminate this, the code could be simplified
    //   tremendously.

    // initialize the object that will be returned....
    Object object = null;
    
    if ( !isEnabled() ) {
      try {
        return createObject();
      } catch ( InstantiationException excep ) {
      } catch ( IllegalAccessException excep ) { }
      return object;
    } // create a new object, if needed at all.
    
    try {
      // Taking from the front while returnObject appends at the end hands out the longest-waiting
      // object first.
      synchronized ( mObjects ) {
        object = mObjects.elementAt( 0 );
        // This may mean thrashing of the vector's internal buffer!!!!
        mObjects.removeElementAt( 0 );
      } // synchronize the object access.
    }

    catch ( ArrayIndexOutOfBoundsException excep ) {
      // An empty vector makes elementAt(0) throw, and that is the signal to refill. Refill size is
      // 25% of mInitialSize, rounded, but never below one: 10 gives round(2.5) = 3, while 1 or 0
      // gives 1.
      synchronized( mObjects ) {

        // we ran out of objects, so create
        // 25% of the initial size in new objects (at least one)
        long allocSize = Math.max( 1L, Math.round( mInitialSize * .25 ) );
        
        // create 25% extra, as determined above...
        for ( long i=0; i<allocSize; i++ ) {
          try {  mObjects.addElement( createObject() ); }
          catch ( InstantiationException ex ) {}
          catch ( IllegalAccessException ex ) {}
        } // create the 25% of the initial mInitialSize

        // The vector's lock is held across both refill and removal, so no other thread can drain
        // the new entries in between.
        if ( !mObjects.isEmpty() ) {
          object = mObjects.elementAt( 0 );
          mObjects.removeElementAt( 0 );
        }

      } // synchronize...

    } // couldn't find an object... create more objects to use

    // return the object we need.
    return object;

  } // getObject()

  
  /** 
   * Adds objects back to the object pool.  We need to do some magic here...
   * to ensure that we can safely remove the object from internal data 
   * structures and pass them off to other threads.
   */
  
  public void returnObject( Object pObject ) {
   
    // Objects returned while the pool is disabled are not kept, even if they came from the pool
    // earlier.
    if ( !isEnabled() ) return; // don't do anything at all if not enabled...
    
    // I think it is necessary to check for the correctness of the data type here.
    if ( validateObjectType( pObject ) ) {
      // call reset on all the Resetable objects.
      if ( pObject instanceof Resetable ) 
        ((Resetable)pObject).reset();
          
      // if the values are all reset, throw it on the end of the pool to be reused.
      mObjects.addElement( pObject );
    }
    
  } // returnObject()

} // class PerformancePool
