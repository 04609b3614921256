package atg.xcl;

/**
 * A parsed XCL document from which contexts of bound objects are made.
 */
public interface XclTemplate
{
  /**
   * Makes a new context holding the document's objects.
   * @return the context
   * @throws XclException if the document cannot be bound
   */
  public XclContext createContext() throws XclException;

  /**
   * Binds the document's objects into an existing context.
   * @param pCtx the context
   * @throws XclException if the document cannot be bound
   */
  public void buildContext(XclContext pCtx) throws XclException;

  /**
   * Sets the class loader used for the classes the document names.
   * @param pClassLoader the loader
   */
  public void setClassLoader(ClassLoader pClassLoader);
}
