package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A named output port of a message source: the destinations its messages are sent to.
 */
class OutputPort {

  final PatchBayManager mManager;
  final ElementManager mElementManager;
  final String mPortName;
  final Vector<OutputDestination> mDestinations = new Vector<OutputDestination>();

  OutputPort(PatchBayManager pManager, ElementManager pElementManager, String pPortName) {
    mManager = pManager;
    mElementManager = pElementManager;
    mPortName = pPortName;
  }

  public PatchBayManager getManager() { return mManager; }
  public ElementManager getElementManager() { return mElementManager; }
  public String getPortName() { return mPortName; }

  /**
   * Adds a destination.
   * @param pDestination the destination
   */
  public void addDestination(OutputDestination pDestination) {
    mDestinations.addElement(pDestination);
    pDestination.setOutputPort(this);
  }

  /**
   * Connects every destination to its provider.
   * @exception ServiceException if one cannot connect
   */
  public void initializeConnections() throws ServiceException {
    for (OutputDestination dest : mDestinations)
      dest.initializeConnection();
  }

  /**
   * Sends a message to every destination of the port.
   * @param pMessage the message
   * @exception JMSException if sending fails
   */
  public void sendMessage(Message pMessage) throws JMSException {
    if (mDestinations.isEmpty() && mManager.isLoggingDebug())
      mManager.logDebug("Output port " + mPortName + " of " + mElementManager.getMessageSourceNucleusName()
                        + " has no destinations; message dropped");
    for (OutputDestination dest : mDestinations)
      dest.sendMessage(pMessage);
  }

  /**
   * @return a session on which messages for this port can be created
   * @exception JMSException if none can be had
   */
  PooledSession getMessageFactorySession() throws JMSException {
    if (mDestinations.isEmpty())
      throw new JMSException("Output port " + mPortName + " of " + mElementManager.getMessageSourceNucleusName()
                             + " has no destinations");
    return mDestinations.firstElement().getPooledSession();
  }
}
