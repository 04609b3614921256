package atg.taglib.dspjsp;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;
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
    JspFragment body = getJspBody();
    if (body == null) {
      // An empty body renders nothing when the droplet services the parameter
      body = new JspFragment() {
        public JspContext getJspContext() {
          return OparamTag.this.getJspContext();
        }
        public void invoke(Writer pOut) throws JspException, IOException {
        }
      };
    }
    ((DropletTag) parent).addOpenParameter(mName, body);
  }
}
