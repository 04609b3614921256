package atg.adapter.gsa.sqlimport;

import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;

/**
 * An implementation of RepositoryItem used by the SQLImport to represent a stub item
 * that must be set into a relation property within an item. This implementation of
 * RepositoryItem is not intended to be complete.
 * It will only return getItemDescriptor() getRepositoryId() getRepository() and equals(). All
 * other methods will throw an UnsupportedOperationException.
 *
 */
public class ReferencedStubItem implements RepositoryItem {

    // -----------------------------------
    // Constants
    // -----------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ReferencedStubItem.java#4 $$Change: 1179550 $";

    // -----------------------------------
    // Member Variables
    // -----------------------------------

    /** MutableRepository for this item */
    private final MutableRepository mRepository;

    /** Item descriptor name for this item */
    private final String mItemDescName;

    /** Repository id for this stub item */
    private final String mRepositoryId;

    // -----------------------------------
    // Constructor
    // -----------------------------------

    /**
     * Constructs an instance of this class to hold the identity of a repository item.
     * @param pRepository the repository of the item
     * @param pItemDescName the item descriptor name of the item
     * @param pRepositoryId the repository id of the item
     */
    public ReferencedStubItem(MutableRepository pRepository, String pItemDescName,
        String pRepositoryId) {

        // No argument is checked; a null repository makes getItemDescriptor throw
        // NullPointerException.
        mRepository = pRepository;
        mItemDescName = pItemDescName;
        mRepositoryId = pRepositoryId;
    }

    // -----------------------------------
    // RepositoryItem interface methods
    // -----------------------------------

    /**
     * Obtain the display name for this stub item.
     * @throws UnsupportedOperationException in all cases
     */
    @Override
    public String getItemDisplayName() {
        // Only identity accessors work; anything needing item data throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Obtain the repository id for this stub item.
     * @return String the repository id of this item
     */
    @Override
    public String getRepositoryId() {
        return mRepositoryId;
    }

    /**
     * Obtain the value of a property for this stub item.
     * @throws UnsupportedOperationException in all cases
     */
    @Override
    public Object getPropertyValue(String pPropertyName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Obtain the repository for this stub item.
     * @return Repository the repository of this item
     */
    @Override
    public Repository getRepository() {
        return mRepository;
    }

    /**
     * Obtain the item descriptor for this stub item.
     * @return RepositoryItemDescriptor the item descriptor for this item
     */
    @Override
    public RepositoryItemDescriptor getItemDescriptor()
        throws RepositoryException {

        // Only the name is stored; the descriptor is resolved from the repository on every call.
        return mRepository.getItemDescriptor(mItemDescName);
    }

    /**
     * Whether this stub item is transient.
     * @throws UnsupportedOperationException in all cases
     */
    @Override
    public boolean isTransient() {
        throw new UnsupportedOperationException();
    }

    /**
     * Obtain the context memberships of this stub item.
     * @throws UnsupportedOperationException in all cases
     */
    @Override
    public Collection<String> getContextMemberships()
        throws RepositoryException {

        throw new UnsupportedOperationException();
    }

    /**
     * Compare a RepositoryItem.
     * <p>
     * Equal if
     * getRepositoryId()
     * and getRepository()
     * and getItemDescriptor()
     * all equal each other.
     * @param pObj object to compare, null and non-RepositoryItem parameter
     * objects will return immediately with a false value.
     * @return boolean indicator of whether the two objects are equal.
     */
    @Override
    public boolean equals(Object pObj) {
        // Object identity: the same instance matches without any repository lookup.
        if (super.equals(pObj)) return true;

        if (!(pObj instanceof RepositoryItem))
            return false;

        RepositoryItem item = (RepositoryItem) pObj;

        try {
            // Accepts any RepositoryItem, so a stub can equal a full item with the same identity.
            // Repository and id are compared before the descriptor lookups, which can throw, so
            // those lookups run only when the first two match.
            return item.getRepository().equals(getRepository()) &&
                item.getRepositoryId().equals(getRepositoryId()) &&
                item.getItemDescriptor().equals(getItemDescriptor());

        } catch (RepositoryException ex) {
            // equals cannot declare checked exceptions, so a failed descriptor lookup surfaces as
            // a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Obtain a hash code consistent with equals, based on the repository id.
     * @return int hash code for this stub item
     */
    @Override
    public int hashCode() {
        return mRepositoryId == null ? 0 : mRepositoryId.hashCode();
    }
}
