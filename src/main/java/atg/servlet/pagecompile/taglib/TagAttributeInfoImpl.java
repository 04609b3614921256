package atg.servlet.pagecompile.taglib;

import javax.servlet.jsp.tagext.TagAttributeInfo;

class TagAttributeInfoImpl
  extends TagAttributeInfo {

  /** Class version string */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/TagAttributeInfoImpl.java#3 $$Change: 1174377 $";

  /**
   * Constructor
   * @param pName
   * @param pRequired
   * @param pPtype
   * @param pRtexprvalue
   */
  TagAttributeInfoImpl(String pName, boolean pRequired, String pPtype, boolean pRtexprvalue) {
    // Passes name, required flag, type name and runtime-expression flag to TagAttributeInfo
    // unchanged; this class stores nothing else.
    super(pName, pRequired, pPtype, pRtexprvalue);
  }
}
