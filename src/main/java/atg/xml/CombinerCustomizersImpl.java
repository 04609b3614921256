package atg.xml;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This class implements the CombinerCustomizers interface with a dictionary keyed on tag name.
 */
public class CombinerCustomizersImpl implements CombinerCustomizers
{
  //-------------------------------------
  /** 
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/CombinerCustomizersImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables

  /** The dictionary of combine customizers.  This contains Strings (a tag name) 
   * pointing to CombinerCustomizer objects */
  Dictionary mCustomizers;
  /** A list of implicit transforms */
  ApplyTransform [] mApplyTransforms;

  //-------------------------------------

  /**
   * Combiner Customizers constructor
   */
  public CombinerCustomizersImpl ()
  {
    // Hashtable rejects null keys and values, so a null tag name or customizer in addCustomizer,
    // or a null name in getCustomizer, throws NullPointerException.
    mCustomizers = new Hashtable();
  }

  //-------------------------------------

  /**
   *
   * This method sets the list of implicit tranforms.  There isn't much
   * error checking done here, so if the transforms are garbage, it will 
   * fail subsequently.  It should be called before any subsequent calls to
   * the
   * getApplyTransforms
   * method.
   *
   *
   * @param pApplyTransforms the apply transforms to set
   * @beaninfo advanced: true
   * description: The apply transforms.
   */
  public void setApplyTransforms(ApplyTransform [] pApplyTransforms)
  {
    // Kept by reference. Until this is set, getApplyTransforms returns null.
    mApplyTransforms = pApplyTransforms;
  }

  /**
   * Returns a list of implicit transforms if any.
   */
  public ApplyTransform [] getApplyTransforms()
  {
    return mApplyTransforms;
  }


  //-------------------------------------

  /**
   * Add a combiner customizer for a given tag.
   *
   * @param pTagName The tag name the customizer applies to.
   * @param pCustomizer The customizer object to add
   */
  public void addCustomizer(String pTagName, CombinerCustomizer pCustomizer)
  {
    // A second call with the same tag name replaces the earlier customizer.
    mCustomizers.put(pTagName, pCustomizer);
  }

  //-------------------------------------

  /**
   * Look up the CombinerCustomizer object for the given tag name in our dictionary.
   * If we don't have one in our dictionary, this method returns null.
   * The
   *
   * addCustomizer
   * method should have been called for each tag we're using.
   */
  public CombinerCustomizer getCustomizer(String pTagName)
  {
    // Tag names that were never added yield null.
    return (CombinerCustomizer)mCustomizers.get(pTagName);
  }

  //-------------------------------------
}
