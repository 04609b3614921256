package atg.security;

/**
 * This interface describes a privileged action which can be run
 * by a Personas within a domain.  An Action may be used to represent
 * controlled operation in a more detailed manner than the simple
 * operations described by AccessRights and ACLs.  By assigning
 * a specific AccessRight and associated ACL to an Action instance,
 * one can implement more controlled actions.  However, this class
 * does nothing by itself but as described should be used in a more
 * detailed implementation.
 **/

public interface Action {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/Action.java#3 $$Change: 1174377 $";


  /**
   * Any exception thrown by the action propagates to the caller. The returned value is defined by
   * the implementation.
   */
  Object run() throws Exception;
}
