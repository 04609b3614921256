/*
 * Returns a text dump of a GSA repository's caches for one item descriptor. construct reads the
 * dump-type attribute. execute picks the debug dump, the pre-cache reload XML, or both, and joins
 * them into one string. A repository that is not a GSARepository raises a Warning instead.
 */
package atg.repository.test;

import atg.adapter.gsa.GSARepository;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DumpCacheAction extends GenericRepositoryAction {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/test/DumpCacheAction.java#3 $$Change: 1174377 $";

  public void setDumpType(String pDumpType) {
    mDumpType = pDumpType;
  }

  public String getDumpType() {
    return mDumpType;
  }

  String mDumpType;

  public DumpCacheAction(Node pNode, Test pTest) throws Exception {
    construct(pNode, pTest);
  }

  public Object execute(Object pMap)
      throws Exception {
    StringBuffer buf = new StringBuffer();
    if (getRepository() != null && getRepository() instanceof GSARepository) {
      GSARepository gsaRepository = (GSARepository) getRepository();
      String itemDesc = getItemDescriptorName();
      // A missing or empty descriptor attribute falls back to the repository's default view name.
      if (isEmpty(itemDesc))
        itemDesc = gsaRepository.getDefaultViewName();
      ArrayList dumpList = new ArrayList();
      dumpList.add(itemDesc);
      // dump-type must be set, since a null value throws NullPointerException here. Any value
      // other than debug, queries or both yields an empty string.
      if (getDumpType().equals(DEBUG) || getDumpType().equals(BOTH))
        buf.append(gsaRepository.dumpCaches(dumpList));
      if (getDumpType().equals(QUERIES) || getDumpType().equals(BOTH)) {
        // With both, the debug dump comes first, followed by the reload XML between begin and end
        // marker lines.
        buf.append("*** begin pre-cache XML output"+NEW_LINE);
        buf.append(gsaRepository.dumpCachesForReload(dumpList));
        buf.append("*** end pre-cache XML output");
      }
      return buf.toString();
    }
    else {
      throw new Warning("Cannot dump cache for a Repository that is not a GSA");
    }
  }

  public void construct(Node pNode, Test pTest)
      throws Exception {
    NamedNodeMap map = pNode.getAttributes();
    setDumpType(ValidatedTestParser.getAttribute(map, DUMP_TYPE));
    super.construct(pNode, pTest);
  }

  public String toString () {
    return "Dump Cache :" + getDumpType() + "\n" + super.toString();
  }

  /**
   * Null and zero-length strings count as empty; a whitespace-only string does not.
   */
  static boolean isEmpty (String pValue) {
    return (pValue == null) || (pValue.length() == 0);
  }
}
