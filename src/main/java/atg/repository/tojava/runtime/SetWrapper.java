package atg.repository.tojava.runtime;

import java.util.Set;

/** 
*  The wrapper for sets with RepositoryItems as its elements.
*  This is the same as CollectionWrapper. */

public class SetWrapper extends CollectionWrapper implements Set
{
  //-------------------------------------
  // static members
  /**
   * Class Version: Keeps track of the exact version of this file.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/SetWrapper.java#3 $$Change: 1174377 $";
  

  //-------------------------------------
  // member variables
  Set mWrappedSet;

  //---------------------------------------
  /**
     Create a SetWrapper wrapper <i>wrapped</i>.
  */
  public SetWrapper (Set wrapped, RepositoryItemObjectFactory factory, Class elementType)
  {
    // Both fields refer to the same set. The superclass receives it as a Collection labelled
    // "Set", and mWrappedSet keeps it typed as Set.
    super(wrapped, factory, elementType, "Set");
    mWrappedSet = wrapped;
  }
}
