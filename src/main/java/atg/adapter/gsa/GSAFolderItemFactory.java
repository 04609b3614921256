package atg.adapter.gsa;

import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * The base of the factories that make folder and content items of a content repository
 * (ContentFolderFactory, ContentItemFactory): it knows the item descriptor of the items and,
 * for content, the typer that gives the page encoding of their content.
 */
public class GSAFolderItemFactory {

  /** the item descriptor of the items made */
  protected GSAItemDescriptor mItemDescriptor;

  /** the typer of the content's page encoding, or null */
  protected PageEncodingTyper mPageEncodingTyper;

  /**
   * @param pItemDescriptor the item descriptor of the items made
   */
  public GSAFolderItemFactory(GSAItemDescriptor pItemDescriptor) {
    this(pItemDescriptor, null);
  }

  /**
   * @param pItemDescriptor the item descriptor of the items made
   * @param pPageEncodingTyper the typer of the content's page encoding
   */
  public GSAFolderItemFactory(GSAItemDescriptor pItemDescriptor, PageEncodingTyper pPageEncodingTyper) {
    mItemDescriptor = pItemDescriptor;
    mPageEncodingTyper = pPageEncodingTyper;
  }
}
