/*
 * Starts Nucleus once for the class with the RQL test layer, fills the People repository with four
 * person items and keeps their view in a static field that every query runs against. The ids
 * helper parses a statement, runs it with positional parameters and joins the single-character ids
 * of the result, so an expected string such as "14" pins down both which items match and in what
 * order. The other tests check that malformed statements, bad parameters and unknown properties
 * are refused. They also check that the context membership filter gives no query until the
 * descriptor names a membership property, and then keeps members and shared items.
 */
package atg.repository.rql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.io.File;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RQL statements parsed by RqlStatement run against the in-memory repository that the
 * config layer creates.
 */
public class RqlStatementTest {

  /**
   * Both directories travel as one argument, joined by the platform path separator.
   */
  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/rql";

  static Nucleus sNucleus;
  static RepositoryView sView;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    MutableRepository repo = (MutableRepository) sNucleus.resolveName("/atg/repository/test/People");
    addPeople(repo);
  }

  /** Adds the people the statements are checked on, and makes their view the one queried. */
  static void addPeople(MutableRepository repo) throws Exception {
    // Each row is id, name, age, tags and boss id. A boss id only names an earlier row, because
    // the boss is looked up with getItem before the current item is added; item 4's boss, for
    // example, is item 2 from the previous pass.
    Object[][] people = {
      { "1", "Ann", 41, Set.of("admin", "ops"), null },
      { "2", "bob", 29, Set.of("ops"), "1" },
      { "3", "Carl", null, Set.of(), "1" },
      { "4", "Dana", 35, Set.of("dev"), "2" } };
    for (Object[] p : people) {
      MutableRepositoryItem item = repo.createItem((String) p[0], "person");
      item.setPropertyValue("name", p[1]);
      item.setPropertyValue("age", p[2]);
      item.setPropertyValue("tags", p[3]);
      item.setPropertyValue("boss", p[4] == null ? null : repo.getItem((String) p[4], "person"));
      repo.addItem(item);
    }
    // Set only after all four items are added; ids reads it, so start must have run first.
    sView = repo.getView("person");
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /**
   * A query with no match returns null, as the last check of checkStatements shows, and that is
   * turned into an empty string here.
   */
  static String ids(String pRql, Object... pParams) throws RepositoryException {
    RepositoryItem[] items = RqlStatement.parseRqlStatement(pRql).executeQuery(sView, pParams);
    if (items == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (RepositoryItem i : items)
      sb.append(i.getRepositoryId());
    return sb.toString();
  }

  @Test
  void statementsSelectSortAndCutItems() throws Exception {
    checkStatements();
  }

  /** Runs the RQL statements against the view of the people. */
  static void checkStatements() throws Exception {
    assertEquals("14", ids("age > ?0 ORDER BY name", 30));
    assertEquals("14", ids("age >= 30 AND NOT name STARTS WITH IGNORECASE \"b\""));
    // CONTAINS is case-sensitive, so Ann, with a capital A, misses, while Carl and Dana match and
    // bob matches through age 29. The case-ignoring sort then puts bob first, giving "234".
    assertEquals("234", ids("name CONTAINS \"a\" OR age < 30 ORDER BY name CASE IGNORECASE"));
    assertEquals("3", ids("age IS NULL"));
    assertEquals("24", ids("tags INCLUDES ANY {\"ops\", \"dev\"} AND NOT ID IN {\"1\"}"));
    assertEquals("1", ids("tags INCLUDES ALL {\"admin\", \"ops\"}"));
    assertEquals("3", ids("COUNT(tags) = 0"));
    assertEquals("23", ids("boss.name = \"Ann\""));
    // where a null sorts is the store's choice, so the null age is left out
    assertEquals("42", ids("NOT age IS NULL ORDER BY age SORT DESC RANGE 1+2"));
    assertEquals(4, RqlStatement.parseRqlStatement("ALL").executeCountQuery(sView, null));
    assertEquals(2, RqlStatement.parseRqlStatement("tags INCLUDES \"ops\"").executeCountQuery(sView, null));
    assertNull(RqlStatement.parseRqlStatement("name = \"Zed\"").executeQuery(sView, null));
  }

  @Test
  void badStatementsAndParametersAreRefused() {
    assertThrows(RepositoryException.class, () -> RqlStatement.parseRqlStatement("age > "));
    assertThrows(RepositoryException.class, () -> RqlStatement.parseRqlStatement("age = 1 RANGE x"));
    assertThrows(RepositoryException.class, () -> ids("age = ?2", 1));
    assertThrows(RepositoryException.class, () -> ids("salary > 1"));
    assertThrows(RepositoryException.class, () -> ids("IN FOLDERS {\"f\"}"));
  }

  @Test
  void contextMembershipFilterKeepsMembersAndSharedItems() throws Exception {
    atg.repository.ItemDescriptorImpl desc = (atg.repository.ItemDescriptorImpl) sView.getItemDescriptor();
    atg.repository.QueryBuilder b = sView.getQueryBuilder();
    atg.repository.ContextFilteringRules rules = new atg.repository.ContextFilteringRules(
      java.util.List.of(new atg.repository.MembershipContext("dev")));
    // With no membership property on the descriptor, the filter call returns null instead of a
    // query.
    assertNull(b.addContextMembershipFilters(b.createUnconstrainedQuery(), rules));
    desc.setContextMembershipProperty(desc.getPropertyDescriptor("tags"));
    try {
      RepositoryItem[] items = sView.executeQuery(b.addContextMembershipFilters(b.createUnconstrainedQuery(), rules));
      StringBuilder sb = new StringBuilder();
      for (RepositoryItem i : items)
        sb.append(i.getRepositoryId());
      // Item 4 is a member through its dev tag, and item 3, whose tags are empty, is kept as
      // shared, so the result is "34".
      assertEquals("34", sb.toString());
    }
    finally {
      // The descriptor is shared with the other tests through sView, so the property is cleared
      // even when an assertion fails.
      desc.setContextMembershipProperty(null);
    }
  }
}
