package atg.service.asset;

/**
 * Wraps an asset (a Nucleus component, a repository item, a file) behind the same view: its
 * URI, display name, type and container.
 */
public interface AssetWrapper {

  /** @return the wrapped asset */
  public Object getAsset();

  /** @return the asset's URI */
  public String geturi();

  /** @return the name shown for the asset */
  public String getDisplayName();

  /** @return the asset's type */
  public String getType();

  /** @return the name shown for the asset's type */
  public String getTypeDisplayName();

  /** @return the path of what holds the asset (a repository, a folder) */
  public String getContainerPath();
}
