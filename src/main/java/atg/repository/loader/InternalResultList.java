package atg.repository.loader;

import java.util.List;

/**
 * The results a job records, one {@link Result} per file processed, with look-ups between
 * file paths and item ids.
 */
public interface InternalResultList {

  /** Returns the job the results belong to. */
  public Job getJob();

  /** Returns the results, or null if none was added. */
  public List getElements();

  /** Returns the number of results. */
  public int getSize();

  /** Adds the result of one file. */
  public void add(String pSourcePath, String pRepositoryId, String pItemDescriptorName,
                  OperationType pOpType);

  /** Adds a result (null is ignored). */
  public void add(Result pResult);

  /** Adds results (null is ignored). */
  public void add(List pResults);

  /** Returns the item ids, in order. */
  public String[] getItemIds();

  /** Returns the source paths, in order. */
  public String[] getSourcePaths();

  /** Returns the path the item of this id and type came from, or null. */
  public String pathForId(String pId, String pItemDescriptorName);

  /** Returns the id of the item the path became, or null. */
  public String idForPath(String pPath);
}
