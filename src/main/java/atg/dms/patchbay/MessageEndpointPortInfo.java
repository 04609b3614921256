package atg.dms.patchbay;

/****************************************************************
 * Implemented by message endpoints so that other components can
 * enquire about their input and output ports.
 */
public interface MessageEndpointPortInfo {

    /* --------------- Class data ---------------- */

    /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageEndpointPortInfo.java#3 $$Change: 1174377 $";



    /**
     * Return an array of the names of the output ports
     */

  public String[] getOutputPortNames();

    /**
     * Return an array of the names of the input ports
     */

  public String[] getInputPortNames();
} // interface MessageEndpointPortInfo
