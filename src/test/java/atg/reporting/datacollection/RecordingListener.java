package atg.reporting.datacollection;

import atg.service.datacollection.DataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data listener of the tests: keeps the items it receives.
 */
public class RecordingListener implements DataListener {
  final List<Object> mItems = new CopyOnWriteArrayList<Object>();

  public void addDataItem(Object pDataItem) {
    mItems.add(pDataItem);
  }
}
