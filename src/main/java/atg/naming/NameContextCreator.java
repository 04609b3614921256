package atg.naming;

/**
 * NameContext which is also responsible for creating new NameContexts.
 */
public interface NameContextCreator extends NameContext {
  /**
   * Each call yields a new context, meant to be bound under this one.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextCreator.java#3 $$Change: 1174377 $";

  /**
   * Returns a newly created NameContext configured to be bound to this NameContext.
   *
   * @return a newly created NameContext
   */
  public NameContext createChildNameContext();

}
