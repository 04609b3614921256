/*
 * Lets an implementer expose a NameContext alone, without NameContextElement's name or binding
 * callbacks.
 */
package atg.naming;

public interface NameContextParentable {
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextParentable.java#3 $$Change: 1174377 $";

  public NameContext getNameContext();
}
