package atg.taglib.dspjsp;

import java.util.Comparator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * 
 * This tag provides a scriptlet-like object for sorting a list of objects.  When invoked, it places
 * an instance of SortTagResult in the page/request/session/application context named by the "id"
 * attribute, representing the sorted list.  
 * The sorting order is determined by their <i>Comparable</i> values; alternatively, a <i>Comparator</i>
 * can be specified to set a custom sorting order.
 *
 * <dl>
 * 
 * <dt><b>values:</b></dt>
 * <dd>REQUIRED.  The collection or array whose elements are to be sorted.</dd>
 * 
 * <dt><b>comparator:</b></dt>
 * <dd>OPTIONAL.  If specified, the objects are sorted in this order</dd>
 * 
 * <dt><b>reverse:</b></dt>
 * <dd>If true, the objects are sorted in reverse order (the opposite of their normal order).</dd>
 *
 * <dt><b>id/var:</b></dt>
 * <dd>REQUIRED.  The name by which the sorted collection is registered in the page/request/session 
 * context</dd>
 * 
 * <dt><b>scope:</b></dt>
 * <dd>OPTIONAL.  Whether the id registered in the context is PAGE (default), REQUEST, SESSION, or
 * APPLICATION scope.</dd>
 *
 * </dl>
 * 
 */

public class SortTag extends GenericTag implements TagAttributeTypes, SortTaggable {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/SortTag.java#3 $$Change: 1174377 $";

  private boolean mSorted;
  private boolean mObjectArrayInSync;
  private boolean mCollectionInSync;
  private boolean mIteratorInSync;
  private boolean mEnumerationInSync;
  private boolean mMapInSync;
  private boolean mByteArrayInSync;
  private boolean mCharArrayInSync;
  private boolean mShortArrayInSync;
  private boolean mIntArrayInSync;
  private boolean mLongArrayInSync;
  private boolean mFloatArrayInSync;
  private boolean mDoubleArrayInSync;
  
  private Comparator mComparator;

  /**
   * &lt;p&gt;Accessor for the SortTagResult produced by this tag.&lt;/p&gt;
   */

  public SortTagResult getSortTagResult() {
    return mResult;
  }

  //-------------------------------------

  /**
   * &lt;p&gt;Sets the Comparator that should be used during the sort.&lt;/p&gt;
   */

  public void setComparator(Comparator pComparator) {
    mComparator = pComparator;
  }
  
  public Comparator getComparator() {
    return mComparator;
  }

  ///

  private String mVar;

  /**
   * &lt;p&gt;Sets the name under which the sorted result object will be made available
   * in whatever context (page, request, session, or application) getIntScope() indicates.&lt;/p&gt;
   */

  public void setVar(String pVar) {
    mVar = pVar;
  }

  public String getVar() {
    return mVar;
  }
  
  /**
   * Equivalent to the var attribute
   */
  
  public String getId() {
    // Id and var share one field, so whichever setter runs last wins.
    return getVar();
  }
  
  public void setId(String pId) {
    setVar(pId);
  }
  
  ///
  
  /**
   * &lt;p&gt;The collection or array to be sorted, specified by the values attribute.&lt;/p&gt;
   */

  private Object mValues;

  public void setValues(Object pValues) {
    mValues = pValues;
  }
  
  public Object getValues() {
    return mValues;
  }
 
  ///
  
  /**
   * &lt;p&gt;If true, results in the sorted array being in reverse-sorted order.&lt;/p&gt;
   */
  
  private boolean mReverse;

  public void setReverse(boolean pReverse) {
    mReverse = pReverse;
  }

  public void setReverse(String pReverse) {
    // Only a case-insensitive "true" gives true; null or any other text gives false.
    mReverse = Boolean.valueOf(pReverse).booleanValue();
  }

  public boolean isReverse() {
    return mReverse;
  }

  ///


  /**
   * Returns the integer that corresponds to the scope in which the sorted result is placed.
   **/

  int mScope = PageContext.PAGE_SCOPE;
  
  /**
   * Defaults to page scope until setScope is called or release resets it.
   */
  public int getIntScope()  { return mScope; }


  //-------------------------------------

  /**
   * &lt;p&gt;Sets the context in which the sorted result object should be placed.  Scope may be one of
   *  page/request/session/application.&lt;/p&gt;
   */

  public void setScope(String pScope) {
    mScope = Utils.getScopeFromString(pScope);
  }

  private SortTagResult mResult;

  /**
   * Creates the sorted result and, unless the body is to be skipped, registers it
   * under the var name in the configured scope.
   **/

  public int doStartTag() {

    // A new result is built on every start tag from the current values, reverse flag and
    // comparator, so getSortTagResult reflects only the most recent invocation.
    mResult = new SortTagResult(getValues(), isReverse(), getComparator());
    // When the result asks to skip the body, nothing is registered under the var name, so any
    // earlier attribute with that name in that scope stays as it was.
    if (mResult.shouldSkipBody()) {
      return SKIP_BODY;     
    }

    // The var name must be set here; the TEI marks it as required.
    getPageContext().setAttribute(getVar(), mResult, getIntScope());
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Just clean up.
   **/

  public int doEndTag() throws JspException {
    // Only the handler's own reference is dropped; the attribute stays in its scope, which is what
    // the AT_END variable scope relies on.
    mResult = null;
    return EVAL_PAGE;
  }

  public void release() {
    super.release();
    try {
      // This doEndTag never throws, so the empty catch only satisfies the declared JspException.
      doEndTag();
    }
    catch (JspException jse) {}
    // Every attribute goes back to its default so a reused handler does not carry the previous
    // page's values.
    mScope = PageContext.PAGE_SCOPE;
    setVar(null);   
    setValues(null);
    setComparator(null);
    setReverse(false);
  }

//-------------------------------------

  public static class TEI extends VarIdTEI
  {
    protected String getIdType(TagData pData)
    {
      return "atg.taglib.dspjsp.SortTagResult";
    }

    protected boolean isRequired()
    {
      return true;
    }

    protected String getTagName()
    {
      return "sort";
    }

    protected int getVarScope()
    {
      // AT_END makes the scripting variable visible only after the closing tag.
      return VariableInfo.AT_END;
    }
  }

}
