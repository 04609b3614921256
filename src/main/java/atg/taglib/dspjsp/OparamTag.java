package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * An open parameter of the enclosing droplet tag: its body is not written where it stands,
 * but handed to the droplet, which renders it when (and as often as) it services the
 * parameter of this name.
 */
public class OparamTag extends SimpleTagSupport
{
  String mName;

  /** Sets the name of the open parameter */
  public void setName(String pName) {
    mName = pName;
  }

  /** Returns the name of the open parameter */
  public String getName() {
    return mName;
  }

  @Override
  public void doTag() throws JspException {
    JspTag parent = findAncestorWithClass(this, DropletTag.class);
    if (parent == null)
      throw new JspException("oparam " + mName + " is not inside a droplet tag");
    ((DropletTag) parent).addOpenParameter(mName, getJspBody());
  }
}
