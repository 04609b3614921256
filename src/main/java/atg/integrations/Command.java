package atg.integrations;

import java.util.Map;

/**
 * A command that can be executed, optionally through a chain of command handlers.
 */
public interface Command {
  
  //--------------------------------------
  /**
   * The version of the file that this interface is based on.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/Command.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Operations
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the CommandHandler to be used for this command
   */
  public CommandHandler getCommandHandler ();

  //-------------------------------------
  /**
   * Returns the context map.  This is the map object that context information
   * can be stored in in addition to the result map for returning the result and, if
   * necessary, the context information associated with the result.
   */
  public Map getContext ();


  //-------------------------------------
  /**
   * Performs the execution of the command.  As the Command might need to hand off to
   * a CommandHandler to process the command, the recomended implementation is for
   * BaseCommand to implement execute(), delegate to the CommandHandler, and have
   * its CommandHandler call invokeRPC() to peform the actual work
   */
  public CommandResult execute (Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;

  //-------------------------------------
  /**
   * The method that should be implemented by classes that implement the Command
   * interface, and thus the actual commands themselves.
   */
  public CommandResult invokeRPC (Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;

}
