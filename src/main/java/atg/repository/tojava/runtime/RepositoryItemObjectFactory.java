package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

/**
 * This interface specifies simple methods that can be used
 * to convert RepositoryItems to Java framework objects.
 */
public interface RepositoryItemObjectFactory 
{

  /**
   * Class Version: Keeps track of the exact version of this file.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/RepositoryItemObjectFactory.java#3 $$Change: 1174377 $";

  /**
   * Converts pItem into a Java framework object.
   * The boolean indicates whether the object
   * represents a derived repository item.
   */
  public Object wrap (RepositoryItem pItem, boolean pIsDerived);

  
}
