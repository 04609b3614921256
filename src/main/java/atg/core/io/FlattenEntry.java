package atg.core.io;

//-----------------------------------------------------------------------------
// class FlattenEntry
//-----------------------------------------------------------------------------

/**
 * A Flatten object that holds information about a flattenable object
 *
 */
class FlattenEntry {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FlattenEntry.java#3 $$Change: 1174377 $";

    Class classPtr;
    int typeCode;
    String flattenClassName;

    FlattenEntry(Class pClassPtr, int pTypeCode, String pFlattenClassName) {
        classPtr = pClassPtr;
        typeCode = pTypeCode;
        flattenClassName = pFlattenClassName;
    }
}
