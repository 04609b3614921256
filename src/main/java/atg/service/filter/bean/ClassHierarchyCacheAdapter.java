package atg.service.filter.bean;

import atg.nucleus.GenericService;
import atg.service.cache.CacheAdapter;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Cache adapter that caches the class hierarchies used by the bean filtering mechanism.
 */
public class ClassHierarchyCacheAdapter extends GenericService implements CacheAdapter {

  //-----------------------------------------------------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/ClassHierarchyCacheAdapter.java#4 $$Change: 1179550 $";

  public static final long serialVersionUID = CLASS_VERSION.hashCode();
  /**
   * Message key handed to Messages.getString with the expected and the actual key type names.
   */
  private static final String ERROR_WRONG_TYPE = "atg.service.filter.bean.ClassHierarchyCacheAdapter.errorWrongType";

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Static Variables 
  //-----------------------------------------------------------------------------------------------------------------

  static private Instrumentation mInstrument = null;

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Factory Methods 
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * This method is used to setup the instrumentation service
   * 
   * @param args
   *          the agent arguments
   * @param pInstrument
   *          the instrumentation used to measure object sizes
   */
  public static void premain( String args, Instrumentation pInstrument ) {
    // JVM agent entry point, called only when this class is loaded as a Java agent. The size
    // methods dereference mInstrument, so they require that the agent was loaded.
    mInstrument = pInstrument;
  } // method premain

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Public Methods 
  //-----------------------------------------------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see atg.service.cache.CacheAdapter#getCacheElement(java.lang.Object)
   */
  public Object getCacheElement( Object pKey ) throws Exception {
    // Only Class keys are supported; any other key, including null, raises
    // IllegalArgumentException.
    if ( pKey instanceof Class ) {
      return getInheritance( (Class) pKey );
    } else {
      // A null key is reported as the text "null" rather than by a class name.
      throw new IllegalArgumentException( Messages.getString( ERROR_WRONG_TYPE,
                                                              new Object[]{ Class.class.getName(), ( pKey == null ? "null" : pKey.getClass().getName() ) } ) );
    }
  } // method getCacheElement

  //-----------------------------------------------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see atg.service.cache.CacheAdapter#getCacheElements(java.lang.Object[])
   */
  public Object[] getCacheElements( Object[] keys ) throws Exception {
    // if there are no elements on the input array, return null
    if ( keys == null || keys.length == 0 ) {
      if ( isLoggingDebug() ) {
        logDebug( "no cache elements to get. returning null" );
      }
      // Null or empty input yields null, not an empty array.
      return null;
    }

    Object[] ret = new Object[keys.length];

    // iterate over the input array, and set the values
    for ( int i = 0; i < keys.length; i++ ) {
      // The first key that fails aborts the whole batch; no partial results are returned.
      ret[i] = getCacheElement( keys[i] );
    }

    return ret;
  } // method getCacheElements

  //-----------------------------------------------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see atg.service.cache.CacheAdapter#getCacheKeySize(java.lang.Object)
   */
  public int getCacheKeySize( Object key ) {
    // Instrumentation.getObjectSize is a shallow size, so objects referenced by the key are not
    // counted.
    return (int) mInstrument.getObjectSize( key );
  } // method getCacheKeySize

  //-----------------------------------------------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see atg.service.cache.CacheAdapter#getCacheElementSize(java.lang.Object, java.lang.Object)
   */
  public int getCacheElementSize( Object element, Object key ) {
    // Shallow size again: for a List only the list object itself is measured, not the Class
    // objects it holds.
    return (int) mInstrument.getObjectSize( element );
  } // method getCacheElementSize

  //-----------------------------------------------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see atg.service.cache.CacheAdapter#removeCacheElement(java.lang.Object, java.lang.Object)
   */
  public void removeCacheElement( Object element, Object key ) {
  } // method removeCacheElement

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Private Methods 
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Returns an ordered inheritance hierarchy given a JavaBean Class object.
   * 
   * @param pClass
   *          the Class object from which to derive the inheritance hierarchy
   * @return the ordered inheritance hierarchy (0-most specific type, nth-is least specific type)
   * @throws ClassNotFoundException
   */
  private static List<Class> getInheritance( Class pClass ) throws ClassNotFoundException {
    // Breadth-first walk. For C extends B implements I, with B extends Object, the result is [C,
    // B, I, Object], so a class's direct interfaces precede its grandparent.
    Queue<Class> q = new LinkedList<Class>();
    List<Class> results = new ArrayList<Class>();

    Class c = pClass;

    q.add( c ); // special treatment of pClass
    results.add( c );

    while ( q.size() > 0 ) {
      c = q.remove();
      Class superclass = c.getSuperclass();
      // getSuperclass() is null for Object, interfaces, primitives and void, which ends each
      // branch of the walk.
      if ( superclass != null ) {
        // Superclasses need no duplicate check because each class has a single superclass chain.
        q.add( superclass );
        results.add( superclass );
      }

      Class[] ifaces = c.getInterfaces();
      for ( Class iface : ifaces ) {
        // An interface can be reached along several paths. Only its first, most specific position
        // is kept, and it is queued once so its own superinterfaces are visited once.
        if ( !results.contains( iface ) ) {
          q.add( iface );
          results.add( iface );
        }
      } // for (ifaces)
    } // while

    return results;
  } // method getInheritance

  //-----------------------------------------------------------------------------------------------------------------

} // class ClassHierarchyCacheAdapter
