package atg.repository.tojava.runtime;

import java.util.Iterator;
import java.util.Map;

/*
 *  Iterates over the entries of a wrapped map's entry set, handing out each
 *  Map.Entry wrapped in a MapEntryWrapper.
 */

public class MapEntryIteratorWrapper implements Iterator
{
   Iterator mWrapped;
   RepositoryItemObjectFactory mFactory;
   Class mElementType;

   //---------------------------------------
   /**
      Create a MapEntryIteratorWrapper wrapping the iterator <i>wrapped</i>.
   */
   public MapEntryIteratorWrapper (Iterator wrapped, RepositoryItemObjectFactory factory, Class elementType)
   {
      mWrapped = wrapped;
      mFactory = factory;
      mElementType = elementType;
   }

   public boolean hasNext ()
   {
      return mWrapped.hasNext ();
   }
   public Object next ()
   {
      return new MapEntryWrapper ((Map.Entry) mWrapped.next (), mFactory, mElementType);
   }
   public void remove ()
   {
      mWrapped.remove ();
   }
}
