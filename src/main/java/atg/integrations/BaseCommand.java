package atg.integrations;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.Map;

/**
 * This class provides a base implementation of the Command interface.  It
 * handles performance monitoring and invocation of the configured CommandHandler
 * to let it process the execution, and calls invokeRPC directly if no
 * CommandHandler is configured.
 */
public abstract class BaseCommand extends GenericService implements Command {
  //---------------------------------------
  /**
   * @beaninfo description: Command class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/BaseCommand.java#3 $$Change: 1174377 $";

  /**
   * The operation name used by the Performance Monitoring service.
   **/
  private static final String EXECUTE_COMMAND_NAME = "Command:Execute";

  //-------------------------------------
  /**
   * The nucleus name of this service, used for perf monitoring
   */
  private String NUCLEUS_NAME;

  //-------------------------------------
  // Property:  commandHandler
  //-------------------------------------
  CommandHandler mCommandHandler;
  public CommandHandler getCommandHandler() { return mCommandHandler; }
  public void setCommandHandler(CommandHandler pCommandHandler) { mCommandHandler = pCommandHandler; }

  //-------------------------------------
  // Property:  context
  //-------------------------------------
  Map mContext;
  public Map getContext() { return mContext; }
  public void setContext(Map pContext) { mContext = pContext; }


  //-----------------------------------
  // Method called when the service starts
  //-----------------------------------
  public void doStartService() throws ServiceException {
    //
    // Cache the component name, for performance montoring
    //
    NUCLEUS_NAME = getAbsoluteName();
  }

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  //-----------------------------------
  public CommandResult execute (Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException {
    // Set only by the three catch clauses below. A RuntimeException or Error leaves it false, so
    // that operation is ended rather than cancelled. NUCLEUS_NAME is only filled in by
    // doStartService, so before start-up the operation is recorded with a null parameter.
    boolean exception = false;
    try {
      // Call start and performance monitor!!!
      PerformanceMonitor.startOperation(EXECUTE_COMMAND_NAME, NUCLEUS_NAME);

      if (isLoggingDebug())
        logDebug("execute(Map) called");

      // A configured handler takes over the whole execution. It is handed this command and must
      // eventually call its invokeRPC, as BaseCommandHandler does at the end of the chain.
      if (getCommandHandler() != null) {
        if (isLoggingDebug())
          logDebug("Calling configured CommandHandler to handle execution");

        return getCommandHandler().executeCommand(this, pInput);
      }
      else {
        if (isLoggingDebug())
          logDebug("No CommandHandler configured, calling invokeRPC(Map)");

        return invokeRPC(pInput);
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
      // The two subclasses above have to stay ahead of this clause, or Java rejects their catch
      // blocks as unreachable.
      exception = true;
      throw cie;
    }
    finally {
      // End/Cancel perf monitoring
      try {
        // Every startOperation must be matched by exactly one end or cancel. A stack mismatch is
        // only logged, so it never replaces the result or the exception in flight.
        if (!exception)
          PerformanceMonitor.endOperation(EXECUTE_COMMAND_NAME, NUCLEUS_NAME);
        else
          PerformanceMonitor.cancelOperation(EXECUTE_COMMAND_NAME, NUCLEUS_NAME);
      }
      catch (PerfStackMismatchException pme) {
        if (isLoggingWarning()) {
          logWarning(pme);
        }
      }
    }
  }

  //-----------------------------------
  // Subclasses must implement this method
  //-----------------------------------
  abstract public CommandResult invokeRPC (Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;
}
