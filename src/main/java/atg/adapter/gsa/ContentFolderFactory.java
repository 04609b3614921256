package atg.adapter.gsa;

/**
 * Folder factory with no behaviour of its own; every method comes unchanged from
 * GSAFolderItemFactory.
 */
public class ContentFolderFactory
  extends GSAFolderItemFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/ContentFolderFactory.java#3 $$Change: 1174377 $";
  
  /**
   * Creates a new ContentFolderFactory for the given item descriptor.
   */
  public ContentFolderFactory(GSAItemDescriptor pItemDescriptor){
    // execute the super class constructor
    super(pItemDescriptor);
  } // end ContentFolderFactory constructor
}
