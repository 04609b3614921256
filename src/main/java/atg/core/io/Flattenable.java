package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//-----------------------------------------------------------------------------
// interface Flattenable
//-----------------------------------------------------------------------------

/**
 *
 * This is the interface for all objects that can be flattened.
 *
 * Example:
 * public class Foo implements Flattenable {
 *       public int x;
 *       public byte y;
 *
 *       public Foo() {} // This constructor is required
 *
 *       public Foo(int pX, byte pY) {
 *          x = pX;
 *          y = pY;
 *       }
 *
 *       public void
 *       flatten(DataOutput pOut) {
 *          pOut.writeInt(x);
 *          pOut.write(y);
 *       }
 *
 *       public void unflatten(DataInput pIn) {
 *          x = pIn.readInt();
 *          y = (byte)pIn.read();
 *       }
 * }
 */
public interface Flattenable {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/Flattenable.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     *
     * This method must serialize this object to the DataOutput,
     * presumably using the Flatten static read and write utilities
     *
     * @param pOut output stream for writing
     */
    public void flatten(DataOutput pOut) throws IOException;

    //-------------------------------------
    /**
     *
     * This method must initialize this object from the DataInput. It must
     * initialize this object equivalent or identical to what was flattened
     *
     * @param pIn input stream to read from
     */
    public void unflatten(DataInput pIn) throws IOException;
}
