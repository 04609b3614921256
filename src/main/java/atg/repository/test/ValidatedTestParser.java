package atg.repository.test;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a repository test script: a &lt;test&gt; (or a &lt;suite&gt; of them) whose child
 * elements are actions, each turned into the Action class its tag names. An unknown tag, or
 * an action missing an attribute it needs, is refused with the element it was found in.
 */
public class ValidatedTestParser implements Constants
{
  /** the action classes by tag, named so that only the actions a script uses are loaded */
  static final Map<String, String> sActions = new HashMap<String, String>();
  static {
    String p = "atg.repository.test.";
    sActions.put(ADD_ITEM, p + "AddItemRepositoryAction");
    sActions.put(ADD_OR_UPDATE_ITEM, p + "AddOrUpdateItemRepositoryAction");
    sActions.put(DUMP_CACHE, p + "DumpCacheAction");
    sActions.put(CHANGE_USER, p + "ChangeUserAction");
    sActions.put(CHECKIN_WORKSPACE, p + "CheckinWorkspaceAction");
    sActions.put(CREATE_SNAPSHOT, p + "CreateSnapshotAction");
    sActions.put(CREATE_BRANCH, p + "CreateBranchAction");
    sActions.put(CREATE_WORKSPACE, p + "CreateWorkspaceAction");
  }

  /** Returns the value of the attribute, or null if the element has none. */
  public static String getAttribute(NamedNodeMap pMap, String pName) {
    return getAttribute(pMap, pName, null);
  }

  /** Returns the value of the attribute, or the default if the element has none. */
  public static String getAttribute(NamedNodeMap pMap, String pName, String pDefault) {
    if (pMap == null)
      return pDefault;
    Node n = pMap.getNamedItem(pName);
    return n == null ? pDefault : n.getNodeValue();
  }

  /**
   * Parses the script into its actions, in order, for the test that runs them.
   */
  public static List<Action> parse(InputStream pScript, Test pTest) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pScript)
      .getDocumentElement();
    List<Action> actions = new ArrayList<Action>();
    if (SUITE.equals(root.getTagName())) {
      NodeList tests = root.getChildNodes();
      for (int i = 0; i < tests.getLength(); i++)
        if (tests.item(i) instanceof Element)
          addActions((Element) tests.item(i), pTest, actions);
    }
    else
      addActions(root, pTest, actions);
    return actions;
  }

  static void addActions(Element pTest, Test pTestRunner, List<Action> pActions) throws Exception {
    if (!TEST.equals(pTest.getTagName()))
      throw new IllegalArgumentException("Expected <" + TEST + "> but found <" + pTest.getTagName() + ">");
    NodeList children = pTest.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element))
        continue;
      Element e = (Element) children.item(i);
      String className = sActions.get(e.getTagName());
      if (className == null)
        throw new IllegalArgumentException("Unknown action <" + e.getTagName() + "> in test " +
                                           pTest.getAttribute(NAME));
      Constructor k = Class.forName(className).getConstructor(Node.class, Test.class);
      try {
        pActions.add((Action) k.newInstance(e, pTestRunner));
      }
      catch (java.lang.reflect.InvocationTargetException ite) {
        throw (ite.getCause() instanceof Exception) ? (Exception) ite.getCause() : ite;
      }
    }
  }
}
