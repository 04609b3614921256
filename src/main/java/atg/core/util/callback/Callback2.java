package atg.core.util.callback;

/**
 * A callback that receives two values.
 * @param <T1> the type of the first value
 * @param <T2> the type of the second value
 */
public interface Callback2<T1, T2>
{
  /**
   * Called with the values.
   * @param pValue1 the first value
   * @param pValue2 the second value
   */
  public void handleCallback(T1 pValue1, T2 pValue2);
}
