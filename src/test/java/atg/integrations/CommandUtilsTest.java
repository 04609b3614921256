package atg.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * CommandUtils.executeCommand runs a command through the chain of
 * handlers its config names, the last of which invokes the command.
 */
public class CommandUtilsTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/integrations";

  /** A command of the test layer: upper-cases its String input, refuses any other. */
  public static class UpperCaseCommand extends BaseCommand {
    public CommandResult invokeRPC(Object pInput) throws CommandInvocationException {
      if (!(pInput instanceof String))
        throw new InvalidInputException("not a string: " + pInput);
      CommandResult r = new CommandResult();
      r.setResult(((String) pInput).toUpperCase());
      return r;
    }
  }

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  @Test
  void commandsRunThroughTheirHandlerChain() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    Command c = (Command) mNucleus.resolveName("/atg/integrations/test/UpperCaseCommand");
    assertEquals("ABC", CommandUtils.executeCommand(c, "abc").getResult());
    assertEquals("XY", c.execute("xy").getResult());
    assertThrows(InvalidInputException.class, () -> CommandUtils.executeCommand(c, 42));
  }
}
