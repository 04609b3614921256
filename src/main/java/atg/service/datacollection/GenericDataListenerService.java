package atg.service.datacollection;

import atg.nucleus.GenericService;

/**
 * A service that receives data items and passes them on to its own data listeners. Subclasses
 * override addDataItem to turn an item into something else and hand that on with
 * sendDataItem.
 */
public class GenericDataListenerService extends GenericService implements DataListener {

  //-------------------------------------
  // property: dataListeners
  private DataListener[] mDataListeners;

  /**
   * Sets the listeners that receive the items this service sends.
   * @param pDataListeners the listeners
   */
  public void setDataListeners(DataListener[] pDataListeners) {
    mDataListeners = pDataListeners;
  }

  /** @return the listeners that receive the items this service sends */
  public DataListener[] getDataListeners() {
    return mDataListeners;
  }

  /**
   * Passes the item on unchanged.
   * @param pDataItem the item
   */
  @Override
  public void addDataItem(Object pDataItem) {
    sendDataItem(pDataItem);
  }

  /**
   * Hands an item to every data listener. A listener that throws is logged and the rest still
   * receive the item.
   * @param pDataItem the item
   */
  public void sendDataItem(Object pDataItem) {
    DataListener[] listeners = getDataListeners();
    if (listeners == null)
      return;
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i] == null)
        continue;
      try {
        listeners[i].addDataItem(pDataItem);
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("Data listener " + listeners[i] + " failed on item " + pDataItem, exc);
      }
    }
  }
}
