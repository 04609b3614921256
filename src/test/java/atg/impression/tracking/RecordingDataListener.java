package atg.impression.tracking;

import atg.service.datacollection.DataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data listener for tests: it keeps the items it receives.
 */
public class RecordingDataListener implements DataListener
{
  /** The items received by all instances, in order */
  public static final List<Object> sReceived = new CopyOnWriteArrayList<Object>();

  @Override
  public void addDataItem(Object pDataItem) {
    sReceived.add(pDataItem);
  }
}
