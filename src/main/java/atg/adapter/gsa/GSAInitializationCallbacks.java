package atg.adapter.gsa;

/**
 * Callbacks that a GSARepository calls at the stages of its start.
 */
public interface GSAInitializationCallbacks {

  /** Called when the repository's doStartService begins. */
  public void beginDoStartService(GSARepository pRepository);

  /** Called when the repository's doStartService ends. */
  public void endDoStartService(GSARepository pRepository);

  /** Called before the repository reads its definition files. */
  public void preInitialize(GSARepository pRepository);

  /** Called after the definition files are read, before the deferred data operations run and the tables are checked. */
  public void preDatabaseInitialization(GSARepository pRepository);

  /** Called when the initialization ends; pSuccess is false if it had errors. */
  public void postInitialize(GSARepository pRepository, boolean pSuccess);
}
