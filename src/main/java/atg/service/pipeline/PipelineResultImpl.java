package atg.service.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result a pipeline chain creates when it names no result class of its own.
 */
public class PipelineResultImpl implements PipelineResult {

  private final Map mErrors = new LinkedHashMap();
  private int mReturnCode;

  /** {@inheritDoc} */
  public synchronized void addError(Object pKey, Object pError) { mErrors.put(pKey, pError); }
  /** {@inheritDoc} */
  public synchronized void removeError(Object pKey) { mErrors.remove(pKey); }
  /** {@inheritDoc} */
  public synchronized boolean hasErrors() { return !mErrors.isEmpty(); }
  /** {@inheritDoc} */
  public synchronized Object[] getErrorKeys() { return mErrors.keySet().toArray(); }
  /** {@inheritDoc} */
  public synchronized Object getError(Object pKey) { return mErrors.get(pKey); }
  /** {@inheritDoc} */
  public Map getErrorMap() { return mErrors; }
  /** {@inheritDoc} */
  public int getReturnCode() { return mReturnCode; }
  /** {@inheritDoc} */
  public void setReturnCode(int pReturnCode) { mReturnCode = pReturnCode; }

  @Override
  public String toString() {
    return "PipelineResult[returnCode=" + mReturnCode + ", errors=" + mErrors + "]";
  }
}
