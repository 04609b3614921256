package atg.security;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * A repository account manager over a repository of directory entries: its accounts are
 * {@link LDAPRepositoryAccount}s, typed by their item descriptor.
 */
public class LDAPRepositoryAccountManager extends RepositoryAccountManager {

  @Override
  protected Account createAccountObject(RepositoryItem pItem) throws RepositoryException {
    try {
      return new LDAPRepositoryAccount(this, pItem,
                                       getAccountType(pItem.getItemDescriptor().getItemDescriptorName()));
    }
    catch (InvalidAttributeException e) {
      throw new RepositoryException(e.getMessage());
    }
  }
}
