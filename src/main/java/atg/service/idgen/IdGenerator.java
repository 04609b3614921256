package atg.service.idgen;

/**
 * Hands out unique ids, as longs or strings, from named id spaces.
 */
public interface IdGenerator {

  /**
   * Returns the next long id of the default id space.
   * @exception IdGeneratorException if no id can be generated
   */
  public long generateLongId() throws IdGeneratorException;

  /**
   * Returns the next long id of the named id space.
   * @param pIdSpace the id space name
   * @exception IdGeneratorException if no id can be generated
   */
  public long generateLongId(String pIdSpace) throws IdGeneratorException;

  /**
   * Returns the next string id of the default id space.
   * @exception IdGeneratorException if no id can be generated
   */
  public String generateStringId() throws IdGeneratorException;

  /**
   * Returns the next string id of the named id space: its prefix, the next long id and its
   * suffix.
   * @param pIdSpace the id space name
   * @exception IdGeneratorException if no id can be generated
   */
  public String generateStringId(String pIdSpace) throws IdGeneratorException;

  /**
   * Returns the named id space, or null if it does not exist.
   * @param pIdSpace the id space name
   * @exception IdGeneratorException if the backing store fails
   */
  public IdSpace getIdSpace(String pIdSpace) throws IdGeneratorException;

  /**
   * Makes sure that no id up to pId is handed out again from the id space.
   * @param pIdSpace the id space name
   * @param pId the highest id in use
   * @exception IdGeneratorException if the backing store fails
   */
  public void reserveIdsUpTo(String pIdSpace, long pId) throws IdGeneratorException;

  /**
   * @return true if unknown id spaces are created on first use
   */
  public boolean isAutoCreate();
}
