package atg.servlet;

import atg.nucleus.GenericService;

import java.util.Properties;

/**
 * Gives the MIME type category (such as "image" or "text") of a file from its name: its
 * extension is looked up in extensionToCategory, else the major part of the MIME type the
 * JDK guesses for the name is used, else defaultCategory.
 */
public class MimeCategoryTyper extends GenericService
{
  Properties mExtensionToCategory = new Properties();

  /** Sets the map of file extensions (without the dot) to categories */
  public void setExtensionToCategory(Properties pExtensionToCategory) {
    mExtensionToCategory = pExtensionToCategory;
  }

  /** Returns the map of file extensions to categories */
  public Properties getExtensionToCategory() {
    return mExtensionToCategory;
  }

  String mDefaultCategory = "unknown";

  /** Sets the category of a file whose type is unknown */
  public void setDefaultCategory(String pDefaultCategory) {
    mDefaultCategory = pDefaultCategory;
  }

  /** Returns the category of a file whose type is unknown */
  public String getDefaultCategory() {
    return mDefaultCategory;
  }

  /**
   * Returns the category of a file name or URL; never null.
   */
  public String getMimeTypeCategory(String pName) {
    if (pName != null) {
      String name = pName;
      int q = name.indexOf('?');
      if (q >= 0)
        name = name.substring(0, q);
      int dot = name.lastIndexOf('.');
      if (dot >= 0 && mExtensionToCategory != null) {
        String category = mExtensionToCategory.getProperty(name.substring(dot + 1).toLowerCase());
        if (category != null)
          return category;
      }
      String type = java.net.URLConnection.guessContentTypeFromName(name);
      if (type != null) {
        int slash = type.indexOf('/');
        return (slash > 0) ? type.substring(0, slash) : type;
      }
    }
    return getDefaultCategory();
  }
}
