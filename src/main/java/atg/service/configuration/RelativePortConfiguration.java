package atg.service.configuration;

import atg.nucleus.GenericService;

/**
 * A service whose port is given relative to a base port: the port is basePort + portOffset,
 * unless a port is set outright. Servers on one host then differ only in their base port, and
 * each service keeps its own offset from it. Subclasses give the default base port and offset.
 */
public abstract class RelativePortConfiguration extends GenericService {

  //-------------------------------------
  // property: basePort
  private int mBasePort = -1;

  /**
   * Sets the base port.
   * @param pBasePort the base port; negative for the default
   */
  public void setBasePort(int pBasePort) { mBasePort = pBasePort; }

  /** @return the base port, or the default if none is set */
  public int getBasePort() { return mBasePort >= 0 ? mBasePort : getDefaultBasePort(); }

  //-------------------------------------
  // property: portOffset
  private Integer mPortOffset;

  /**
   * Sets the offset of this service's port from the base port.
   * @param pPortOffset the offset
   */
  public void setPortOffset(int pPortOffset) { mPortOffset = Integer.valueOf(pPortOffset); }

  /** @return the offset of this service's port from the base port */
  public int getPortOffset() { return mPortOffset != null ? mPortOffset.intValue() : getDefaultPortOffset(); }

  //-------------------------------------
  // property: port
  private int mPort = -1;

  /**
   * Sets the port outright, ignoring base port and offset.
   * @param pPort the port; negative to compute it
   */
  public void setPort(int pPort) { mPort = pPort; }

  /** @return the port: the one set, or basePort + portOffset */
  public int getPort() { return mPort >= 0 ? mPort : getBasePort() + getPortOffset(); }

  /** @return the base port used when none is set */
  protected abstract int getDefaultBasePort();

  /** @return the offset used when none is set */
  protected abstract int getDefaultPortOffset();
}
