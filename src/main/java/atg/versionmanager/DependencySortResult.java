package atg.versionmanager;

/**
 * This class is used by the replication thread to keep track of the
 * objects being replicated and whether or not dependencies between them 
 * were found.
 */
public class DependencySortResult {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/DependencySortResult.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     * This array contains sorted objects (currently RepositoryContainers
     * only).
     */
    private final Object[] mSortedObjects;

    //-------------------------------------
    /**
     * This flag indicates whether dependencies were found between the
     * repository containers being replicated.
     */
    private final boolean mDependencyFound;

    //-------------------------------------
    /**
     * This method creates a new DependencySortResult object and 
     * initializes the internal properties to the provided values.
     *
     * @param pSortedObjects An object array containing sorted object
     * information.
     * @param pDependencyFound A boolean value indicating whether dependencies
     * were found between objects being replicated.
     */
    public DependencySortResult(Object[] pSortedObjects, 
                                boolean pDependencyFound) {
        // The array is kept as passed, not copied, so the caller and this result share the same
        // array.
        mSortedObjects = pSortedObjects;
        mDependencyFound = pDependencyFound;
    }

    //-------------------------------------
    /**
     * This method returns the sorted object array (contains 
     * RepositoryContainers).
     *
     * @return an object array containing the sorted objects.
     **/
    public Object[] getSortedObjects() {
        // Returns the shared array itself. Its runtime type is whatever the creator allocated,
        // which is what lets a caller cast it to a more specific array type.
        return mSortedObjects;
    }

    //-------------------------------------
    /**
     * This method returns the dependency found value.
     *
     * @return true if dependencies were found between objects being 
     * replicated, false otherwise.
     **/
    public boolean isDependencyFound() {
        // Callers use this to decide whether a phase may replicate its containers concurrently.
        return mDependencyFound;
    }
}
