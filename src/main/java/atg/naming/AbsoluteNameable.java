package atg.naming;

/**
 * This interface is implemented by objects
 * that need to be able to return their absolute
 * name in a name hierarchy.
 */
public interface AbsoluteNameable {
  /**
   * Unlike getName on a NameContextElement, the absolute name covers every containing object, not
   * just the local binding.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/AbsoluteNameable.java#3 $$Change: 1174377 $";

  /**
   * Get the absolute name of this object; that is,
   * the fully-qualified name including the names
   * of all containing objects.
   */
  public String getAbsoluteName();
}
