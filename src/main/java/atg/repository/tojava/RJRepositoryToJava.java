package atg.repository.tojava;

/**
 * The root of a repository-to-java configuration: the repositories to convert and the factory that built the model.
 */
public class RJRepositoryToJava
{
  String mInitializerClassName;
  RJRepository[] mRepositories;
  Factory mFactory;

  /** Returns the initializerClassName. */
  public String getInitializerClassName() {
    return mInitializerClassName;
  }

  /** Sets the initializerClassName. */
  public void setInitializerClassName(String pInitializerClassName) {
    mInitializerClassName = pInitializerClassName;
  }

  /** Returns the repositories. */
  public RJRepository[] getRepositories() {
    return mRepositories;
  }

  /** Sets the repositories. */
  public void setRepositories(RJRepository[] pRepositories) {
    mRepositories = pRepositories;
  }

  /** Returns the factory. */
  public Factory getFactory() {
    return mFactory;
  }

  /** Sets the factory. */
  public void setFactory(Factory pFactory) {
    mFactory = pFactory;
  }
}
