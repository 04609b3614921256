package atg.nucleus.logging;

import atg.core.logging.TraceLogging;

/**
 * An ApplicationLogging that also logs at the trace level.
 */
public interface TraceApplicationLogging extends ApplicationLogging, TraceLogging {
}
