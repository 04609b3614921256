package atg.service.configuration.db.config;

/**
 * Describes a kind of component whose configuration is held in the database: its name and the
 * properties that may be stored for it.
 */
public class ComponentTemplate {

  private String mName;
  private PropertyTemplate[] mPropertyTemplates;

  /** @param pName the template's name */
  public void setName(String pName) { mName = pName; }
  /** @return the template's name */
  public String getName() { return mName; }

  /** @param pPropertyTemplates the configurable properties */
  public void setPropertyTemplates(PropertyTemplate[] pPropertyTemplates) { mPropertyTemplates = pPropertyTemplates; }
  /** @return the configurable properties */
  public PropertyTemplate[] getPropertyTemplates() { return mPropertyTemplates; }

  /**
   * @param pName a property name
   * @return its template, or null
   */
  public PropertyTemplate getPropertyTemplateByName(String pName) {
    if (mPropertyTemplates != null && pName != null) {
      for (PropertyTemplate tmpl : mPropertyTemplates) {
        if (pName.equals(tmpl.getName()))
          return tmpl;
      }
    }
    return null;
  }
}
