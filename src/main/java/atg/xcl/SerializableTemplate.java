package atg.xcl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * An XCL template that implements Serializable by materializing and serializing a context.
 * 
 */
public class SerializableTemplate
        implements XclTemplate, Serializable
{


  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xcl/SerializableTemplate.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Creates a new serializable template.
     *
     * @param pDocument the DOM document to load elements from.
     * @exception XclException if an error occurs
     */
    public SerializableTemplate(Document pDocument)
        throws XclException
    {
        // With a null class loader, the builder receives null for class resolution.
        this(pDocument, null);
    }

    /**
     * Creates a new serializable template.
     *
     * @param pDocument the XML document defining Xcl elements and actions.
     * @param pClassLoader the classloader used to find classes.
     * @exception XclException if the document is not serializable or
     * the context cannot be serialized.
     * @see atg.xcl.ObjectBuilder
     */
    public SerializableTemplate(Document pDocument, ClassLoader pClassLoader)
        throws XclException
    {
        // The document must be Serializable even when it is not kept, that is, when the context is
        // serialized eagerly below.
        if (!(pDocument instanceof Serializable))
            throw new XclException("Document class not serializable: " + pDocument.getClass());

        mClassLoader = pClassLoader;

        // Only the exact value "true" serializes eagerly. After construction, exactly one of
        // mDocument or mSerializedContext is set.
        if (pDocument.getDocumentElement().getAttribute("serializable").equals("true"))
        {
            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                // The context is built once here. Each later request deserializes its own
                // independent copy from these bytes.
                oos.writeObject(doBuildContext(pDocument));
                oos.close();
                mSerializedContext = bos.toByteArray();
            }
            catch (IOException exc)
            {
                throw new XclException(exc);
            }
        }
        else
            mDocument = pDocument;
    }

    /**
     * Keep this fixed so stored templates stay readable after compatible class changes.
     */
    static final long serialVersionUID = -2297305589206267374L;

    // During build, we either have a context prototype...
    Document mDocument;

    // ...or we have a serialized context prototype...
    byte[] mSerializedContext;

    // ...and this is the class loader we use when we resolve 
    // references.
    transient ClassLoader mClassLoader;

    /**
     * An implementation of <code>setClassLoader</code> from the
     * <code>XclTemplate</code> interface.
     *
     * @param pClassLoader template class loader.
     * @see XclTemplate
     */
    public void setClassLoader(ClassLoader pClassLoader)
    {
        // mClassLoader is transient, so after deserialization it stays null until it is set here.
        mClassLoader = pClassLoader;
    }

    /**
     * Creates a context, either by building it from the document or
     * by deserializing the stored context.
     *
     * @exception XclException if an error occurs
     */
    public XclContext createContext()
        throws XclException
    {
        // A document-backed template builds a fresh context on every call.
        if (mDocument != null)
            return doBuildContext(mDocument);
        else
            return deserializeContext();
    }

    /**
     * An implementation of <code>buildContext</code> from the
     * <code>XclTemplate</code> interface.
     *
     * @param pCtx the context to build on.
     * @see XclTemplate
     */
    public void buildContext(XclContext pCtx)
        throws XclException
    {
        if (mDocument != null)
        {
            // Builds straight into the caller's context instead of creating a new one.
            long startTime = System.currentTimeMillis();
            XclContextBuilder builder = new XclContextBuilder(mDocument, pCtx, mClassLoader);
            builder.buildContext();
            if (Xcl.sLoggingEnabled)
                System.out.println("SerializableTemplate: parsed DOM in " + (System.currentTimeMillis() - startTime) + " msec");
        }
        else
        {
            // A fresh copy is merged into the caller's context, which then resolves its
            // references.
            deserializeContext().mergeInto(pCtx);
            pCtx.resolve();
        }
    }

    /**
     * Constructs an XCLContext to be serialized.
     *
     * @param pDocument dom document.
     */
    protected XclContext doBuildContext(Document pDocument)
    {
        long startTime = System.currentTimeMillis();
        XclContext ctx = new XclContext();
        XclContextBuilder builder = new XclContextBuilder(pDocument, ctx, mClassLoader);
        builder.buildContext();
        if (Xcl.sLoggingEnabled)
            System.out.println("SerializableTemplate: parsed DOM in " + (System.currentTimeMillis() - startTime) + " msec");
        return ctx;
    }

  
    // When we're deserialized, we build ourselves a context and stash it
    // away in mCachedContext. The next call to createContext() will return
    // that cached version, or deserialize a new one if the cached version
    // isn't around.
    transient XclContext mCachedContext = null;

    /**
     * Reconstitutes this serializable context.
     *
     * @exception XclException if an error occurs
     */
    protected XclContext deserializeContext()
        throws XclException
    {
        // The cached context is handed out once and cleared under the lock, so two threads never
        // receive the same instance.
        synchronized (this)
        {
            if (mCachedContext != null)
            {
                XclContext ctx = mCachedContext;
                mCachedContext = null;

                return ctx;
            }
        }

        try
        {
            long startTime = System.currentTimeMillis();
            // Deserialization runs outside the lock, so concurrent callers each decode their own
            // copy.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(mSerializedContext));
            XclContext ctx = (XclContext) ois.readObject();
            ois.close();
            if (Xcl.sLoggingEnabled)
                System.out.println("SerializableTemplate: deserialized context in " + (System.currentTimeMillis() - startTime) + " msec");
            return ctx;
        }
        catch (Exception exc)
        {
            throw new XclException(exc);
        }
    }

    /**
     * Deserializing the template also decodes one context ahead of time, which the first
     * createContext call then takes.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();

        if (mSerializedContext != null)
        {
            try
            {
                mCachedContext = deserializeContext();
            }
            catch (XclException exc)
            {
                // readObject may only throw IOException or ClassNotFoundException, so the failure
                // is passed on as text.
                throw new IOException(exc.toString());
            }
        }
    }

}
