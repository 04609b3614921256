/*
 * Presents a collection of RepositoryItems as a collection of their wrappers, working directly on
 * the collection it was given. Every argument element goes through toRepositoryItem, which accepts
 * only null or a RepositoryItemWrapper of the element type and passes on its underlying item.
 * Every element handed out by the iterator or toArray goes the other way, through mFactory.wrap.
 * Size, clear, equality and hashing go straight to the wrapped collection, so changes made through
 * either view show in the other.
 */
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
 *  The wrapper for Collections with RepositoryItems as their elements.
 *
 *  Elements handed out are the underlying RepositoryItems wrapped by a
 *  pre-set RepositoryItemObjectFactory (mFactory). Elements handed in must
 *  be null or wrappers (RepositoryItemWrapper) of the element type; their
 *  underlying RepositoryItems are stored.
 */

public class CollectionWrapper implements Collection, Serializable
{
   //-------------------------------------
   // member variables

   Collection mWrapped;
   RepositoryItemObjectFactory mFactory;
   Class mElementType;
   String mCollectionType;

   //---------------------------------------
   /**
      Create a CollectionWrapper wrapping <i>wrapped</i>.
   */
   public CollectionWrapper (Collection wrapped, RepositoryItemObjectFactory factory, Class elementType)
   {
      // "Collection" is the default kind named in error messages; subclasses or callers can pass a
      // more exact word.
      this (wrapped, factory, elementType, "Collection");
   }

   //---------------------------------------
   /**
      Create a CollectionWrapper wrapping <i>wrapped</i>; <i>collectionType</i>
      names the kind of collection in error messages.
   */
   public CollectionWrapper (Collection wrapped, RepositoryItemObjectFactory factory,
                             Class elementType, String collectionType)
   {
      mWrapped = wrapped;
      mFactory = factory;
      mElementType = elementType;
      mCollectionType = collectionType;
   }

   //---------------------------------------
   /*
    *  An argument element must be null or a wrapper of the element type;
    *  its underlying RepositoryItem is returned.
    */
   RepositoryItem toRepositoryItem (Object o)
      throws IllegalArgumentException
   {
      if (o == null)
	 return null;

      // The element-type check comes before the wrapper check, so an object of the wrong class
      // gets BAD_COLLECTION_ELEMENT. For example, a String added to a collection of some item
      // interface reports java.lang.String, the collection kind and that interface's name.
      if (!mElementType.isAssignableFrom (o.getClass ()))
	 throw (new IllegalArgumentException (MessageFormat.format
	   (Constants.BAD_COLLECTION_ELEMENT,
	    "" + o.getClass ().getName (), mCollectionType, "" + mElementType.getName ())));

      // Reached only by objects of the element type that still are not wrappers, so they have no
      // repository item to store.
      if (!(o instanceof RepositoryItemWrapper))
	 throw (new IllegalArgumentException (MessageFormat.format
	   (Constants.COLLECTION_ELEMENT_NOT_REPOSITORY,
	    "" + o.getClass ().getName (), mCollectionType)));

      return ((RepositoryItemWrapper) o)._getRepositoryItem ();
   }

   //---------------------------------------
   /*
    *  Converts a Collection of wrappers into a List of underlying items.
    */
   Collection toRepositoryItems (Collection c)
   {
      // Every element is converted before the caller touches mWrapped, so one bad element in
      // addAll, removeAll or retainAll throws with the wrapped collection unchanged.
      List ret = new ArrayList (c.size ());
      for (Iterator i = c.iterator (); i.hasNext (); )
	 ret.add (toRepositoryItem (i.next ()));
      return ret;
   }

   //---------------------------------------
   Object wrap (Object o)
   {
      // Stored elements must be RepositoryItems, or this cast throws ClassCastException.
      return mFactory.wrap ((RepositoryItem) o, false);
   }

   //---------------------------------------
   // implementation of Collection interface

   public boolean add (Object o)
   {
      return mWrapped.add (toRepositoryItem (o));
   }
   public boolean addAll (Collection c)
   {
      return mWrapped.addAll (toRepositoryItems (c));
   }
   public void clear ()
   {
      mWrapped.clear ();
   }
   public boolean contains (Object o)
   {
      // A null argument becomes a lookup of null in the wrapped collection; a non-wrapper throws
      // rather than returning false.
      return mWrapped.contains (toRepositoryItem (o));
   }
   public boolean containsAll (Collection c)
   {
      return mWrapped.containsAll (toRepositoryItems (c));
   }
   public boolean isEmpty ()
   {
      return mWrapped.isEmpty ();
   }
   public Iterator iterator ()
   {
      final Iterator it = mWrapped.iterator ();
      return new Iterator () {
	 public boolean hasNext () { return it.hasNext (); }
	 public Object next () { return wrap (it.next ()); }
	 // Removal goes to the underlying iterator, so it changes the wrapped collection.
	 public void remove () { it.remove (); }
      };
   }
   public boolean remove (Object o)
   {
      return mWrapped.remove (toRepositoryItem (o));
   }
   public boolean removeAll (Collection c)
   {
      return mWrapped.removeAll (toRepositoryItems (c));
   }
   public boolean retainAll (Collection c)
   {
      return mWrapped.retainAll (toRepositoryItems (c));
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
	 ret[i] = wrap (array[i]);
      return ret;
   }
   public Object[] toArray (Object[] array)
   {
      Object[] tmp = mWrapped.toArray ();
      // Follows the Collection.toArray contract: a null or too-short array is replaced by a new
      // one of the same component type (or the element type when null), sized exactly.
      if ((array == null) || (tmp.length > array.length))
      {
	 Class componentType = (array == null)
	   ? mElementType : array.getClass ().getComponentType ();
	 array = (Object[]) Array.newInstance (componentType, tmp.length);
      }
      for (int i = 0; i < tmp.length; i++)
	 array[i] = wrap (tmp[i]);
      // When the given array is longer, the slot after the last element is set to null; for 3
      // items in an array of 5, slots 0 to 2 get wrappers, slot 3 null, slot 4 is untouched.
      if (tmp.length < array.length)
	 array[tmp.length] = null;
      return array;
   }

   public boolean equals (Object o)
   {
      // Only the underlying collections are compared, so two wrappers over equal item collections
      // are equal whatever their factories or element types; hashCode matches by hashing the same
      // collection.
      if (o instanceof CollectionWrapper)
	 return mWrapped.equals (((CollectionWrapper) o).mWrapped);
      else return false;
   }
   public int hashCode ()
   {
      return mWrapped.hashCode ();
   }
}
