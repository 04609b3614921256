/*
 * Checks access decisions on secured wrappers around items of an in-memory repository, and checks
 * that adding an item under a second item type re-types it. Each test boots a fresh Nucleus
 * through start(), and the AfterEach stop() tears it down together with the thread user. The order
 * is therefore start, set the thread user with runAs, assert, then clean up. The ACL test builds a
 * descriptor with an ACL property and a default list, wraps two items with secured(), and switches
 * the thread persona between guests and editors to compare answers.
 */
package atg.adapter.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.html.SimpleRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.GenericPersona;
import atg.security.Persona;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;
import atg.service.datacollection.DataListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A secured view of the items of
 * an in-memory repository refuses what the item's ACL (or the descriptor's default ACL) denies
 * the thread user's persona; and MutableRepository.addItem(item, type) re-types an item.
 */
public class SecuredRepositoryObjectTest {

  /**
   * Two config layers joined with the platform path separator, so Nucleus reads both as one config
   * path.
   */
  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/secure";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    // Clears the thread user first, so a persona set by runAs does not carry into the next test on
    // the same thread, even when Nucleus was never started.
    ThreadSecurityManager.clearThreadUser();
    // Null when start() was not reached, so no stop is attempted then.
    if (mNucleus != null)
      mNucleus.stopService();
  }

  SimpleRepository start() throws Exception {
    // Boots Nucleus from CONFIG with /Initial as the first service; the cast below fails with
    // ClassCastException if the Docs component is not a SimpleRepository.
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    return (SimpleRepository) mNucleus.resolveName("/atg/repository/test/Docs");
  }

  /** An authority that knows two personae (a test stand-in). */
  static class Authority implements UserAuthority {
    final Map<String, Persona> mPersonae = new HashMap<>();
    Authority() {
      // Both personae are tied to this authority and keyed by the same names the ACL strings use.
      mPersonae.put("editors", new GenericPersona("editors", this));
      mPersonae.put("guests", new GenericPersona("guests", this));
    }
    public String getUserAuthorityName() { return "test"; }
    public void userDestroyed(User pUser) { }
    /**
     * Returns null for any key other than editors or guests.
     */
    public Persona getPersona(Object pKey) { return mPersonae.get(pKey); }
    /**
     * The listener hooks do nothing; the tests never authenticate and only set the thread user
     * directly.
     */
    public void addAuthenticationSucceededListener(DataListener pListener) { }
    public void removeAuthenticationSucceededListener(DataListener pListener) { }
    public void addAuthenticationFailedListener(DataListener pListener) { }
    public void removeAuthenticationFailedListener(DataListener pListener) { }
  }

  void runAs(Authority pAuthority, String pPersona) {
    // The user carries exactly one persona, and the secured wrappers read the user from the
    // thread, so each call replaces the identity seen by later hasAccess calls.
    User user = new User();
    user.addPersona(pAuthority.getPersona(pPersona));
    ThreadSecurityManager.setThreadUser(user);
  }

  @Test
  void itemAclDeniesAPersonaAndDefaultAclApplies() throws Exception {
    SimpleRepository repo = start();
    Authority authority = new Authority();
    SecurityConfiguration config = new SecurityConfiguration();
    config.setUserAuthority(authority);

    SecuredRepositoryObjectDescriptor desc =
      new SecuredRepositoryObjectDescriptor(repo.getItemDescriptor("doc"));
    desc.setACLProperty("acl");
    desc.setSecurityMode(SecurityMode.SECURED_DATA);
    // The default list grants editors read only; guests have no entry, so items without their own
    // list refuse guests.
    desc.setDefaultAccessControlList(AccessControlList.parse("editors:read", config, false));

    MutableRepositoryItem shared = repo.createItem("d1", "doc");
    // Everyone may read, but the negated guests entry withdraws read from guests, so guests fail
    // and editors pass on d1.
    shared.setPropertyValue("acl", "$everyone:read;!guests:read");
    repo.addItem(shared);
    MutableRepositoryItem plain = repo.createItem("d2", "doc");
    repo.addItem(plain);

    SecuredRepositoryObject securedShared = secured(desc, config, repo.getItem("d1", "doc"));
    SecuredRepositoryObject securedPlain = secured(desc, config, repo.getItem("d2", "doc"));

    runAs(authority, "guests");
    assertFalse(securedShared.hasAccess(StandardAccessRights.READ));
    assertThrows(atg.security.SecurityException.class,
                 () -> securedShared.checkAccess(StandardAccessRights.READ));
    // d2 has no acl value, so the default list decides, and guests are absent from it.
    assertFalse(securedPlain.hasAccess(StandardAccessRights.READ));

    runAs(authority, "editors");
    assertTrue(securedShared.hasAccess(StandardAccessRights.READ));
    // Neither list grants write, so editors are refused write on d1.
    assertFalse(securedShared.hasAccess(StandardAccessRights.WRITE));
    assertTrue(securedPlain.hasAccess(StandardAccessRights.READ));

    // The mode is read from the shared descriptor at check time, so the same wrapper that refused
    // guests now grants them read.
    desc.setSecurityMode(SecurityMode.UNSECURED);
    runAs(authority, "guests");
    assertTrue(securedShared.hasAccess(StandardAccessRights.READ));
  }

  SecuredRepositoryObject secured(SecuredRepositoryObjectDescriptor pDesc, SecurityConfiguration pConfig,
                                  RepositoryItem pItem) {
    // The security context set next carries the configuration whose authority resolves the persona
    // names in the lists.
    SecuredRepositoryObject o = new SecuredRepositoryObject(null, pDesc, pItem);
    o.setSecurityContext(new SecurityContext(pConfig, null, null, o));
    return o;
  }

  @Test
  void addItemAsAnotherTypeCopiesSharedProperties() throws Exception {
    SimpleRepository repo = start();
    MutableRepositoryItem doc = repo.createItem("n1", "doc");
    doc.setPropertyValue("title", "Minutes");
    doc.setPropertyValue("acl", "editors:read");
    // Stores the item as a note; the asserts check the new descriptor name and that the title
    // carried over under the same id n1.
    RepositoryItem added = repo.addItem(doc, "note");
    assertEquals("note", added.getItemDescriptor().getItemDescriptorName());
    assertEquals("Minutes", repo.getItem("n1", "note").getPropertyValue("title"));
  }
}
