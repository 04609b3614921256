package atg.service.datacollection;

/**
 * A data listener that collects its items and can be told to write out what it holds.
 */
public interface DataCollector extends DataListener {

  /**
   * Writes out or passes on the items collected so far.
   */
  public void flush();
}
