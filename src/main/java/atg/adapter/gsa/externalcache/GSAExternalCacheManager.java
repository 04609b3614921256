package atg.adapter.gsa.externalcache;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;

/**
 *
 * This interface defines the standard mechanism for looking up an external
 * cache adapter for a ItemDescriptor.
 *
 */
public interface GSAExternalCacheManager {
	public static final String CLASS_VERSION = 
	  "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/externalcache/GSAExternalCacheManager.java#3 $$Change: 1174377 $";

	/**
	 * 
	 * This method takes a repository item descriptor, and returns an object that implements
	 * the GSAExternalCacheAdapter interface, and is "looked up" as the appropriate external cache.
	 * 
	 * @param paramRepository The repository the item descriptor belongs to.
	 * @param paramItemDesc The repository item descriptor that we want to cache. 
	 * @return The appropriate external cache mapped to this item descriptor and repository.
	 */
	public GSAExternalCacheAdapter getExternalCacheAdapter(GSARepository paramRepository,
                                                           GSAItemDescriptor paramItemDesc);

}
