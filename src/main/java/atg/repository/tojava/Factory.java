package atg.repository.tojava;

/**
 * Creates the RJ* configuration objects while a repository-to-java configuration is parsed,
 * so that a caller can hand in subclasses of them.
 */
public interface Factory
{
  /**
   * Returns a new instance of the given RJ* class (or of a subclass of it).
   */
  public Object newInstance(Class pClass)
    throws RepositoryToJavaException;

  /**
   * Returns an array of the given length able to hold the objects that
   * <code>newInstance(pClass)</code> returns.
   */
  public Object[] newArrayInstance(Class pClass, int pLength)
    throws RepositoryToJavaException;
}
