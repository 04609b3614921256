package atg.nucleus;

/**
 * Listener interface for receiving notification when components
 * are activated or deactivated.
 */
public interface ComponentListener
{
  /**
   * ComponentRegistry calls these on the registering or unregistering thread, once for each object
   * in the affected context tree.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentListener.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Invoked when the component is activated,
   * i.e. added to the Nucleus context.
   */
  void componentActivated(ComponentEvent pEvent);

  //-------------------------------------

  /**
   * Invoked when the component is deactivated,
   * i.e. removed from the Nucleus context.
   */
  void componentDeactivated(ComponentEvent pEvent);
}
