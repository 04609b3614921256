package atg.cortex;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * An implementation of the CortexIntrospector interface that caches
 * the Cortex instance found for each class.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospectorImpl.java#3 $$Change: 1174377 $
 */
public class CortexIntrospectorImpl implements CortexIntrospector {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospectorImpl.java#3 $$Change: 1174377 $";


  /**
   * Keyed by the exact Class. Hashtable rejects null, so registering a null Cortex, or a factory
   * returning null, throws NullPointerException.
   */
  Dictionary mCache = new Hashtable();




  /**
   * Returns the cache of cortex instances
   */
  public Dictionary getCache() {
    return mCache;
  }
  



  /**
   * Caches the cortex for the given class.
   */
  protected void addToCache(Class pClass, Cortex pCortex) {
    mCache.put(pClass, pCortex);
  }




  Cortex getFromCache(Class pClass) {
    return (Cortex) mCache.get(pClass);
  }



  /**
   * If the class is a CortexFactory, instantiates it and caches the
   * Cortex it creates.
   */
  Cortex getFromCortexFactory(Class pClass) {
    // Needs an accessible no-arg constructor. Instantiation failures return null, so the lookup
    // moves on to the next source.
    if (CortexFactory.class.isAssignableFrom(pClass)) {
      try {
        CortexFactory cf = (CortexFactory) pClass.newInstance();
        Cortex c = cf.createCortex();
        addToCache(pClass, c);
        return c;
      } catch (IllegalAccessException exc) {
        return null;
      } catch (InstantiationException exc) {
        return null;
      }
    } else {
      return null;
    }
  }



  /**
   * Looks for an instance of Classname + "Cortex"
   */
  Cortex getFromNamedCortexClass(Class pClass) {
    try {
      // Naming convention, for example com.x.Foo gives com.x.FooCortex. A missing class, or one
      // that is not a Cortex, gives null.
      Class cl = Class.forName(pClass.getName() + "Cortex");
      if (! Cortex.class.isAssignableFrom(cl)) {
        return null;
      }
      try {
        Cortex c = (Cortex) cl.newInstance();
        addToCache(pClass, c);
        return c;
      } catch (IllegalAccessException exc) {
        return null;
      } catch (InstantiationException exc) {
        return null;
      }
    } catch (ClassNotFoundException exc) {
      return null;
    }
  }




  /**
   * Cache check -> CortexFactory -> CortexClass lookup
   */
  public synchronized Cortex getCortex(Class pClass) {
    // The cache, including explicit registrations, wins over a factory, which wins over the named
    // class. Misses are not cached, so each later call repeats the reflection.
    Cortex ret = null;
    
    if (ret == null)
      ret = getFromCache(pClass);

    if (ret == null)
      ret = getFromCortexFactory(pClass);

    if (ret == null)
      ret = getFromNamedCortexClass(pClass);

    return ret;
  }
  







  /**
   * Replaces any cached entry for the class, including one created by a factory or by name.
   */
  public synchronized void registerCortex(Class pClass, Cortex pCortex) {
    mCache.put(pClass, pCortex);
  }
}
