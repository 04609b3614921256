package atg.repository;

import java.io.Serializable;

/**
 * SecureLoggingFormatter.java
 * <p>
 * This is the interface that defines what is looked for by the property descriptor
 * when obfuscating values in a repository.  It is quite simple really, given
 * a value, which was got from the repository (eg normally from
 * a repository property value), then the object should answer 
 * getSecureLoggingString with the safe "hidden" version.
 * 
 * Implementations of this interface should implement this
 * logic by talking to getSecureLoggingFormat() and apply this format
 * to getSecureLoggingString if desired, but strictly this is not necessary,
 * it is fine for SecureLoggingFormatters to ignore both the methods
 * setSecureLoggingFormat and getSecureLoggingFormat.
 *
 */
public interface SecureLoggingFormatter extends Serializable {

	
	  /**
	   * This holds information to version number of this file.
	   */  
	  String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/SecureLoggingFormatter.java#3 $$Change: 1174377 $";


	  /**
	   * given a string value, provide a string formatted safe for logging,
	   * eg most values except passwds, SIN's, credit cards, might ignore
	   * the method/format or call default string representation, fast, simple,
	   * (and conforms with 'contract') approach:  return pValue.toString().
	   * 
	   * Never returns null.
	   */
	  String getSecureLoggingString(Object pValue);

	  /**
	   * set the format string useful to for example, a portion of the credit card
	   * to be returned directly, etc, An implementation may allow call back 
	   * to have a real time effect, whereas another might require a call to 
	   * a re-initialize method or simply to rebuild the property descriptors?
	   */
	  void setSecureLoggingFormat(String securelogformat);


	  /**
	   * get the format string useful to for example, a portion of the credit card
	   * to be returned directly, etc.
	   * </br>Never return null.
	   * </br>If the formatter is not using format, returns 
	   * some reasonable format string, eg  "*"
	   */
	  String getSecureLoggingFormat();
	  
}
