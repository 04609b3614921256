package atg.adapter.integrations;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * The item descriptor an integration repository shows for an item descriptor of its local
 * repository: the same properties, and the property that holds an item's id in the external
 * system.
 */
public class IntegrationRepositoryItemDescriptor extends ItemDescriptorImpl
{
  IntegrationRepository mIntegrationRepository;
  RepositoryItemDescriptor mLocalItemDescriptor;
  String mExternalIdProperty;

  /** Creates the descriptor of a local item descriptor. */
  public IntegrationRepositoryItemDescriptor(IntegrationRepository pRepository,
                                             RepositoryItemDescriptor pLocalItemDescriptor,
                                             String pExternalIdProperty)
    throws RepositoryException {
    mIntegrationRepository = pRepository;
    mLocalItemDescriptor = pLocalItemDescriptor;
    mExternalIdProperty = pExternalIdProperty;
    setItemDescriptorName(pLocalItemDescriptor.getItemDescriptorName());
    setRepository(pRepository);
    for (DynamicPropertyDescriptor pd : pLocalItemDescriptor.getPropertyDescriptors())
      if (pd instanceof RepositoryPropertyDescriptor)
        addPropertyDescriptor((RepositoryPropertyDescriptor) pd);
  }

  /** Returns the integration repository. */
  public IntegrationRepository getIntegrationRepository() { return mIntegrationRepository; }

  /** Returns the local item descriptor. */
  public RepositoryItemDescriptor getLocalItemDescriptor() { return mLocalItemDescriptor; }

  /** Returns the property holding an item's external id, or null. */
  public String getExternalIdProperty() { return mExternalIdProperty; }
}
