package atg.repository.loader;

//--------------------------------------------------------------------------------
//
//  class LoaderExceptionHandler
//
//------------------------------

public interface LoaderExceptionHandler {

//====================================
//  Class Variables
//====================================



//-------------------------------------
/** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderExceptionHandler.java#3 $$Change: 1174377 $";



  // ---------------------------------------------
  /**
  * Handle the given exception
  * @param pJob        the job being processed when the exception was thrown
  * @param pThrowable  the thrown exception
  * @return true       if the job should be given another chance and possibly re added to the queue.
  */
  public boolean handleException(InternalJob pJob, Throwable pThrowable);



  // ---------------------------------------------
  /**
  * Handle the given exception
  * @param pJob              the job being processed when the exception was thrown
  * @param pLoaderException  the loader exception thrown
  * @return true             if the job should be given another chance and possibly re added to the queue.
  */
  public boolean handleException(InternalJob pJob, LoaderException pLoaderException);




//----------------------------------------------------------------
}  // end class LoaderExceptionHandler
