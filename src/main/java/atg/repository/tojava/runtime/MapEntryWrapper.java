package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;

/*
 *	MapEntryWrapper is a wrapper for Map.Entry objects.  The
 *	returned key is the key of the wrapped Map.Entry - it has
 *	not undergone further transformations.  The value returned
 *	is the wrapped Map.Entry's value wrapped by the factory.
 */

public class MapEntryWrapper implements Map.Entry, Serializable
{
   //-------------------------------------
   // static members

   /**
    * Class Version: Keeps track of the exact version of this file.
    */
   public static String CLASS_VERSION =
       "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/MapEntryWrapper.java#3 $$Change: 1174377 $";
   
   //-------------------------------------
   // member variables

   Map.Entry mWrapped;
   RepositoryItemObjectFactory mFactory;
   Class mElementType;

   //---------------------------------------
   /**
      Create an MapEntryWrapper wrapper <i>e</i>.
   */
   public MapEntryWrapper (Map.Entry e, RepositoryItemObjectFactory factory, Class elementType)
   {
      mWrapped = e;
      mFactory = factory;
      mElementType = elementType;
   }

   //---------------------------------------
   public Map.Entry getWrapped ()
   {
      return mWrapped;
   }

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

      // The element-type check runs first. A value of the right type that is not a
      // RepositoryItemWrapper then fails with the second message.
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
   // implementation of Map.Entry interface

   public boolean equals (Object o)
   {
      // Equality and the hash code both come from the wrapped entry, so wrappers of one entry are
      // equal even if they use different factories.
      if (o instanceof MapEntryWrapper)
	 return mWrapped.equals (((MapEntryWrapper) o).mWrapped);
      else return false;
   }
   public Object getKey ()
   {
      return mWrapped.getKey ();
   }
   public Object getValue ()
   {
      // The underlying value must be a RepositoryItem or null, or the cast fails. Each call asks
      // the factory for a fresh wrap with the derived flag false.
      return mFactory.wrap 
	((RepositoryItem) mWrapped.getValue (), false);
   }
   public int hashCode ()
   {
      return mWrapped.hashCode ();
   }
   public Object setValue (Object newValue)
   {
      // The new value is unwrapped before it is stored. The previous value is returned wrapped in
      // the same way as getValue.
      return mFactory.wrap 
	((RepositoryItem) mWrapped.setValue (toRepositoryItem (newValue)), false);
   }
}
