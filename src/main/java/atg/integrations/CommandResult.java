package atg.integrations;

import java.util.Map;

/**
 * CommandResult is returned by the execute() method of Commands to contain the
 * result object as well as a context map that can be used to set additional elements
 * to be returned for the command, that are not, themselves, part of the result
 * of the invocation of the command.
 */
public class CommandResult {
  //---------------------------------------
  /**
   * @beaninfo description: CommandResult class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/CommandResult.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Property:  result
  //-------------------------------------
  Object mResult;

  /**
   * Result and context are independent properties. Both stay null until set, and each setter
   * stores the reference it is given.
   */
  public void setResult(Object pResult) {
    mResult = pResult;
  }

  public Object getResult() {
    return mResult;
  }

  //-------------------------------------
  // Property:  context
  //-------------------------------------
  Map mContext;

  /**
   * This map is separate from Command.getContext. Nothing in this class links the two.
   */
  public void setContext(Map pContext) {
    mContext = pContext;
  }

  public Map getContext() {
    return mContext;
  }
}
