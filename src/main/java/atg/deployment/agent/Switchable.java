package atg.deployment.agent;

/**
 * This is an interface for all Switchable classes to implement.
 *
 * @beaninfo
 *   description: This is the Switchable interface
 **/

public
interface Switchable
{
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/agent/Switchable.java#3 $$Change: 1174377 $";
  
  public String[] getDataStoreNames();

  /**
   * Stores are returned as plain Objects, so callers cast them to whatever store type the
   * implementation uses.
   */
  public Object[] getDataStores();
  
  public String getLiveDataStoreName();
  
  public Object getLiveDataStore();
  
  public String getStagingDataStoreName();
  
  public Object getStagingDataStore();
  
  /**
   * All three switch steps may throw any checked Exception, so callers must handle failures from
   * each step.
   */
  public void prepareSwitch() throws Exception;
  
  public void revertPrepareSwitch() throws Exception;
  
  public void performSwitch() throws Exception;
  
}
