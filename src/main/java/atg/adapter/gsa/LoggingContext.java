package atg.adapter.gsa;

/**
 * The logging context of one thread in the SQL repository, kept per thread by
 * GSARepository.getLoggingContext. No context data is recorded in it yet.
 */
public class LoggingContext
{
}
