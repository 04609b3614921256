package atg.multisite;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * This class has one Role.
 * <dl>
 * <dt>PropertiesChangedListener
 * <dd>
 * </dl>
 */
public class SiteMembershipDerivedPropertyListener
	implements PropertiesChangedListener
{
	//-------------------------------------
	// Class version string
	//-------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteMembershipDerivedPropertyListener.java#2 $$Change: 1180345 $";

	// -------------------------------------
	// Member variables
	// -------------------------------------

	/**
	 * The property descriptor on which to listen for property changes.
	 */
	GSAPropertyDescriptor mSiteMembershipProperty;

	/**
	 * The lookup in SiteMembershipDerivation compares this value by reference to find an existing
	 * listener.
	 */
	public void setSiteMembershipProperty(GSAPropertyDescriptor pSiteMembershipProperty) {
		mSiteMembershipProperty = pSiteMembershipProperty;
	}

	public GSAPropertyDescriptor getSiteMembershipProperty() {
		return mSiteMembershipProperty;
	}

	/**
	 * List of derived properties that use this SiteMembershipProperty to
	 * determine site membership.
	 */
	Set<RepositoryPropertyDescriptor> mSiteMembershipDerivationProperties;

	/**
	 * Keeps the same synchronized set instance and replaces its contents. A null argument leaves
	 * it empty.
	 */
	public void setSiteMembershipDerivationProperties(Set<RepositoryPropertyDescriptor> pSiteMembershipDerivationProperties) {

		if (mSiteMembershipDerivationProperties == null) {
			mSiteMembershipDerivationProperties = Collections.synchronizedSet(new HashSet<RepositoryPropertyDescriptor>());
		} else {
			mSiteMembershipDerivationProperties.clear();
		}
		if (pSiteMembershipDerivationProperties != null) {
			mSiteMembershipDerivationProperties.addAll(pSiteMembershipDerivationProperties);
		}
	}

	public Set<RepositoryPropertyDescriptor> getSiteMembershipDerivationProperties() {
		return mSiteMembershipDerivationProperties;
	}

	/**
	 * Creates the set on first use, so adding works even if the setter was never called.
	 */
	public void addSiteMembershipDerivationProperties(RepositoryPropertyDescriptor pSiteMembershipDerivationProperty) {
		if (getSiteMembershipDerivationProperties() == null) {
			mSiteMembershipDerivationProperties = Collections.synchronizedSet(new HashSet<RepositoryPropertyDescriptor>());
		}

		mSiteMembershipDerivationProperties.add(pSiteMembershipDerivationProperty);
	}

	/**
	 * Needs the set to exist already, through an earlier add or set, because this call does not
	 * create it.
	 */
	public void removeSiteMembershipDerivationProperties(RepositoryPropertyDescriptor pSiteMembershipDerivationProperty) {
		mSiteMembershipDerivationProperties.remove(pSiteMembershipDerivationProperty);
	}

	// -------------------------------------
	// Constructor method(s)
	// -------------------------------------

	/**
	 * Default constructor.
	 * 
	 * @param pSiteMembershipProperty
	 *            The property descriptor on which to listen for property
	 *            changes.
	 */
	public SiteMembershipDerivedPropertyListener(GSAPropertyDescriptor pSiteMembershipProperty) {
		setSiteMembershipProperty(pSiteMembershipProperty);
	}

	/**
	 * When the Site Membership Property of an item changes, this method
	 * removes the cached values of the Site Membership Derivation Properties
	 * from that item so they are recalculated when next requested.
	 */
	@Override
	public void propertiesChanged(PropertiesChangedEvent pEvent) {

		// Only UPDATE events are handled.
		if (pEvent.getType() == PropertiesChangedEvent.UPDATE) {
			// Only GSA items have a per-item property cache to clear. Other items are ignored.
			if (pEvent.getItem() != null && pEvent.getItem() instanceof GSAItem) {
				GSAItem item = (GSAItem) pEvent.getItem();

				// Is the SiteMembershipProperty in the list?
				if (pEvent.getProperties().containsKey(
						getSiteMembershipProperty())) {
					// it is so remove the existing value from the cache of
					// the item and it will get calculated again next time it
					// is requested.
					for (RepositoryPropertyDescriptor derivationProperty : mSiteMembershipDerivationProperties.toArray(new RepositoryPropertyDescriptor[0])) {
						// Clears the cached value on this item only. Other items keep theirs until
						// their own membership changes.
						item.removePropertyValueFromCache(derivationProperty);
					}
				}
			}
		}
	}

}
