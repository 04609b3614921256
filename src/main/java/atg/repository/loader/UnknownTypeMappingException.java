package atg.repository.loader;

import atg.core.exception.ContainerException;

/**
 * A ContainerException subtype thrown when a mapping strategy cannot resolved a TypeMapping for
 * a given Repository item type (e.g. if a default mapping does not exist).
 */
public class UnknownTypeMappingException extends ContainerException
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/UnknownTypeMappingException.java#3 $$Change: 1174377 $";

    /**
     * Constructor.
     */
 	public UnknownTypeMappingException(String pMsg) {
 		super(pMsg);
 	}

    /**
     * Constructor.
     */
 	public UnknownTypeMappingException(String pMsg, Throwable pSourceException) {
 		super(pMsg, pSourceException);
 		// The cause is kept in this class as well, so getSourceException can return it.
 		mSourceException = pSourceException;
 	}

    /**
     * This is set only by the two-argument constructor. After the message-only constructor it
     * stays null.
     */
    Throwable mSourceException;

    /**
     * Returns the nested exception.
     * @see atg.core.exception.ContainerException
     */
	public Throwable getSourceException() {
		// Returns null when the exception was built from a message alone.
		return mSourceException;
	}
}
