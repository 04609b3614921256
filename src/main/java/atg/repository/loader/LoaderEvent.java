package atg.repository.loader;

import java.io.File;
import java.util.EventObject;

//--------------------------------------------------------------------------------
//
//  class LoaderEvent
//
//------------------------------
/**
* Event Object for File Repository events
*/
public class LoaderEvent extends EventObject {

//-------------------------------------
/** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderEvent.java#3 $$Change: 1174377 $";



  JobId mJobId;
  File mFile;


// .. get-set methods  -  - - - - - - - - - - - - - - - - - - - - - - - - - - - 



  //-------------------------------------
  /**
  * Resource method
  */
  public void setJobId(JobId pJobId) {
    mJobId = pJobId;
  }  // end of setJobId()



  //-------------------------------------
  /**
  * Resource method
  */
  public JobId getJobId() {
    return mJobId;
  }  // end of getJobId()



  //-------------------------------------
  /**
  * Resource method
  */
  public void setFile(File pFile) {
    mFile = pFile;
  }  // end of setFile()



  //-------------------------------------
  /**
  * Resource method
  */
  public File getFile() {
    return mFile;
  }  // end of getFile()




  //-------------------------------------
  /**
  * Class constructor
  * Create a LoaderEvent.
  */



  public LoaderEvent(LoaderManager pManager, JobId pJobId, File pFile) {
     // EventObject rejects a null source with IllegalArgumentException, so pManager must not be
     // null.
     super(pManager);
     mJobId = pJobId;
     mFile = pFile;
   }  // end of LoaderEvent(LoaderManager, JobId, File)



  //-------------------------------------
  /**
  * Display this event.
  */
  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append("LoaderEvent: ");
    // A null file makes this throw NullPointerException. A null job id is appended as "null".
    buf.append(mFile.getAbsolutePath());
    buf.append("; ");
    buf.append(mJobId);

    return buf.toString();
  }  // end of toString()



} // end class LoaderEvent
