package atg.adapter.gsa;

import atg.servlet.pagecompile.PageEncodingTyper;

public class ContentItemFactory
  extends GSAFolderItemFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/ContentItemFactory.java#3 $$Change: 1174377 $";
  
  /**
   * Creates a new ContentItemFactory for the given item descriptor
   */
  public ContentItemFactory(GSAItemDescriptor pItemDescriptor, PageEncodingTyper pTyper){
    // execute the super class constructor
    super(pItemDescriptor, pTyper);  
  }
  
  /**
   * Takes no page encoding typer. Only the item descriptor reaches the superclass constructor,
   * unlike the two-argument form above.
   */
  public ContentItemFactory(GSAItemDescriptor pItemDescriptor){
    super(pItemDescriptor);
  }
}
