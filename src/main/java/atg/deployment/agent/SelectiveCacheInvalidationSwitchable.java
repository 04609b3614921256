package atg.deployment.agent;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

/**
 * Extension of the Switchable interface for Switchable implementations
 * that support selective cache invalidation.
 **/

public
interface SelectiveCacheInvalidationSwitchable
extends Switchable
{
  /**
   * Adds a prepareSwitch overload that takes the invalidation events; the no-argument
   * prepareSwitch inherited from Switchable must still be implemented as well.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/agent/SelectiveCacheInvalidationSwitchable.java#3 $$Change: 1174377 $";

  /**
   * Prepares the switch, given the cache invalidation events to process.
   * @param pInvalidationEvents an array of {@link SelectiveCacheInvalidationEvent}
   * representing the invalidation events that need to be processed 
   */
  public void prepareSwitch (SelectiveCacheInvalidationEvent[] pInvalidationEvents) 
  throws Exception;
  
  /**
   * This is the API that will be used to determine if Selective Cache
   * Invalidation has been enabled at runtime.
   * @return  if Selective Cache Invalidation should be enabled
   */
  public boolean isSelectiveCacheInvalidationEnabled();
}
