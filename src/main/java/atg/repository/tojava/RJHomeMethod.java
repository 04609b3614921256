package atg.repository.tojava;

/**
 * A method added to the home interface of an item descriptor.
 */
public class RJHomeMethod extends RJMethod
{
}
