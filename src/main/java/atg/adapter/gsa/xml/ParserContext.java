package atg.adapter.gsa.xml;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.Table;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Settings and state of one parse by TemplateParser: whether the ids of referenced items are
 * resolved to items, the ids of the items added under a tag, and the item descriptors and
 * references still to complete.
 */
public class ParserContext {

  /** True if the ids of referenced items are resolved to the items. */
  protected boolean mResolveRepositoryIds = true;

  /** The ids of the items added under each tag. */
  protected Map<String, String> mTags = new HashMap<String, String>();

  /** The name of the file parsed. */
  protected String mFileName;

  /** Where operations print. */
  protected PrintWriter mOut;

  /** The item-descriptor element of each item descriptor read. */
  Map<GSAItemDescriptor, Element> mElements = new HashMap<GSAItemDescriptor, Element>();

  /** The primary table declared for each item descriptor read. */
  Map<GSAItemDescriptor, Table> mPrimaryTables = new HashMap<GSAItemDescriptor, Table>();

  /** The item types to resolve: {property, item-type, component-item-type, repository}. */
  List<Object[]> mReferences = new ArrayList<Object[]>();

  /** Sets whether the ids of referenced items are resolved to the items. */
  public void setResolveRepositoryIds(boolean pResolveRepositoryIds) {
    mResolveRepositoryIds = pResolveRepositoryIds;
  }

  /** Returns true if the ids of referenced items are resolved to the items. */
  public boolean isResolveRepositoryIds() {
    return mResolveRepositoryIds;
  }

  /** Returns the ids of the items added under each tag. */
  public Map<String, String> getTags() {
    return mTags;
  }

  /** Sets the name of the file parsed. */
  public void setFileName(String pFileName) {
    mFileName = pFileName;
  }

  /** Returns the name of the file parsed. */
  public String getFileName() {
    return mFileName;
  }

  /** Sets where operations print. */
  public void setOut(PrintWriter pOut) {
    mOut = pOut;
  }

  /** Returns where operations print. */
  public PrintWriter getOut() {
    if (mOut == null)
      mOut = new PrintWriter(System.out, true);
    return mOut;
  }

  Map<GSAItemDescriptor, Element> getElements() {
    return mElements;
  }

  Map<GSAItemDescriptor, Table> getPrimaryTables() {
    return mPrimaryTables;
  }

  List<Object[]> getReferences() {
    return mReferences;
  }
}
