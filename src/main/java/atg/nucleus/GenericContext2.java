package atg.nucleus;

/**
 * The GenericContext made for a folder of the configuration path that has no
 * .properties of its own, and for each request scope.
 */
public class GenericContext2 extends GenericContext {

  static final long serialVersionUID = 1L;

  /** True if this context lives in the global scope */
  final boolean mGlobal;

  /** Creates a global context. */
  public GenericContext2() {
    this(true);
  }

  /**
   * Creates a context.
   * @param pGlobal true for a global context, shared by all threads; false
   *   for a session or request one
   */
  public GenericContext2(boolean pGlobal) {
    super(pGlobal ? ConcurrencyModel.CONCURRENT : ConcurrencyModel.SYNCHRONIZED);
    mGlobal = pGlobal;
  }

  /** @return true if this context lives in the global scope */
  public boolean isGlobal() {
    return mGlobal;
  }
}
