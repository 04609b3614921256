package atg.epub.project;

/**
 * Exception thrown when the {@link Publishing} module is not installed.
 * 
 */
public class PublishingUnavailableException extends ProjectException {

	/**
	 * Class version string.
	 * 
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/epub/project/PublishingUnavailableException.java#3 $$Change: 1174377 $";

	/**
	 * Constructs a new exception with no detail message.
	 */
	public PublishingUnavailableException() {
		// This is a ProjectException, so any handler for ProjectException also catches it. Catch
		// this type first to treat a missing module on its own.
		super();
	}

	
	/**
	 * Returns a new exception with the specified detail message.
	 * @param s The message found in the Exception.
	 */
	public PublishingUnavailableException(String s) {
		// Publishing.verifyPublishingModule uses this form with the NoPublishingModule message.
		super(s);
	}


	/**
	 * Returns a new exception containing a source exception.
	 * @param pSourceException the source exception.
	 */
	public PublishingUnavailableException(Throwable pSourceException) {
		super(pSourceException);
	}


	/**
	 * Returns a new exception that contains the specified detail message and a source exception.
	 * @param pStr The detail message.
	 * @param pSourceException The source exception.
	 */
	public PublishingUnavailableException(String pStr, Throwable pSourceException) {
		super(pStr, pSourceException);
	}

}
