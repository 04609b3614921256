/*
 * Command-line sample that removes one repository item. main needs an id and an item descriptor
 * name and passes them to runParser. go then reads them back with getArg, casts the repository to
 * MutableRepository and calls removeItem.
 */
package atg.adapter.gsa.sample;

import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;

public class DeleteItem
  extends Harness
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sample/DeleteItem.java#3 $$Change: 1174377 $";
 
  /**
   *  go ahead
   *
   *
   */
  public void go(Repository pRepository)
    throws RepositoryException
  {
    pln("### Running Sample ###");
    pln(CLASS_VERSION);
    pln("");
    
    // A repository that is not mutable makes this cast throw ClassCastException.
    MutableRepository mr = (MutableRepository)pRepository;
    
    String repositoryId = getArg(0);
    String itemDescriptorName = getArg(1);
    
    pln("Removing " + repositoryId + ", with item descriptor: " + itemDescriptorName);
      mr.removeItem(repositoryId, itemDescriptorName);
    
    pln("done");
  }


  /**
   *  Main.
   *
   *
   */
  public static void main(String[] pArgs)
    throws Exception
  {
    if (pArgs.length < 2) {
      usage();

    } else {
      // Only the first two arguments are kept for go to read.
      runParser(DeleteItem.class.getName(), saveArgs(pArgs, 2));
    }
  }

  public static void usage()
  {
    pln("Usage: "+ DeleteItem.class.getName()+ " <id> <item-descriptor-name>");
    // Exit status 1 lets callers detect a wrong argument count.
    System.exit(1);
  }
  
}
