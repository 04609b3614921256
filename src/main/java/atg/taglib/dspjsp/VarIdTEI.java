package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.ValidationMessage;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * The extra info of a tag that declares a scripting variable named by its "var" (or "id")
 * attribute. Subclasses give the variable's type, whether the name is required, the tag's
 * name for messages, and the variable's scope.
 */
public abstract class VarIdTEI extends TagExtraInfo
{
  /** Returns the class name of the variable */
  protected abstract String getIdType(TagData pData);

  /** Returns whether a tag must name its variable */
  protected boolean isRequired() {
    return false;
  }

  /** Returns the tag's name, for messages */
  protected abstract String getTagName();

  /** Returns the scope of the variable (VariableInfo.NESTED, AT_BEGIN or AT_END) */
  protected int getVarScope() {
    return VariableInfo.AT_BEGIN;
  }

  /** Returns the variable name the tag gives: its var attribute, else its id */
  protected String getVarName(TagData pData) {
    Object var = pData.getAttribute("var");
    if (var == null)
      var = pData.getAttribute("id");
    return (var instanceof String) ? (String) var : null;
  }

  @Override
  public VariableInfo[] getVariableInfo(TagData pData) {
    String name = getVarName(pData);
    if (name == null)
      return new VariableInfo[0];
    return new VariableInfo[] { new VariableInfo(name, getIdType(pData), true, getVarScope()) };
  }

  @Override
  public ValidationMessage[] validate(TagData pData) {
    if (isRequired() && pData.getAttribute("var") == null && pData.getAttribute("id") == null) {
      return new ValidationMessage[] {
        new ValidationMessage(pData.getId(), "The " + getTagName() + " tag needs a var or id attribute")
      };
    }
    return null;
  }
}
