package atg.xml;

/**
 * Its getCustomizer method is called to retrieve the 
 * CombinerCustomizer for a given tag name.
 */
public interface CombinerCustomizers
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/CombinerCustomizers.java#3 $$Change: 1174377 $";

  /**
   * Should return the combiner customizer to be used for a given tag name,
   * or null if there isn't one for that tag.
   */
  public CombinerCustomizer getCustomizer(String pTagName);

  //-------------------------------------
  /**
   * Should return the list of apply transforms.
   */
  public ApplyTransform [] getApplyTransforms();

}
