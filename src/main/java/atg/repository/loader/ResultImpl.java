package atg.repository.loader;

/**
 * A {@link Result} that holds its values.
 */
public class ResultImpl implements Result, java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private final String mSourcePath;
  private final String mRepositoryId;
  private final String mItemDescriptorName;
  private final OperationType mOperationType;

  /**
   * Creates the result.
   * @param pSourcePath the file processed
   * @param pRepositoryId the item's id
   * @param pItemDescriptorName the item's type
   * @param pOperationType the operation applied
   */
  public ResultImpl(String pSourcePath, String pRepositoryId, String pItemDescriptorName,
                    OperationType pOperationType) {
    mSourcePath = pSourcePath;
    mRepositoryId = pRepositoryId;
    mItemDescriptorName = pItemDescriptorName;
    mOperationType = pOperationType;
  }

  public String getSourcePath() { return mSourcePath; }
  public String getRepositoryId() { return mRepositoryId; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public OperationType getOperationType() { return mOperationType; }

  @Override
  public String toString() {
    return mOperationType + " " + mSourcePath + " -> " + mItemDescriptorName + ":" + mRepositoryId;
  }
}
