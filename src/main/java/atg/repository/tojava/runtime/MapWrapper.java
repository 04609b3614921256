package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 *  The wrapper for Maps with RepositoryItems for values.
 *
 *  The wrapper operates in a manner different from the
 *  CollectionWrapper as some operations - valuation specifically -
 *  are performed differently.
 *
 *  When an operation returns the value, it is retrieved using
 *  a pre-set RepositoryItemObjectFactory (mFactory).
 *
 *  When a value is set, a valid RepositoryItem or null value
 *  must be passed. Its validity is tested for its belonging
 *  to the interface the Map wraps.  Other operations (keySet())
 *  are left as is.
 */

public class MapWrapper implements Map, Serializable
{
   //-------------------------------------
   // class version string

   public static String CLASS_VERSION = 
     "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/MapWrapper.java#3 $$Change: 1174377 $";

   //-------------------------------------
   // member variables

   Map mWrapped;
   RepositoryItemObjectFactory mFactory;
   Class mElementType;

   //---------------------------------------
   /**
      Create an MapWrapper wrapper <i>wrapped</i>.
   */
   public MapWrapper (Map wrapped, RepositoryItemObjectFactory factory, Class elementType)
   {
      mWrapped = wrapped;
      mFactory = factory;
      mElementType = elementType;
   }

   //---------------------------------------
   /*
    *  Convenience method to process the arguments when
    *  the new value of the maps is set.
    *  
    */
   RepositoryItem toRepositoryItem (Object o)
      throws IllegalArgumentException
   {
      if (o == null)
	 return null; 

      // The element-type check runs first, then the RepositoryItemWrapper check, each with its own
      // message.
      if (!mElementType.isAssignableFrom (o.getClass ()))
	 throw (new IllegalArgumentException (MessageFormat.format 
	   (Constants.BAD_MAP_VALUE, 
	    "" + o.getClass ().getName (), "" + mElementType.getName ())));

      if (!(o instanceof RepositoryItemWrapper))
	 throw (new IllegalArgumentException (MessageFormat.format 
	   (Constants.MAP_VALUE_NOT_REPOSITORY, 
	    "" + o.getClass ().getName ())));

      return ((RepositoryItemWrapper) o)._getRepositoryItem ();
   }
   //---------------------------------------
   // implementation of Map interface

   public void clear ()
   {
      mWrapped.clear ();
   }
   public boolean containsKey (Object key)
   {
      return mWrapped.containsKey (key);
   }
   public boolean containsValue (Object value)
   {
      // This runs the same check as put, so asking about a value of the wrong type throws
      // IllegalArgumentException instead of returning false.
      return mWrapped.containsValue (toRepositoryItem (value));
   }
   // The return value is a set of Map.Entry objects.
   public Set entrySet ()
   {
      return new MapEntrySetWrapper (mWrapped.entrySet (), 
				     mFactory, mElementType);
   }
   public Object get (Object key)
   {
      // A missing key and a key mapped to null both reach the factory as null.
      return mFactory.wrap ((RepositoryItem) mWrapped.get (key), false);
   }
   public boolean isEmpty ()
   {
      return mWrapped.isEmpty ();
   }
   public Set keySet ()
   {
      // Keys are never transformed, so the underlying key set is returned as is. Removals through
      // it change the wrapped map directly.
      return mWrapped.keySet ();
   }
   // The value has to be a wrapper or null.
   public Object put (Object key, Object value)
   {
      return mFactory.wrap 
	((RepositoryItem) mWrapped.put (key, toRepositoryItem (value)), false);
   }
   public void putAll (Map t)
   {
      // use the wrapper's implementation of put
      if (t == null)
	 return;
      // Every value from t passes through put and is checked there. A bad value throws partway,
      // and entries stored before it stay in the map.
      Iterator it = t.entrySet ().iterator ();
      while (it.hasNext ())
      {
	 Map.Entry o = (Map.Entry) it.next ();
	 put (o.getKey (), o.getValue ());
      }
   }
   public Object remove (Object key)
   {
      return mFactory.wrap ((RepositoryItem) mWrapped.remove (key), false);
   }
   public int size ()
   {
      return mWrapped.size ();
   }
   public Collection values ()
   {
      // Values are exposed through a CollectionWrapper with the same factory and element type, so
      // they come back wrapped.
      return new CollectionWrapper (mWrapped.values (),
				    mFactory, mElementType);
   }
}
