/*
 * Presents a Set of Map.Entry objects as MapEntryWrapper entries. Arguments coming in are
 * unwrapped to their underlying Map.Entry before they reach the wrapped set. Entries going out
 * through toArray are wrapped with the shared factory and element type, and iteration is handed to
 * MapEntryIteratorWrapper with the same pair. Every query and mutation delegates straight to the
 * wrapped set, so changes made through this wrapper land in that set.
 */
package atg.repository.tojava.runtime;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 *  MapEntrySetWrapper is a Set of Map.Entry objects (instances of MapEntryWrapper)
 *  that wrap the appropriate Map.Entry objects held by another Map.
 */

public class MapEntrySetWrapper implements Set, Serializable
{
   //-------------------------------------
   // class version string

   public static String CLASS_VERSION = 
     "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/MapEntrySetWrapper.java#3 $$Change: 1174377 $";

   //-------------------------------------
   // member variables

   Set mWrapped;
   /**
    * Passed unchanged to each MapEntryWrapper and iterator this set creates, so all of them
    * convert values with the same factory and element type.
    */
   RepositoryItemObjectFactory mFactory;
   Class mElementType;

   //---------------------------------------
   /**
      Create an MapEntrySetWrapper wrapper <i>wrapped</i>.
   */
   public MapEntrySetWrapper (Set wrapped, RepositoryItemObjectFactory factory, Class elementType)
   {
      // The set is kept by reference, not copied, so later changes to it show through this
      // wrapper.
      mWrapped = wrapped;
      mFactory = factory;
      mElementType = elementType;
   }

   //---------------------------------------
   /*
    *  An argument Object is assumed to be a MapEntryWrapper;
    *  its underlying Map.Entry is returned.
    */
   Map.Entry toMapEntry (Object o)
   {
      // A null argument passes through as null, leaving null handling to the wrapped set.
      if (o == null)
	 return null;

      // Anything that is not a wrapper, including a raw Map.Entry, is rejected with
      // IllegalArgumentException rather than passed on.
      if (!(o instanceof MapEntryWrapper))
	 throw (new IllegalArgumentException (MessageFormat.format 
	   (Constants.BAD_MAP_ENTRY_ELEMENT, 
	    "" + o.getClass ().getName (), "" + MapEntryWrapper.class.getName ())));

      return ((MapEntryWrapper) o).getWrapped ();
   }

   //---------------------------------------
   /*
    *  An argument Collection is assumed to be a Collection of wrappers.
    *  Return a Collection of underlying MapEntries.
    */
   Collection toMapEntryCollection (Collection c)
   {
      // Each element goes through toMapEntry, so one bad element aborts the whole bulk call with
      // IllegalArgumentException before the wrapped set is touched.
      List ret = new ArrayList (c.size ());
      for (Iterator i = c.iterator (); i.hasNext (); )
	 ret.add (toMapEntry (i.next ()));
      return ret;
   }

   //---------------------------------------
   /*
    *  A helper method takes an underlying Map.Entry and
    *  returns its wrapper.
    */
   MapEntryWrapper toMapEntryWrapper (Map.Entry o)
   {
      // A new wrapper is built on each call, so two calls give distinct objects; they still
      // compare equal because MapEntryWrapper's equals and hashCode delegate to the entry.
      return new MapEntryWrapper (o, mFactory, mElementType);
   }

   //---------------------------------------
   // implementation of Collection interface

   public boolean add (Object o)
   {
      return mWrapped.add (toMapEntry (o));
   }
   public boolean addAll (Collection c)
   {
      return mWrapped.addAll (toMapEntryCollection (c));
   }
   public void clear ()
   {
      mWrapped.clear ();
   }
   public boolean contains (Object o)
   {
      return mWrapped.contains (toMapEntry (o));
   }
   public boolean containsAll (Collection c)
   {
      return mWrapped.containsAll (toMapEntryCollection (c));
   }
   public boolean isEmpty ()
   {
      return mWrapped.isEmpty ();
   }
   public Iterator iterator ()
   {
      return(new MapEntryIteratorWrapper (mWrapped.iterator (),
					  mFactory, mElementType));
   }
   public boolean remove (Object o)
   {
      return mWrapped.remove (toMapEntry (o));
   }
   public boolean removeAll (Collection c)
   {
      return mWrapped.removeAll (toMapEntryCollection (c));
   }
   public boolean retainAll (Collection c)
   {
      return mWrapped.retainAll (toMapEntryCollection (c));
   }
   public int size ()
   {
      return mWrapped.size ();
   }
   public Object[] toArray ()
   {
      Object[] array = mWrapped.toArray ();
      Object[] ret = new Object[array.length];
      for (int i = 0; i < array.length; i++)
	 ret[i] = toMapEntryWrapper ((Map.Entry) array[i]);
      return ret;
   }
   public Object[] toArray (Object[] array)
   {
      Object[] tmp = mWrapped.toArray ();
      // A new array is allocated when none is given or the given one is too short, keeping the
      // caller's component type, or Object when the array is null; e.g. 3 entries and a 2-slot
      // Map.Entry[] give a new Map.Entry[3].
      if ((array == null) || (tmp.length > array.length))
      {
	 Class componentType = (array == null) 
	   ? Object.class : array.getClass ().getComponentType ();
	 array = (Object[]) Array.newInstance (componentType, tmp.length);
      }
      for (int i = 0; i < tmp.length; i++)
	 array[i] = toMapEntryWrapper ((Map.Entry) tmp[i]);
      // When the array is longer, only the slot right after the last entry is nulled to mark the
      // end; e.g. 2 entries in a 5-slot array set index 2 to null and leave 3 and 4 untouched.
      if (tmp.length < array.length)
	 array[tmp.length] = null;
      return array;
   }

   /**
    * Equality is decided on the wrapped sets alone, so factory and element type play no part;
    * hashCode uses the same wrapped set to stay consistent with it.
    */
   public boolean equals (Object o)
   {
      if (o instanceof MapEntrySetWrapper)
	 return mWrapped.equals (((MapEntrySetWrapper) o).mWrapped);
      else return false;
   }
   public int hashCode ()
   {
      return mWrapped.hashCode ();
   }
}
