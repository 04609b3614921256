package atg.core.util.callback;

/**
 * A callback that receives one value.
 * @param <T> the type of the value
 */
public interface Callback<T>
{
  /**
   * Called with the value.
   * @param pValue the value
   */
  public void handleCallback(T pValue);
}
