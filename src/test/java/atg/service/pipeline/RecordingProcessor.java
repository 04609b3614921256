package atg.service.pipeline;

import java.util.List;
import java.util.Map;

/**
 * A processor of the tests: appends its name to the "trail" list of the parameter map and
 * returns the code found there under its name (1 if none).
 */
public class RecordingProcessor implements PipelineProcessor {

  private String mName;
  private int[] mRetCodes = { 1 };

  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }
  public void setRetCodes(int[] pRetCodes) { mRetCodes = pRetCodes; }
  public int[] getRetCodes() { return mRetCodes; }

  @SuppressWarnings("unchecked")
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    Map<String, Object> params = (Map<String, Object>) pParam;
    ((List<String>) params.get("trail")).add(mName);
    Object code = params.get(mName);
    if (code instanceof Exception)
      throw (Exception) code;
    return code == null ? 1 : ((Integer) code).intValue();
  }
}
