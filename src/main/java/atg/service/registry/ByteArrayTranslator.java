package atg.service.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Just reads the entire stream into a byte array.
 */

public class ByteArrayTranslator implements StreamTranslator {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/ByteArrayTranslator.java#3 $$Change: 1174377 $";

    /**
       Returns a byte array containing the bytes from the Stream.
    */
    public Object fromStream(InputStream in, Object context) throws TranslationException {
	// Reads in 4096-byte chunks until end of stream. An empty stream gives a zero-length array.
	// The stream is closed whether or not reading succeeds.
	try {
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    byte buf[] = new byte[4096];
	    int len;

	    while ((len = in.read(buf)) >= 0) {
		bout.write(buf, 0, len);
	    }

	    in.close();

	    return bout.toByteArray();
	}
	catch (IOException ioe) {
	    try {
		in.close();
	    }
	    catch (IOException closeEx) {
	    }
	    throw new TranslationException(ioe);
	}
    }

    /**
       Writes the byte array to the stream.
    */
    public void toStream(Object object, OutputStream out, Object context) throws TranslationException {
	try {
	    // The object must be a byte[]. The stream is closed after the write.
	    out.write((byte []) object);
	    out.close();
	}
	catch (IOException ioe) {
	    throw new TranslationException(ioe);
	}
    }
}
