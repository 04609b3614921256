package atg.adapter.integrations;

import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;

/**
 * Hooks of an integration repository that subclasses extend: told when an item's external
 * id changes. The base records the change in the log.
 */
public class IntegrationRepositoryTools extends GenericService
{
  /**
   * Called after an update changed the external id of an item.
   */
  public void externalIdWasUpdated(IntegrationRepository pRepository, MutableRepositoryItem pItem,
                                   String pOldExternalId, String pNewExternalId) {
    if (isLoggingInfo())
      logInfo("external id of " + pItem + " in " + pRepository.getRepositoryName() +
              " changed from " + pOldExternalId + " to " + pNewExternalId);
  }
}
