/*
 * Encodes a String as a tag byte followed by its writeUTF form, and reads the string back through
 * Flatten.readUTF once the tag is gone. toString wraps the value in double quotes, and equals
 * compares the characters.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//-----------------------------------------------------------------------------
// class FlattenString
//-----------------------------------------------------------------------------

/**
 * A Flatten package entity
 *
 */
class FlattenString implements FlattenObject {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FlattenString.java#3 $$Change: 1174377 $";

    //-------------------------------------
    public void
    flatten(Object pVal, DataOutput pOut)
        throws IOException, CannotFlattenException
    {
        pOut.write(7);
        // writeUTF stores a two-byte length before the modified UTF-8 bytes, so a string whose
        // encoding is longer than 65535 bytes throws UTFDataFormatException.
        pOut.writeUTF((String)pVal);
    }

    //-------------------------------------
    public Object
    unflatten(DataInput pIn)
        throws IOException, CannotUnflattenException
    {
        return Flatten.readUTF(pIn);
    }

    //-------------------------------------
    public String
    toString(Object pVal)
    {
        // The quotes mark where the string begins and ends, so an empty string prints as a pair of
        // quotes rather than as nothing.
        return "\"" + pVal + "\"";
    }

    //-------------------------------------
    public boolean
    equals(Object pVal1, Object pVal2)
    {
        // compareTo returns 0 only when both strings hold the same characters in the same order.
        return (((String)pVal1).compareTo((String)pVal2) == 0);
    }
}
