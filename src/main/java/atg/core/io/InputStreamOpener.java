package atg.core.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * A utility to open multiple InputStream for one source,
 * Can be used in a thread-safe, shareable manner.
 */
public interface InputStreamOpener {
   public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/InputStreamOpener.java#1 $";
     
    /**
     * open a new InputStream starting at the beginning of the resource
     */  
    public InputStream openInputStream() throws IOException;
    
    /**
     * the length of the resource in bytes, if known
     * or -1 if not known
     */
    public long getSize();

    /**
     * The URI where the data came from, if known.
     */
    public URI getSourceURI();

    /**
     * An inputstream opener which starts a FileInputStream.
     */
    public static class FileInputStreamOpener implements InputStreamOpener {
        final File mFile;
        
        /**
         * Each call opens a new, independent stream at the start of the file. The caller owns the
         * stream and must close it.
         */
        public FileInputStreamOpener(File file) {
            this.mFile = file;
        }
        
        public InputStream openInputStream() throws IOException {
            return new FileInputStream(mFile);
        }
        
        public long getSize() {
            // File.length() returns 0, not -1, for a missing file, so a missing file reports size
            // zero rather than unknown.
            return mFile.length();
        }

        public URI getSourceURI() {
            return mFile.toURI();
        }
    }
    
    /**
     * An InputStreamOpener which opens a byte array.
     */
    public static class ByteInputStreamOpener implements InputStreamOpener {
        final byte mBytes[];
        final int mOffset, mLength;
        
        public ByteInputStreamOpener(byte[] bytes) {
            // The array is kept, not copied, so later changes to it show up in streams opened
            // afterwards. A null array fails here with NullPointerException.
            this.mBytes = bytes;
            this.mOffset = 0;
            this.mLength = bytes.length;
        }
        
	/**
	 * The array is shared as in the one-argument constructor. Offset and length are stored without
	 * checks, and getSize reports length as given.
	 */
	public ByteInputStreamOpener(byte[] bytes, int offset, int length) {
            this.mBytes = bytes;
            this.mOffset = offset;
            this.mLength = length;
        }
        
        public InputStream openInputStream() throws IOException {
            // Every stream reads the same array but keeps its own position, so several streams can
            // be open at once.
            return new ByteArrayInputStream(mBytes, this.mOffset, this.mLength);
        }
        
        public long getSize() {
            return mLength;
        }

        public URI getSourceURI() {
            return null;
        }
    }
    
    /**
     * An InputStreamOpener which opens NullInputStreams.
     */
    public static class NullInputStreamOpener implements InputStreamOpener {
        
        public NullInputStreamOpener() {
        
        }
        
        public InputStream openInputStream() throws IOException {
            return new NullInputStream();
        }
        
        public long getSize() {
            // Zero matches NullInputStream, which reports end of stream on the first read.
            return 0;
        }

        public URI getSourceURI() {
            return null;
        }
    }
    
    
    /**
     * A NullInputStreamOpener instance, which can be universally shared.
     */
    public static final InputStreamOpener NULL_INPUT_STREAM_OPENER = new NullInputStreamOpener();
    
    
    /**
     * An InputStreamOpener which opens ConcatenatingInputStreams
     */
    public static class ConcatenatingInputStreamOpener implements InputStreamOpener {
        
        InputStreamOpener[] mOpeners;
	private final URI mSourceURI;

        public URI getSourceURI() {
	    return mSourceURI;
        }

        /**
         * Create a new ConcatenatingInputStreamOpener
         */
        public ConcatenatingInputStreamOpener(InputStreamOpener[] pOpeners) {
            this.mOpeners = pOpeners;
	    this.mSourceURI = null;
        }

	/**
	 * Create a new ConcatenatingInputStreamOpener with the given source URI
	 */
	public ConcatenatingInputStreamOpener(InputStreamOpener[] pOpeners, URI pSourceURI) {
	    this.mOpeners = pOpeners;
	    this.mSourceURI = pSourceURI;
	}
        
        public InputStream openInputStream() throws IOException {
            // The opener array is handed over as is, so each stream opens every part again from
            // the start.
            return new ConcatenatingInputStream(mOpeners);
        }
        
        public long getSize() {
            // Returns -1 (unknown) even when every part knows its size.
            return -1;
        }
    }
}
