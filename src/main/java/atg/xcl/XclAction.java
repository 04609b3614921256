package atg.xcl;

import atg.naming.NameResolver;

/**
 * Something an XCL document says to do, run after its objects are bound.
 */
public interface XclAction
{
  /**
   * Does it.
   * @param pResolver resolves names of objects
   */
  public void doAction(NameResolver pResolver);
}
