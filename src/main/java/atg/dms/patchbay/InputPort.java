/*
 * Groups a set of input destinations under one port name and forwards each received message to the
 * element manager under that name. addDestination links each destination back to this port. The
 * connection setup, input setup and disconnect calls are then run across every registered
 * destination in the order they were added.
 */
package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;

class InputPort
{
  //-------------------------------------
  /** 
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/InputPort.java#3 $$Change: 1174377 $";
  //-------------------------------------
  // member variables
  ElementManager mElementManager;

  public ElementManager getElementManager () { return mElementManager; }
  public void setElementManager (ElementManager pElementManager) { mElementManager = pElementManager; }

  String mPortName;

  public void setPortName(String pPortName)
    {
      mPortName = pPortName;
    }
  public String getPortName()
    {
      return mPortName;
    }

  /**
   * Holds the destinations in the order they were added. Duplicates are not checked, so a
   * destination added twice is initialized and disconnected twice.
   */
  Vector mDestinations = new Vector ();

  PatchBayManager mManager;

  public PatchBayManager getManager ()
    {
      return mManager;
    }
  public void addDestination (InputDestination pDestination)
    {
      mDestinations.addElement (pDestination);
      // Sets the back-reference that lets the destination reach this port and its element manager.
      pDestination.setInputPort (this);
    }

  public InputPort (PatchBayManager pManager)
    {      
      mManager = pManager;
    }

  //-------------------------------------
  // methods

  public void initializeConnections  ()
    throws ServiceException
  {
    // The first ServiceException ends the loop, so destinations after the failing one are left
    // uninitialized.
    for (int i=0; i < mDestinations.size (); i++)
      {
        InputDestination dest = (InputDestination) mDestinations.elementAt (i);
        dest.initializeConnection ();
      }  

  } // end initializeConnections
  
  //-------------------------------------
  public void initializeInputs  ()
    throws ServiceException
  {  
    for (int i=0; i < mDestinations.size (); i++)
      {
        InputDestination dest = (InputDestination) mDestinations.elementAt (i);
        dest.initializeInput ();
      }  
  }

  //-------------------------------------
  public void disconnect ()
    throws JMSException
  {
    if (mDestinations != null)
      {    
	for (int i=0; i < mDestinations.size (); i++)
	  {
	    InputDestination dest = (InputDestination) mDestinations.elementAt (i);
	    // A JMSException from one destination propagates at once, and later destinations stay
	    // connected.
	    dest.disconnect ();
	  }
      }
  }

  //-------------------------------------
  /**
   * Puts the message to the element manager 
   * 
   **/

  public void onMessage (Message pMessage)
    {	
      // With no element manager set, the message is dropped without any error.
      if (mElementManager != null)
	mElementManager.deliverMessage (mPortName, pMessage);
    }
} // end class InputPort
