package atg.service.configuration;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Nucleus component that records which server types this instance runs (localServerTypes) and
 * which server types exist at all (knownServerTypes).
 */
public class ServerTypeConfiguration extends GenericService {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/ServerTypeConfiguration.java#1 $";

    /**
     * Constant for the production server type: {@value}
     */
    public static final String PRODUCTION_SERVER_TYPE = "production";

    /**
     * Constant for the publishing server type: {@value}
     */
    public static final String PUBLISHING_SERVER_TYPE = "publishing";

    /**
     * Constant for the preview server type: {@value}
     */
    public static final String PREVIEW_SERVER_TYPE = "preview";

    public static final String NUCLEUS_PATH = "/atg/dynamo/service/ServerTypeConfiguration";

    private static volatile ServerTypeConfiguration sInstance;

    // -------------------------------------
    /** 
     * Property: localServerTypes <br>
     * This property should be configured in as a comma-delimited list of all server types
     * for this instance.  One example being a DAS server running both Production and Publishing.
     *   
     */    
    private String[] mLocalServerTypes;

    /**
     * Keeps the raw array for the getter and rebuilds the lookup set from it. A null array gives
     * an empty set, duplicates collapse, and configured order is kept. The set is fully built
     * before the volatile field is swapped, so readers see either the old set or the new one,
     * never a partly filled one.
     */
    public void setLocalServerTypes(String[] pLocalServerTypes) {
        mLocalServerTypes = pLocalServerTypes;
        
        Set<String> setNew = new LinkedHashSet<String>();
        if(mLocalServerTypes != null) {
            setNew.addAll(Arrays.asList(mLocalServerTypes));
        }
        mLocalServerTypesSet = setNew;
    }
    
    /** 
     * Property: localServerTypes <br>
     * This property should be configured in as a comma-delimited list of all server types
     * for this instance.  One example being a DAS server running both Production and Publishing. 
     */
    public String[] getLocalServerTypes() {
        return mLocalServerTypes;
    }
    
    /**
     * Starts empty, so the is...ServerType checks return false until the property is set.
     */
    private volatile Set<String> mLocalServerTypesSet = new LinkedHashSet<String>();
    
    public Set<String> getLocalServerTypesSet() { return mLocalServerTypesSet; }
    
    // -------------------------------------

   /** 
    * Property: knownServerTypes <br>
    * This property should list all possible server types
    */
    private String[] mKnownServerTypes;
    
    
    public void setKnownServerTypes(String[] pKnownServerTypes) {
        mKnownServerTypes = pKnownServerTypes;
        
        Set<String> setNew = new LinkedHashSet<String>();
        if(mKnownServerTypes != null) {
            setNew.addAll(Arrays.asList(mKnownServerTypes));
        }
        mKnownServerTypesSet = setNew;
    }
    
    /** 
     * Property: knownServerTypes <br> 
     * 
     */
    public String[] getKnownServerTypes() {
        return mKnownServerTypes;
    }
    
    private volatile Set<String> mKnownServerTypesSet = new LinkedHashSet<String>();
    
    public Set<String> getKnownServerTypesSet() { return mKnownServerTypesSet; }
    
    
    //------------------------------------
    // Static methods
    public static ServerTypeConfiguration getInstance() {
        // Reads the volatile field once. If doStartService has not registered an instance yet,
        // falls back to resolving NUCLEUS_PATH, and returns null when there is no global Nucleus.
        // The resolved component is not stored back into sInstance.
        ServerTypeConfiguration result = sInstance;
        if (result == null) {
            Nucleus n = Nucleus.getGlobalNucleus();
            if (n != null) {
                result = (ServerTypeConfiguration) n.resolveName(NUCLEUS_PATH);
            }
        }
        return result;
    }
    
    /**
     * Membership is an exact, case-sensitive match, so a configured "Publishing" would not count.
     */
    public boolean isPublishingServerType()  {
        return (getLocalServerTypesSet().contains(PUBLISHING_SERVER_TYPE));
    }
    
    public boolean isProductionServerType() {
        return (getLocalServerTypesSet().contains(PRODUCTION_SERVER_TYPE));
    }
    
    public boolean isPreviewServerType() {
        return (getLocalServerTypesSet().contains(PREVIEW_SERVER_TYPE));
    }

    //------------------------------------
    
    @Override
    public void doStartService()
        throws ServiceException {
        super.doStartService();
        
        // The first started instance becomes the shared one, and later instances do not replace
        // it.
        if (sInstance == null)
            sInstance = this;
        
        // An unknown local type only logs a warning and the service still starts. If
        // knownServerTypes is unset, every local type warns.
        for (String strLocalServerType : getLocalServerTypesSet()) {
            if (! getKnownServerTypesSet().contains(strLocalServerType)) {
                vlogWarning("Local server type {0} is not a known server type.", strLocalServerType);
            }
        }
    }
}
