package atg.service.datacollection;

/**
 * Receives data items, such as log entries or events, from a data source.
 */
public interface DataListener {

  /**
   * Receives one data item.
   * @param pDataItem the item
   */
  public void addDataItem(Object pDataItem);
}
