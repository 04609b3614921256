package atg.repository.loader;

//--------------------------------------------------------------------------------
//
//  class NotUnderContentRootPathException
//
//------------------------------

/**
* An exception that is thrown if the file is not found under the 
* content root path such that the file cannot be resolved to a 
* relative path w.r.t. the content root
*/
public class NotUnderContentRootPathException extends Exception {

    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/NotUnderContentRootPathException.java#3 $$Change: 1174377 $";

    /**
     * A checked exception, so callers must catch or declare it. The message is the only detail it
     * carries.
     */
    public NotUnderContentRootPathException (String pMsg) {
        super (pMsg);
    }
}
