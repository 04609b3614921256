package atg.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to represent input which does not exist
 */
public class NullInputStream extends InputStream {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/NullInputStream.java#1 $";
    
    public NullInputStream () {
        
    }
    
    public int read() throws IOException {
        // Every read reports end of stream at once, and the inherited available() returns 0.
        return -1;
    }
    
}
