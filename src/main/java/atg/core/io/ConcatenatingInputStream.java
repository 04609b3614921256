package atg.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream for concatenating other streams together.
 *
 * <p>Accepts either {@link SingleUseInputStreamOpener}s or
 * {@link InputStreamOpener}s.  Even with the PreOpened variant, annoyances
 * ensue.  Obviously, the underlying streams can not be read from afterwards
 * (unless the possibility that they define
 * {@link InputStream#markSupported markSupported} to be true, in which case
 * that still needs to be honored - other operations can't generate 'future'
 * data).  More annoying is the need to be consistent in the way that times
 * appearing in this type of stream implement close().  
 *
 * <p>There are fewer technical gotchas here.  A single stream is held open
 * at any one time - the others are not accessed until the need arises.
 * Conceivably, this could have benefits for opening files or connecting to
 * URLs.  Also, we do close the individual streams.
 */
public class ConcatenatingInputStream extends InputStream {
    
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/core/io/ConcatenatingInputStream.java#1 $";

    /**
     * The first opener is opened right away, so at least one is needed, and afterwards mIndex is
     * 1. Later openers are not touched until the current stream runs out.
     */
    public ConcatenatingInputStream(SingleUseInputStreamOpener[] pOpeners)
        throws IOException
    {
        mOpeners = pOpeners;
        mInputStream = mOpeners[mIndex++].getInputStream();
    }

    public ConcatenatingInputStream(InputStreamOpener[] pOpeners)
        throws IOException
    {
        // Each InputStreamOpener is wrapped so that it opens its stream only when that stream is
        // reached.
        this (adaptInputStreamOpeners (pOpeners));
    }

    public ConcatenatingInputStream(InputStream[] pStreams)
        throws IOException
    {
        mOpeners = new SingleUseInputStreamOpener[pStreams.length];
        for (int i = 0; i < pStreams.length; i++)
            mOpeners[i] = new PreOpenedInputStreamOpener (pStreams[i]);

        mInputStream = mOpeners[mIndex++].getInputStream();
    }

  //-------------------------------------
  // methods
  //-------------------------------------

    public int available()
        throws IOException
    {
        // The current stream's estimate: a stream that reports 0 may still have data, so it is
        // left only by read, once it returns -1.
        return mInputStream.available();
    }

    public int read()
        throws IOException
    {
        int result = mInputStream.read();
        // -1 from one stream moves on to the next. The caller sees -1 only after the last stream
        // has ended.
        while (result == -1 && mIndex < mOpeners.length) {
            mInputStream.close();
            mInputStream = mOpeners[mIndex++].getInputStream();
            result = mInputStream.read();
        }
        return result;
    }

    public int read(byte[] b, int off, int len)
        throws IOException
    {
        int read = mInputStream.read (b, off, len);
        // Once the last stream is current, its result is passed through unchanged, including -1
        // and 0.
        if (mIndex == mOpeners.length) return read;

        // We reduce the possibilities during the inner loop by slightly revising
        // the semantics: 0 is potentially not an EOF in the case of 0 lengths.
        // The result will fix that up.
        int totalRead = (read == -1) ? 0 : read;
        // A stream is left only once it returns -1, which adds nothing, and the loop moves on to
        // the next. A short read from a stream is returned as it is.
        while (read == -1 && mIndex < mOpeners.length) {
            mInputStream.close();
            mInputStream = mOpeners[mIndex++].getInputStream();
            read = mInputStream.read (b, off + totalRead, len - totalRead);
            if (read != -1)
                totalRead += read;
        }
        
        // -1 here means every remaining stream has ended. A len of 0 returns 0.
        if (read == -1) return -1;
        return totalRead;
    }

    /**
     * Closes all the underlying streams.  Note that this may throw,
     * but nevertheless some underlying streams may have been closed.
     * Note that any exceptions which are throws are do not have any
     * identifiable semantic, but rather just a single one is thrown,
     * although others may occur.  Thus, this is essentially for debugging.
     */
    public void close()
        throws IOException
    {
        // Only the first exception is kept, so every opener still gets its close call after a
        // failure.
        IOException ioe = null;
        try {
            mInputStream.close();
        } catch (IOException e) {
            ioe = e;
        }
        for (SingleUseInputStreamOpener opener : mOpeners) {
            try {
                opener.close();
            } catch (IOException e) {
                if (ioe == null)
                    ioe = e;
            }
        }
        if (ioe != null) throw ioe;
    }

  //-------------------------------------
  // properties
  //-------------------------------------

    final SingleUseInputStreamOpener[] mOpeners;

    /**
     * Index of the next opener to open. mInputStream always came from mOpeners[mIndex - 1].
     */
    int mIndex;
    InputStream mInputStream;
    
  //-------------------------------------
  // factories
  //-------------------------------------

    public static SingleUseInputStreamOpener[] adaptInputStreamOpeners
        (InputStreamOpener ... pOpeners)
    {
        SingleUseInputStreamOpener[] result =
            new SingleUseInputStreamOpener[pOpeners.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new SingleUseAdapter(pOpeners[i]);
        }
        return result;
    }

  //-------------------------------------
  // inner classes
  //-------------------------------------

    public interface SingleUseInputStreamOpener {

        /**
         * Opens and returns an input stream.  If it throws an exception,
         * then it will be this exception which is thrown from all method
         * of ConcatenatingInputStream.
         */
        public InputStream getInputStream()
            throws IOException;
        
        /**
         * Called whenever the input stream has been fully processed, 
         * or when the enclosing concatenating input stream has been closed.
         */
        public void close()
            throws IOException;
        
    }

    /**
     * close does nothing here. The stream it opens is closed through mInputStream when it runs out
     * or when the concatenating stream closes.
     */
    public static class SingleUseAdapter implements SingleUseInputStreamOpener {

        InputStreamOpener mOpener;

        public SingleUseAdapter(InputStreamOpener pOpener) {
            mOpener = pOpener;
        }
        
        public InputStream getInputStream()
            throws IOException
        {
            return mOpener.openInputStream();
        }
        
        public void close()
            throws IOException
        {}
    }

    /**
     * Returns the same stream it was given, and its close closes that stream. The stream is
     * therefore owned by this opener once passed in.
     */
    public static class PreOpenedInputStreamOpener
        implements SingleUseInputStreamOpener {

        final InputStream mInputStream;

        public PreOpenedInputStreamOpener(InputStream pInputStream) {
            mInputStream = pInputStream;
        }
        
        public InputStream getInputStream()
            throws IOException
        {
            return mInputStream;
        }
        
        public void close()
            throws IOException
        {
            mInputStream.close();
        }
    }

}
