package atg.repository.tojava;

/**
 * An exception declared by an RJObjectMethod or RJHomeMethod (a model object, not a Throwable).
 */
public class RJException extends RJTyped
{
}
