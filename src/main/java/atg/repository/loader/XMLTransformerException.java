/*
 * Signals that XMLTransformer failed to compile its stylesheets, to write a debug copy of a
 * result, or to parse or transform a document; it carries a message, a cause, both or neither up
 * to LoaderException.
 */
package atg.repository.loader;

/**
 * Errors have occurred configuring or executing an XSLT transformation.
 */
public class XMLTransformerException extends LoaderException
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/XMLTransformerException.java#3 $$Change: 1174377 $";

    /**
     * Constructor.
     */
	public XMLTransformerException() {
	}

    /**
     * Constructor.
     */
	public XMLTransformerException(String pStr) {
		super(pStr);
	}

    /**
     * Constructor.
     */
	public XMLTransformerException(Throwable pSourceException) {
		super(pSourceException);
	}

    /**
     * Constructor.
     */
	public XMLTransformerException(String pStr, Throwable pSourceException) {
		super(pStr, pSourceException);
	}
}
