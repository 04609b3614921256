/*
 * Checks a secured wrapper over an in-memory repository. Each test starts Nucleus and resolves the
 * test authority and the wrapper. runAs puts a user holding a single persona on the current
 * thread, and every repository call after it is checked against that persona. After each test the
 * thread user is cleared and Nucleus is stopped, so the next test starts from scratch. The test
 * switches between editors and guests, then reads the unwrapped Docs repository to confirm what
 * reached the store.
 */
package atg.adapter.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.security.GenericPersona;
import atg.security.GenericUserAuthority;
import atg.security.Persona;
import atg.security.RuntimeSecurityException;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * GenericSecuredMutableRepository wraps the in-memory repository Docs (config layer
 * repository/securerepo) and refuses what the item type's, the item's and the property's
 * access control lists deny the thread user's persona.
 */
public class GenericSecuredRepositoryTest {

  /**
   * The main config layer plus the test layer that defines the authority, Docs and SecuredDocs.
   */
  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/securerepo";

  /** The user authority of the test layer: knows the personae editors and guests. */
  public static class Authority extends GenericUserAuthority {
    /**
     * Personae keyed by name; getPersona returns null for any other key.
     */
    final Map<String, Persona> mPersonae = new HashMap<>();
    /**
     * Both personae are created with this authority as their owner.
     */
    public Authority() {
      mPersonae.put("editors", new GenericPersona("editors", this));
      mPersonae.put("guests", new GenericPersona("guests", this));
    }
    public String getUserAuthorityName() { return "test"; }
    public void userDestroyed(User pUser) { }
    public Persona getPersona(Object pKey) { return mPersonae.get(pKey); }
  }

  Nucleus mNucleus;
  Authority mAuthority;

  @AfterEach
  void stop() throws Exception {
    // The thread user is cleared first, so it cannot carry over to the next test on the same
    // thread.
    ThreadSecurityManager.clearThreadUser();
    if (mNucleus != null)
      mNucleus.stopService();
  }

  MutableRepository start() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    // The component at this path is expected to be an instance of this nested Authority class.
    mAuthority = (Authority) mNucleus.resolveName("/atg/repository/test/Authority");
    return (MutableRepository) mNucleus.resolveName("/atg/repository/test/SecuredDocs");
  }

  void runAs(String pPersona) {
    // A new User is made on every call, so personas never pile up across calls.
    User user = new User();
    user.addPersona(mAuthority.getPersona(pPersona));
    ThreadSecurityManager.setThreadUser(user);
  }

  /**
   * Concatenates the ids in title order: titles a and b give "d1d2". A null result, meaning no
   * match, gives an empty string.
   */
  static String ids(RepositoryView pView) throws Exception {
    RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL ORDER BY title").executeQuery(pView, null);
    StringBuilder sb = new StringBuilder();
    if (items != null)
      for (RepositoryItem i : items)
        sb.append(i.getRepositoryId());
    return sb.toString();
  }

  @Test
  void typeItemAndPropertyListsDecideAccess() throws Exception {
    MutableRepository secured = start();
    runAs("editors");
    MutableRepositoryItem closed = secured.createItem("d1", "doc");
    closed.setPropertyValue("title", "a");
    // d1's own list lets everyone list it but gives read and write only to editors, in place of
    // the default item list.
    closed.setPropertyValue("acl", "$everyone:list;editors:read;editors:write");
    secured.addItem(closed);
    MutableRepositoryItem open = secured.createItem("d2", "doc");
    open.setPropertyValue("title", "b");
    // body is the property protected by its own access list.
    open.setPropertyValue("body", "secret");
    secured.addItem(open);
    // Editors see both documents.
    assertEquals("d1d2", ids(secured.getView("doc")));

    runAs("guests");
    // the type list grants guests no create and no write
    assertThrows(RepositorySecurityException.class, () -> secured.createItem("x", "doc"));
    assertThrows(RepositorySecurityException.class, () -> secured.getItemForUpdate("d2", "doc"));
    // the default item list lets them read d2, but not its secured property
    RepositoryItem d2 = secured.getItem("d2", "doc");
    assertEquals("b", d2.getPropertyValue("title"));
    assertThrows(RuntimeSecurityException.class, () -> d2.getPropertyValue("body"));
    // d1's own list lets them see it exists, but not read it; queries leave it out
    RepositoryItem d1 = secured.getItem("d1", "doc");
    assertThrows(RuntimeSecurityException.class, () -> d1.getPropertyValue("title"));
    // The query returns d2 only.
    assertEquals("d2", ids(secured.getView("doc")));
    // an item type without lists is not secured
    MutableRepositoryItem note = secured.createItem("n1", "note");
    note.setPropertyValue("title", "free");
    secured.addItem(note);

    runAs("editors");
    // Editors may write d1 under its own list.
    MutableRepositoryItem forUpdate = secured.getItemForUpdate("d1", "doc");
    forUpdate.setPropertyValue("title", "c");
    secured.updateItem(forUpdate);
    // Editors may read the protected body.
    assertEquals("secret", secured.getItem("d2", "doc").getPropertyValue("body"));
    secured.removeItem("d2", "doc");
    assertEquals("d1", ids(secured.getView("doc")));
    // The unwrapped repository confirms the changes reached the store: d1 retitled, d2 gone and
    // the note kept.
    MutableRepository raw = (MutableRepository) mNucleus.resolveName("/atg/repository/test/Docs");
    assertEquals("c", raw.getItem("d1", "doc").getPropertyValue("title"));
    assertNull(raw.getItem("d2", "doc"));
    assertEquals("free", raw.getItem("n1", "note").getPropertyValue("title"));
  }
}
