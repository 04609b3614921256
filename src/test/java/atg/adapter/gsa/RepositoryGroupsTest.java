/*
 * Checks that a group from the repository's group container becomes a Boolean property of the book
 * type only, answered by the group's query. Setup starts Nucleus with three configuration layers
 * and builds the schema from the repository's own generated SQL, skipping its DROP statements. The
 * test adds two books and an author that share an id. It then checks the property values, the
 * group's count, members and query, and its membership test.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.groups.RqlRepositoryItemGroup;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Repository groups of the SQL repository /test/gsa/Library: its groupContainerPath names a
 * RepositoryGroupListManager whose list holds an RQL group of books (longBooks), which every
 * book answers as a membership property.
 */
public class RepositoryGroupsTest {

  static Nucleus sNucleus;
  static GSARepository sRepository;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      String.join(File.pathSeparator, "src/main/config", "src/test/resources/gsa/repo", "src/test/resources/gsa/groups"),
      "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
    // Uses the repository's own data source, so the tables are created in the database the
    // repository reads.
    try (Connection c = sRepository.getDataSource().getConnection(); Statement s = c.createStatement()) {
      for (String statement : sRepository.generateSQL().split(";"))
        if (!statement.isBlank() && !statement.trim().startsWith("DROP"))
          s.execute(statement);
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /**
   * Books get a title and page count; any other type gets a name and birth year, so pNumber means
   * pages or a year depending on pType.
   */
  static RepositoryItem add(String pId, String pType, String pName, int pNumber) throws Exception {
    MutableRepositoryItem item = sRepository.createItem(pId, pType);
    item.setPropertyValue(pType.equals("book") ? "title" : "name", pName);
    item.setPropertyValue(pType.equals("book") ? "pages" : "born", pNumber);
    sRepository.addItem(item);
    return item;
  }

  @Test
  void groupsOfTheContainerAreMembershipPropertiesAndAnswerFromTheirQuery() throws Exception {
    add("g-1", "book", "Short", 120);
    add("g-2", "book", "Long", 300);
    // an author with the long book's id is not a member: the group is one of books
    RepositoryItem author = add("g-2", "author", "Ann", 1950);

    // The books have 120 and 300 pages, and the group's query separates them; the property reads
    // back as a Boolean object, not as null.
    assertEquals(Boolean.FALSE, sRepository.getItem("g-1", "book").getPropertyValue("longBooks"));
    assertEquals(Boolean.TRUE, sRepository.getItem("g-2", "book").getPropertyValue("longBooks"));
    // The author type gets no descriptor for the group at all, not just a false value.
    assertNull(sRepository.getItemDescriptor("author").getPropertyDescriptor("longBooks"));

    RqlRepositoryItemGroup group = (RqlRepositoryItemGroup) sNucleus.resolveName("/test/gsa/LongBooks");
    assertEquals(1, group.getGroupCount());
    assertEquals("g-2", group.getGroupMembers()[0].getRepositoryId());
    // Running the group's own query as a count over the book view gives the same single member as
    // the group's count.
    assertEquals(1, sRepository.getView("book").executeCountQuery(group.getGroupQuery()));
    assertFalse(group.isGroupMember(author));
  }
}
