package atg.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a general framework for filtering input streams.  The class just delegates its
 * public methods to the underlying wrapped input stream.
 */
public class InputStreamWrapper<W extends InputStream> extends InputStream {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/InputStreamWrapper.java#1 $";
    final W mWrapped;

    /**
     * Create a new InputStreamWrapper, wrapping the given InputStream.
     */
    public InputStreamWrapper(W pWrapped) {
        // A null stream is not rejected here. The first delegated call then fails.
        mWrapped = pWrapped;
    }

    /**
     *
     * Return the wrapped input stream.
     */
    protected W getWrapped() {
        return mWrapped;
    }

    /**
     *
     * Read a single byte from the wrapped input stream.
     */
    public int read() throws IOException {
        return mWrapped.read();
    }

    /**
     * Reads up to <code>b.length</code> bytes of data from the input stream into
     * an array of bytes.
     */
    public int read(byte b[]) throws IOException {
        // This calls the wrapped read(byte[]) directly rather than going through read(b, 0,
        // b.length). A subclass that overrides only the three-argument read will not see these
        // reads.
        return mWrapped.read(b);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes. This method blocks until some input is
     * available.
     */
    public int read(byte b[], int off, int len) throws IOException {
        return mWrapped.read(b, off, len);
    }

    /**
     * Skips <code>n</code> bytes of input from this input stream.
     */
    public long skip(long n) throws IOException {
        return mWrapped.skip(n);
    }

    /**
     * Returns the number of bytes that can be read from this input
     * stream without blocking.
     */
    public int available() throws IOException {
        return mWrapped.available();

    }

    /**
     * Closes this input stream and releases any system resources
     * associated with this stream.  This method will close the wrapped stream.
     */
    public void close() throws IOException {
        // Closing the wrapper closes the wrapped stream, so callers close only one of them.
        mWrapped.close();
    }

    /**
     * Marks live on the wrapped stream, so the read limit counts bytes read through every
     * delegated method.
     */
    public void mark(int readlimit) {
        mWrapped.mark(readlimit);
    }

    public void reset() throws IOException {
        mWrapped.reset();
    }

    public boolean markSupported() {
        return mWrapped.markSupported();
    }
}
