package atg.datamodel;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBLocalHome;

//--------------------------------------------------------------------------

/**
 * Registry of Homes objects and EJB local homes, looked up by name.
 */
public abstract class Homes {
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/datamodel/Homes.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // properties
    //-------------------------------------
    static Map sHomesByName = new HashMap();

    /**
     * Locate and return a Homes based on its name.
     */
    public static  Homes getHomes(String pHomesName)
    {
        // Returns null when no Homes was registered under that name.
        Homes h = (Homes) sHomesByName.get (pHomesName);
        return h;
    }

    /**
     * Separate from sHomesByName, so a Homes and an EJB local home may share a name.
     */
    static Map sHomeByName = new HashMap();

    /**
     * Locate and return a Home
     */
    public static  EJBLocalHome getHome(String pHomeName)
    {
        return (EJBLocalHome) sHomeByName.get (pHomeName);
    }

    //-------------------------------------
    /**
     * the name of application home
     */
    String  mHomesName;

    /**
     * Return this Homes name.
     */
    public String getHomesName() {
        return mHomesName;
    }

    /**
     * called by the child class to cache this name->Homes locally.
     */
    protected synchronized void register(String pHomesName)
        throws DataModelException
    {
        // Assigned before the duplicate check, so a failed registration still leaves this name on
        // the instance.
        mHomesName = pHomesName;

        synchronized (sHomesByName) {
        if (sHomesByName.containsKey (pHomesName)) {
            // Parameters are the name, the class already registered under it, and this class; the
            // earlier entry is kept.
            throw new DataModelException (
                Constants.DUPLICATE_HOMES_NAME, pHomesName,
                sHomesByName.get (pHomesName).getClass().getName(),
                getClass().getName());
        }

        sHomesByName.put (pHomesName, this);
        }
    }

    /**
     * caches the given home under its name; fails if the name is already taken.
     */
    protected synchronized void registerHome(String pHomeName, EJBLocalHome pHome)
        throws DataModelException
    {
        // A name already taken throws and leaves the first home in place; a later registration
        // never replaces it.
        synchronized (sHomeByName) {
        if (sHomeByName.containsKey (pHomeName)) {
            throw new DataModelException (
                Constants.DUPLICATE_HOME_NAME, pHomeName,
                sHomeByName.get (pHomeName).getClass().getName(),
                pHome.getClass().getName());
        }

        sHomeByName.put (pHomeName, pHome);
        }
    }

}
