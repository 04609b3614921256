package atg.service.configuration.db.config;

/**
 * A property that a component template lets the database configure. A template property with a
 * path of its own is set on that component rather than on the configured one.
 */
public class PropertyTemplate {

  private String mName;
  private String mPath;
  private String mDefaultValue;

  /** @param pName the property name */
  public void setName(String pName) { mName = pName; }
  /** @return the property name */
  public String getName() { return mName; }

  /** @param pPath the component the property belongs to, or null for the configured one */
  public void setPath(String pPath) { mPath = pPath; }
  /** @return the component the property belongs to, or null for the configured one */
  public String getPath() { return mPath; }

  /** @param pDefaultValue the value used when none is stored */
  public void setDefaultValue(String pDefaultValue) { mDefaultValue = pDefaultValue; }
  /** @return the value used when none is stored */
  public String getDefaultValue() { return mDefaultValue; }
}
