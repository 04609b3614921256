package atg.integrations;

import atg.nucleus.GenericService;

/**
 * BaseCommandHandler is a pass-through command handler: it forwards the
 * command to the next handler in the chain, or invokes the command's RPC
 * when it is the last handler.
 */
public class BaseCommandHandler extends GenericService implements CommandHandler {
  //---------------------------------------
  /**
   * @beaninfo description: CommandHandler class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/BaseCommandHandler.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Property:  nextCommandHandler
  //-------------------------------------
  CommandHandler mNextCommandHandler = null;
  public CommandHandler getNextCommandHandler() { return mNextCommandHandler; }
  public void setNextCommandHandler(CommandHandler pNextCommandHandler) { mNextCommandHandler = pNextCommandHandler; }


  //-------------------------------------
  // Public methods
  //-------------------------------------
  
  //-----------------------------------
  /**
   * Executes the command.  This implementation just calls either the next command
   * handler in the chain, or the invokeRPC method if this is the last command handler
   * in the chain.
   *
   * @param pCommand - the Command to be executed
   * @param pInput - the input to the command
   *
   * @return - The result of the ocmmand
   *
   **/
  public CommandResult executeCommand(Command pCommand, Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException {
    // A null next handler marks the end of the chain. The input is passed on unchanged, because
    // this handler does no work of its own and only relays.
    CommandHandler next = getNextCommandHandler();
    if (next == null)
      return pCommand.invokeRPC(pInput);

    // The same command object travels the whole chain, so the last handler can call its invokeRPC.
    return next.executeCommand(pCommand, pInput);
  }
}
