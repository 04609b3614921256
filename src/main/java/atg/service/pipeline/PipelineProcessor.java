package atg.service.pipeline;

/**
 * One step of a pipeline chain. The pipeline manager calls runProcess with the chain's
 * parameter and result; the int it returns picks the transition to the next link. A processor
 * lists the codes it may return in getRetCodes.
 */
public interface PipelineProcessor {

  /** Returned to end the chain and commit its transaction. */
  public static final int STOP_CHAIN_EXECUTION_AND_COMMIT = 0;

  /** Returned to end the chain and roll its transaction back. */
  public static final int STOP_CHAIN_EXECUTION_AND_ROLLBACK = -1;

  /** Returned to end the chain; the same as STOP_CHAIN_EXECUTION_AND_COMMIT. */
  public static final int STOP_CHAIN_EXECUTION = STOP_CHAIN_EXECUTION_AND_COMMIT;

  /**
   * @return the codes runProcess may return
   */
  public int[] getRetCodes();

  /**
   * Runs the step.
   * @param pParam the parameter given to the chain
   * @param pResult the result of the chain, where errors are collected
   * @return the code that picks the next link
   * @exception Exception if the step fails; the chain then ends and its transaction rolls back
   */
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception;
}
