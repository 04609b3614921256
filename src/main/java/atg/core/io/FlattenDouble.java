/*
 * Converts a Double to and from a binary stream: flatten writes a tag byte and then the eight-byte
 * value, while unflatten reads only the value. The tag must therefore already have been consumed
 * before unflatten is called.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//-----------------------------------------------------------------------------
// class FlattenDouble
//-----------------------------------------------------------------------------

/**
 * A Flatten package entity
 *
 */
class FlattenDouble implements FlattenObject {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FlattenDouble.java#3 $$Change: 1174377 $";

    public void
    flatten(Object pVal, DataOutput pOut)
        throws IOException, CannotFlattenException
    {
        pOut.write(3);
        pOut.writeDouble(((Double)pVal).doubleValue());
    }

    public Object
    unflatten(DataInput pIn)
        throws IOException, CannotUnflattenException
    {
        // readDouble takes exactly the eight bytes that writeDouble produced, and a stream that
        // ends early raises an EOFException.
        return new Double(pIn.readDouble());
    }

    public String
    toString(Object pVal)
    {
        return pVal.toString();
    }

    public boolean
    equals(Object pVal1, Object pVal2)
    {
        // Double.equals counts two NaN values as equal and 0.0 as different from -0.0.
        return pVal1.equals(pVal2);
    }
}
