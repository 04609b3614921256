/*
 * Loads the localized message patterns for this package from the resource bundle
 * "atg.vfs.repository.Resources" when the class is initialized, one lookup per constant through
 * getStringResource. The patterns are later passed to MessageFormat.format with positional
 * arguments, as MutablePropertyOutputStream does when it wraps failures in IOExceptions. A missing
 * key makes the lookup print an error and throw MissingResourceException, which aborts static
 * initialization and leaves the class unusable.
 */
package atg.vfs.repository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  * Provides convenient access to strings in the resource properties file.
  */
  
class RVFSConstants {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/RVFSConstants.java#4 $$Change: 1179550 $";

  //------------------------------------
  // resource bundle

  protected static ResourceBundle sResources = 
    ResourceBundle.getBundle("atg.vfs.repository.Resources");

  //-----------------------------------
  // Error messages
  
  static final String NO_INPUT_STREAM_FROM_FOLDER = getStringResource("NO_INPUT_STREAM_FROM_FOLDER");
  /**
   * Static fields initialize in textual order, so sResources must stay declared above these
   * lookups; if it were moved below them, getStringResource would dereference a null bundle during
   * initialization.
   */
  static final String NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE = getStringResource("NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE");
  static final String REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM = getStringResource("REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM");
  static final String NO_OUTPUT_STREAM_FOR_FOLDER = getStringResource("NO_OUTPUT_STREAM_FOR_FOLDER");
  static final String NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE = getStringResource("NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE");
  static final String NO_CONTENT_PROPERTY_DESCRIPTOR = getStringResource("NO_CONTENT_PROPERTY_DESCRIPTOR");
  static final String REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM = getStringResource("REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM");
  static final String REPOSITORY_EXCEPTION_GETTING_LAST_MODIFIED = getStringResource("REPOSITORY_EXCEPTION_GETTING_LAST_MODIFIED");
  static final String REPOSITORY_EXCEPTION_GETTING_LENGTH = getStringResource("REPOSITORY_EXCEPTION_GETTING_LENGTH");
  static final String REPOSITORY_EXCEPTION_GETTING_FILE = getStringResource("REPOSITORY_EXCEPTION_GETTING_FILE");
  static final String REPOSITORY_EXCEPTION_OPTIMIZED_DELETE = getStringResource("REPOSITORY_EXCEPTION_OPTIMIZED_DELETE");
  /**
   * Formatted by flush with two arguments, the content property name and the unrecognized content
   * property type.
   */
  static final String INVALID_CONTENT_PROPERTY_TYPE = getStringResource("INVALID_CONTENT_PROPERTY_TYPE");
  static final String NO_MOD_TIME_FOR_FOLDER = getStringResource("NO_MOD_TIME_FOR_FOLDER");
  static final String NO_MOD_TIME_PROPERTY_DESCRIPTOR = getStringResource("NO_MOD_TIME_PROPERTY_DESCRIPTOR");
  static final String INVALID_MOD_TIME_PROPERTY_TYPE = getStringResource("INVALID_MOD_TIME_PROPERTY_TYPE");
  static final String NO_MOD_TIME_FOR_READ_ONLY_FILE = getStringResource("NO_MOD_TIME_FOR_READ_ONLY_FILE");
  static final String REPOSITORY_EXCEPTION_SETTING_MOD_TIME = getStringResource("REPOSITORY_EXCEPTION_SETTING_MOD_TIME");
  static final String NO_CONTENT_REPOSITORY_DEFINED = getStringResource("NO_CONTENT_REPOSITORY_DEFINED");
  static final String NO_SUCH_VERSION_PROPERTY = getStringResource("NO_SUCH_VERSION_PROPERTY");
  static final String NO_SUCH_METADATA_PROPERTY = getStringResource("NO_SUCH_METADATA_PROPERTY");
  static final String NO_SUCH_DATA_VERSION_PROPERTY = getStringResource("NO_SUCH_DATA_VERSION_PROPERTY");
  static final String NO_METADATA_SOURCE = getStringResource("NO_METADATA_SOURCE");
  static final String NO_METADATA_SOURCE_MULTI = getStringResource("NO_METADATA_SOURCE_MULTI");
  static final String UNABLE_TO_COPY = getStringResource("UNABLE_TO_COPY");
  static final String XA_ERROR_UPDATING_PROPERTY = getStringResource("XA_ERROR_UPDATING_PROPERTY");
  static final String NO_VERSION_REPOSITORY_DEFINED = getStringResource("NO_VERSION_REPOSITORY_DEFINED");
  static final String UNDEFINED_ITEM_DESCRIPTOR = getStringResource("UNDEFINED_ITEM_DESCRIPTOR");
  static final String INVALID_ITEM_DESCRIPTOR_NAME = getStringResource("INVALID_ITEM_DESCRIPTOR_NAME");
  /**
   * Formatted with three arguments: the content property name, the item's display name and the
   * text of the caught exception.
   */
  static final String REPOSITORY_EXCEPTION_SETTING_PROPERTY = getStringResource("REPOSITORY_EXCEPTION_SETTING_PROPERTY");
  static final String CANT_CREATE_NEW_FOLDER = getStringResource("CANT_CREATE_NEW_FOLDER");
  static final String REPOSITORY_EXCEPTION_CREATING_FILE = getStringResource("REPOSITORY_EXCEPTION_CREATING_FILE");
  static final String CANT_CREATE_NEW_FILE_UNMUTABLE_REPOSITORY = getStringResource("CANT_CREATE_NEW_FILE_UNMUTABLE_REPOSITORY");
  static final String CANT_CREATE_NEW_FILE_NO_CONTENT_PROPERTY_DESCRIPTOR = getStringResource("CANT_CREATE_NEW_FILE_NO_CONTENT_PROPERTY_DESCRIPTOR");
  static final String REPOSITORY_EXCEPTION_DELETING_ITEM = getStringResource("REPOSITORY_EXCEPTION_DELETING_ITEM");
  static final String JSP_VFS_WEB_APP_NAME_NOT_SET = getStringResource("JSP_VFS_WEB_APP_NAME_NOT_SET");
  static final String JSP_VFS_WEB_APP_BASE_DIR_NOT_SET = getStringResource("JSP_VFS_WEB_APP_BASE_DIR_NOT_SET");
  static final String JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST = getStringResource("JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST");
  static final String CHECKSUM_PROPERTY_NOT_FOUND = getStringResource("CHECKSUM_PROPERTY_NOT_FOUND");
  static final String REPOSITORY_EXCEPTION_GETTING_ITEM_DESC = getStringResource("REPOSITORY_EXCEPTION_GETTING_ITEM_DESC");
  static final String REPOSITORY_EXCEPTION_GETTING_ITEM_DESC_FROM_ITEM = getStringResource("REPOSITORY_EXCEPTION_GETTING_ITEM_DESC_FROM_ITEM");
  static final String CHECKSUM_CALL_BEFORE_DATA_SAVED = getStringResource("CHECKSUM_CALL_BEFORE_DATA_SAVED");
  /**
   * Both creation messages receive one argument, the absolute path of the repository virtual file
   * being written, not the path of the underlying file or virtual file.
   */
  static final String EXCEPTION_CREATING_PARENT_DIRS = getStringResource("EXCEPTION_CREATING_PARENT_DIRS");
  static final String EXCEPTION_CREATING_FILE = getStringResource("EXCEPTION_CREATING_FILE");
  /**
   * Takes the same three arguments as REPOSITORY_EXCEPTION_SETTING_PROPERTY and is used when a
   * RuntimeException occurs while writing File or VirtualFile content.
   */
  static final String RUNTIME_EXCEPTION_SETTING_PROPERTY = getStringResource("RUNTIME_EXCEPTION_SETTING_PROPERTY");

  //---------------------------------------
  // Methods

  public static String getStringResource(String pResourceName)
    throws MissingResourceException
  {
    // Because the constants call this during static initialization, any exception that escapes
    // here surfaces as an ExceptionInInitializerError on first use of the class, and later uses
    // fail with NoClassDefFoundError.
    try {
      String ret = sResources.getString(pResourceName);
      // A null result is reported like a missing key, with this class name and the key as the
      // exception's class and key fields.
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println (str);
	throw new MissingResourceException(str, 
					   "atg.vfs.repository.RVFSConstants", 
					   pResourceName);
      }
      return ret;
    }
    catch (MissingResourceException e) {
      // The catch also receives the exception thrown for a null value, so that case prints two
      // error lines before the same exception is rethrown.
      System.err.println ("ERROR: Unable to load resource " + pResourceName + ": " + e);
      throw e;
    }
  }

  /**
   * Returns the resource parsed as a decimal int, so "12" yields 12.
   */
  public static int getIntResource(String pResourceName)
    throws MissingResourceException
  {
    String sval = getStringResource (pResourceName);
    // Integer.valueOf does not trim, so a value such as " 12" or "abc" throws
    // NumberFormatException rather than MissingResourceException.
    return Integer.valueOf(sval).intValue();
  }

}
