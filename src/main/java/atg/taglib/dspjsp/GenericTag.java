package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * The base of the page tag library's tags: a classic tag that keeps its page context and
 * parent for its subclasses. doStartTag includes the body and doEndTag evaluates the rest
 * of the page, unless a subclass decides otherwise.
 */
public class GenericTag implements Tag, java.io.Serializable
{
  private static final long serialVersionUID = 1L;

  transient PageContext mPageContext;
  transient Tag mParent;

  @Override
  public void setPageContext(PageContext pPageContext) {
    mPageContext = pPageContext;
  }

  /** Returns the page context the tag runs in */
  public PageContext getPageContext() {
    return mPageContext;
  }

  @Override
  public void setParent(Tag pParent) {
    mParent = pParent;
  }

  @Override
  public Tag getParent() {
    return mParent;
  }

  @Override
  public int doStartTag() throws JspException {
    return EVAL_BODY_INCLUDE;
  }

  @Override
  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  @Override
  public void release() {
    mPageContext = null;
    mParent = null;
  }
}
