package atg.repository.tojava;

/**
 * The return value of an RJObjectMethod or RJHomeMethod.
 */
public class RJOutput extends RJTyped
{
}
