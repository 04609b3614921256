/*
 * Diffs two person items of a repository that the rql config layer provides. A helper stores each
 * person with name, age, tags and boss. The test checks which properties differ and the old and
 * new age, and that an item compared with itself gives no changes. It then applies the tags change
 * to a set that holds an extra element. The Nucleus is stopped after each test.
 */
package atg.diff.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.diff.PropertyChangeList;
import atg.diff.Replacement;
import atg.diff.SetChangeFinder;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The diff framework lists the property changes between two items of a repository the
 * config layer creates (atg.diff.versioned.Diff wraps the same finders, with the SQL
 * repository's property rules).
 */
public class RepositoryItemChangeFinderTest {

  /**
   * Two config paths joined with the platform's path separator into one Nucleus argument.
   */
  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/rql";

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /**
   * Returns the item it created, not the one addItem hands back.
   */
  MutableRepositoryItem person(MutableRepository pRepo, String pId, String pName, Integer pAge,
                               Set<String> pTags, Object pBoss) throws Exception {
    MutableRepositoryItem i = pRepo.createItem(pId, "person");
    i.setPropertyValue("name", pName);
    i.setPropertyValue("age", pAge);
    i.setPropertyValue("tags", pTags);
    i.setPropertyValue("boss", pBoss);
    pRepo.addItem(i);
    return i;
  }

  @Test
  void changedPropertiesAreListedAndSetChangesApply() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    MutableRepository repo = (MutableRepository) mNucleus.resolveName("/atg/repository/test/People");
    MutableRepositoryItem boss = person(repo, "b", "Boss", 50, Set.of(), null);
    MutableRepositoryItem a = person(repo, "a1", "Ann", 41, Set.of("ops", "dev"), boss);
    MutableRepositoryItem b = person(repo, "a2", "Ann", 42, Set.of("ops", "qa"), null);

    RepositoryItemChangeFinder finder = new RepositoryItemChangeFinder();
    PropertyChangeList diffs = (PropertyChangeList) finder.difference(a, b);
    List changes = diffs.getPropertyChanges();
    // Three differences: age (41 vs 42), tags ({ops, dev} vs {ops, qa}) and boss (the boss item vs
    // null); the name is "Ann" in both.
    assertEquals(3, changes.size(), changes.toString());
    Replacement age = (Replacement) diffs.getPropertyChange("age").getChange();
    assertEquals(41, age.getOldValue());
    assertEquals(42, age.getNewValue());
    assertNull(diffs.getPropertyChange("name"));
    assertTrue(finder.difference(a, a).isEmpty());

    // The extra "x" shows the tags change is a delta: applying it removes "dev" and adds "qa" but
    // keeps "x", giving {ops, qa, x}.
    Set<String> target = new HashSet<>(Set.of("ops", "dev", "x"));
    diffs.getPropertyChange("tags").getChange().apply(target);
    assertEquals(Set.of("ops", "qa", "x"), target);
    // A null set compared with an empty one gives no changes, so null counts as empty.
    assertTrue(new SetChangeFinder().difference(null, Set.of()).isEmpty());
  }
}
