package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Map;

/** 
 * This is an interface used to define methods which any tag may 
 * implement to render tags.  This enables packages to define common 
 * tag rendering functionality for several classes of tags that 
 * need to render HTML/XML tags.
 *
 * The following predefined locations are available.
 * <dl>
 *  <dt><i>"atg.taglib.dspjsp.OutputIsXML"</i>
 *  <dd>&nbsp; If an Object is bound to a <b><i>PageContext</i></b>
 *      using this name, and if it's a Boolean class with it's value 
 *      set to true, then output from tagRendering will be in 
 *      XML syntax.
 * </dl>
 *
 * @see PageContext
 * 
 */

public interface TagRender
{
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagRender.java#3 $$Change: 1174377 $";

  //-----------------------------------
  // Static variables
  //-----------------------------------

  /** Default value to pass in as an attribute when the attribute is
   *  just present.
   **/
  static public final String ATTR_IS_PRESENT = "<\"'\"=PRESENT=\"'\">"; 

  /** Name to lookup in the PageContext to see if output should be XML **/
  static public final String OUTPUT_IS_XML = "atg.taglib.dspjsp.OutputIsXML";

  //-----------------------------------
  // Member functions
  //-----------------------------------

  /**
   * Render a tag in a standard way.
   * @param pTagName the name of the tag to render (e.g. <B>P</B>)
   * @param pTagValues the tag values to render into the tag (e.g. <B>ALIGN="LEFT"</B>)
   */

  public void renderTag(String pTagName, Map pTagValues)
    throws IOException;
  
  //-------------------------------------

  /**
   * Render a start tag in a standard way.
   * @param pTagName the name of the tag to render (e.g. <B>P</B>)
   * @param pTagValues the tag values to render into the tag (e.g. <B>ALIGN="LEFT"</B>)
   */
  
  public int renderTagStart(String pTagName, Map pTagValues)
    throws IOException;
 
  //-------------------------------------

  /**
   * Render a tag's attributes
   * (e.g. <B>ALIGN="LEFT"</B>)
   * @param pTagValues the tag values to render into the tag 
   */
  
  public void renderTagAttributes(Map pTagValues)
    throws IOException;
  
  //-------------------------------------

  /**
   * Render an end tag.
   * @param pTagName the name of the tag to render (e.g. <B>/P</B>)
   */
  
  public int renderTagEnd(String pTagName)
    throws IOException;
}
