package atg.nucleus;

/**
 * A service that holds a list of initial services.
 *
 * The list of initial services is stored in the mInitialServices property.
 */
public class InitialService  extends GenericService {

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/nucleus/InitialService.java#3 $$Change: 1174377 $";


    //-------------------------------------
    // property Name: InitialServices
    //-------------------------------------
    
    Object[] mInitialServices;
    

    /**
     * Get the list of initial services.
     *
     * @return the initial services
     */
    public Object[] getInitialServices () { 
        // Returns the stored array itself, so changes made through it are seen by this service.
        return mInitialServices;
    }

    /**
     * Set the list of initial services.
     *
     * @param pInitialServices the initial services
     */
    public void setInitialServices (Object[] pInitialServices) {
        // Stores the given array without copying; null is accepted.
        mInitialServices = pInitialServices;
    }
    
}
