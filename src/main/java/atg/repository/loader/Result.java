package atg.repository.loader;

/**
 * The result of loading one file: the file, the item it became, and the operation applied.
 */
public interface Result {

  /** Returns the path of the file processed. */
  public String getSourcePath();

  /** Returns the id of the repository item. */
  public String getRepositoryId();

  /** Returns the item descriptor name of the repository item. */
  public String getItemDescriptorName();

  /** Returns the operation applied. */
  public OperationType getOperationType();
}
