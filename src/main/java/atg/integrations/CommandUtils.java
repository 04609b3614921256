package atg.integrations;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * Utility methods for executing Commands with performance monitoring.
 */
public class CommandUtils {
  //---------------------------------------
  /**
   * @beaninfo description: Command utility class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/CommandUtils.java#3 $$Change: 1174377 $";

  /**
   * The operation name used by the Performance Monitoring service.
   **/
  private static final String EXECUTE_COMMAND_NAME = "Command:Execute";
  
  //-------------------------------------
  // Public methods
  //-------------------------------------
  
  //-----------------------------------
  /**
   * Executes the command.
   *
   * @param pCommand - the Command to be executed
   * @param pInput - the input to the command
   *
   * @return - The result of the ocmmand
   *
   **/
  public static CommandResult executeCommand(Command pCommand, Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException {
    // Without a parameter, the operation is recorded under a null performance-monitor parameter.
    return executeCommand(pCommand, pInput, null);
  }

  //-----------------------------------
  /**
   * Executes the command.  This implementation calls either the command's
   * configured command handler, or the command's invokeRPC method if no
   * command handler is configured.
   *
   * @param pCommand - the Command to be executed
   * @param pInput - the input to the command
   * @param pOpParameter - the performance monitor parameter to use
   *
   * @return - The result of the ocmmand
   *
   **/
  public static CommandResult executeCommand(Command pCommand, Object pInput, String pOpParameter) throws CommandInvocationException, CommandTimeoutException, InvalidInputException {
    // Set only by the three catch clauses. Unchecked exceptions leave it false, so the operation
    // is ended instead of cancelled.
    boolean exception = false;

    //
    // Cast to an ApplicationLogging if it is one
    //
    ApplicationLogging applogging = null;
    // A command that is not ApplicationLogging runs without any logging. Its perf-stack mismatch
    // warnings are then dropped silently.
    if (pCommand instanceof ApplicationLogging) {
      applogging = (ApplicationLogging) pCommand;
    }

    try {
      // Call start and performance monitor!!!
      PerformanceMonitor.startOperation(EXECUTE_COMMAND_NAME, pOpParameter);

      if (applogging != null && applogging.isLoggingDebug()) {
        applogging.logDebug("executeCommand called");
      }

      if (pCommand.getCommandHandler() != null) {
        if (applogging != null && applogging.isLoggingDebug()) {
          applogging.logDebug("Calling configured CommandHandler to handle execution");
        }

        // The handler is handed the command itself and is responsible for reaching its invokeRPC.
        return pCommand.getCommandHandler().executeCommand(pCommand, pInput);
      }
      else {
        if (applogging != null && applogging.isLoggingDebug()) {
          applogging.logDebug("No CommandHandler configured, calling invokeRPC");
        }

        return pCommand.invokeRPC(pInput);
      }
    }  
    catch (CommandTimeoutException cte) {
      exception = true;
      throw cte;
    }
    catch (InvalidInputException iie) {
      exception = true;
      throw iie;
    }
    catch (CommandInvocationException cie) {
      // The subclasses must be caught above this clause, or Java reports them as unreachable.
      exception = true;
      throw cie;
    }
    finally {
      // End/Cancel perf monitoring
      try {
        // Exactly one end or cancel follows each start. A mismatch is only logged, so it never
        // hides the command's outcome.
        if (!exception)
          PerformanceMonitor.endOperation(EXECUTE_COMMAND_NAME, pOpParameter);
        else
          PerformanceMonitor.cancelOperation(EXECUTE_COMMAND_NAME, pOpParameter);
      }
      catch (PerfStackMismatchException pme) {
        if (applogging != null && applogging.isLoggingWarning()) {
          applogging.logWarning(pme);
        }
      }
    }
  }
}
