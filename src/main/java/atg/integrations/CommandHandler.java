package atg.integrations;

/**
 * Handles the execution of commands as a chain of handlers.
 * The handlers in the chain will be able to process the input,
 * and based on that input, call the next handler in the chain.
 */
public interface CommandHandler {
  //--------------------------------------
  /**
   * The version of the file that this interface is based on.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/CommandHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Operations
  //-------------------------------------

  //-------------------------------------
  // next command handler
  //-------------------------------------
  /**
   * Returns the next command handler in the chain
   **/
  public CommandHandler getNextCommandHandler ();

  //-----------------------------------
  /**
   * Execute the command pipeline.  Note that the handler components
   * each can do any work necessary and then forward to the next
   * handler in the chain, or end the execution by not forwarding as necessary.
   * The basic pattern is:
   *
   * CommandResult executeCommand(Command pCommand, Object pInput) {
   *   Object myResult = doStuff(pInput);    // Do your work here
   *
   *   CommandHandler next = this.getNextCommandHandler();
   *
   *   if (next == null)
   *     return pCommand.invokeRPC(myResult);
   *
   *   return next.executeCommand(pCommand,myResult);
   * }
   *
   * @param pCommand - the Command to be executed
   * @param pInput - the input to the command
   *
   * @return - The result of the ocmmand
   *
   * @see BaseCommandHandler
   *
   **/
  public CommandResult executeCommand(Command pCommand, Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;

}
