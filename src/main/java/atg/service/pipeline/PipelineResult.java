package atg.service.pipeline;

import java.util.Map;

/**
 * What a run of a pipeline chain leaves behind: the errors its processors add, keyed by what
 * they are about.
 */
public interface PipelineResult {

  /**
   * Adds an error.
   * @param pKey what the error is about
   * @param pError the error (a message or an exception)
   */
  public void addError(Object pKey, Object pError);

  /**
   * Removes an error.
   * @param pKey what the error is about
   */
  public void removeError(Object pKey);

  /** @return true if any processor added an error */
  public boolean hasErrors();

  /** @return the keys of the errors */
  public Object[] getErrorKeys();

  /**
   * @param pKey what an error is about
   * @return the error, or null
   */
  public Object getError(Object pKey);

  /** @return the errors by key */
  public Map getErrorMap();

  /**
   * @return the code the chain's last processor returned
   */
  public int getReturnCode();

  /**
   * Sets the code the chain's last processor returned.
   * @param pReturnCode the code
   */
  public void setReturnCode(int pReturnCode);
}
