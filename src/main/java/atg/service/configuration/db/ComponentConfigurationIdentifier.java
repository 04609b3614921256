package atg.service.configuration.db;

/**
 * Names the database-held configurations of a component: by its path, the server type the
 * configuration is for, and the template it follows. A null field matches any value.
 */
public class ComponentConfigurationIdentifier {

  private String mPath;
  private String mServerType;
  private String mTemplateName;

  /** @param pPath the component's Nucleus path */
  public void setPath(String pPath) { mPath = pPath; }
  /** @return the component's Nucleus path */
  public String getPath() { return mPath; }

  /** @param pServerType the server type */
  public void setServerType(String pServerType) { mServerType = pServerType; }
  /** @return the server type */
  public String getServerType() { return mServerType; }

  /** @param pTemplateName the template name */
  public void setTemplateName(String pTemplateName) { mTemplateName = pTemplateName; }
  /** @return the template name */
  public String getTemplateName() { return mTemplateName; }

  @Override
  public String toString() {
    return "ComponentConfigurationIdentifier[path=" + mPath + ", serverType=" + mServerType
      + ", templateName=" + mTemplateName + "]";
  }
}
