/*
 * A Persona with hooks to invalidate itself, report and refresh staleness, and check whether its
 * backing entity exists.
 */
package atg.userdirectory;

import atg.security.Persona;

public interface CacheableDirectoryPersona extends Persona {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/CacheableDirectoryPersona.java#4 $$Change: 1179550 $";

  public void invalidate ();

  public boolean isStale ();

  public void freshen ();

  public boolean backingEntityExists ();
}
