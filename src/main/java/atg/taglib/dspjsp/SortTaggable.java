package atg.taglib.dspjsp;

/**
 * This interface provides the standard method of obtaining the SortTagResult parameter of a
 * SortTag.
 *
 * @see atg.taglib.dspjsp.SortTag
 * 
 */


public interface SortTaggable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/SortTaggable.java#3 $$Change: 1174377 $";

  /**
   * Returns the SortTagResult of this tag.
   **/

  public SortTagResult getSortTagResult();
}
