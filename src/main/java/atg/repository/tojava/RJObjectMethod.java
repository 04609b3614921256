package atg.repository.tojava;

/**
 * A method added to the object interface of an item descriptor.
 */
public class RJObjectMethod extends RJMethod
{
}
