package atg.xml.tools.marshal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results and errors of a marshalling run, by key. Subclasses say which kind of result
 * (String or Document) they hold.
 */
public abstract class BaseMarshalResult implements MarshalResult
{
  protected Map<Object, Object> mResults = new LinkedHashMap<>();
  protected Map<Object, Object> mErrors = new LinkedHashMap<>();

  public void addError(Object pKey, Object pError) {
    mErrors.put(pKey, pError);
  }

  public Object getError(Object pKey) {
    return mErrors.get(pKey);
  }

  public Object[] getErrorKeys() {
    return mErrors.keySet().toArray();
  }

  public Object[] getErrors() {
    return mErrors.values().toArray();
  }

  public boolean hasErrors() {
    return !mErrors.isEmpty();
  }

  public void addResult(Object pKey, Object pResult) {
    mResults.put(pKey, pResult);
  }

  public Object getResult(Object pKey) {
    return mResults.get(pKey);
  }

  public Object[] getResultKeys() {
    return mResults.keySet().toArray();
  }

  public Object[] getResults() {
    return mResults.values().toArray();
  }
}
