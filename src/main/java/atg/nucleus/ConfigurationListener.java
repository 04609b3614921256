package atg.nucleus;

import java.util.EventListener;

/**
 * Registered with a ConfigurationUpdater to hear of the configurations it changes.
 */
public interface ConfigurationListener extends EventListener {
}
