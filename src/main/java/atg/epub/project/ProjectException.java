package atg.epub.project;

import atg.core.exception.ContainerException;

/**
 * Exception thrown by project creation and publishing operations.
 *
 */
public class ProjectException extends ContainerException {
	
	/**
	 * Class version string.
	 * 
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/epub/project/ProjectException.java#3 $$Change: 1174377 $";

	/**
	 * Constructs a new exception with no detail message.
	 */
	public ProjectException() {
		super();
	}

	
	/**
	 * Returns a new exception with the specified detail message.
	 * @param s The message found in the Exception.
	 */
	public ProjectException(String s) {
		super(s);
	}


	/**
	 * Returns a new exception containing a source exception.
	 * @param pSourceException the source exception.
	 */
	public ProjectException(Throwable pSourceException) {
		// CreateProject uses this form to wrap repository failures directly.
		super(pSourceException);
	}


	/**
	 * Returns a new exception that contains the specified detail message and a source exception.
	 * @param pStr The detail message.
	 * @param pSourceException The source exception.
	 */
	public ProjectException(String pStr, Throwable pSourceException) {
		// CreateProject uses this form for its reflective failures, so the underlying exception is
		// always available as the cause.
		super(pStr, pSourceException);
	}
}
