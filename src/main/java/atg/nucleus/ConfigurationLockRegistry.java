/*
 * Declares a registry that hands out one shared configuration lock and a lock for each component
 * name, and keeps pending elements by component name that callers put, read and remove.
 */
package atg.nucleus;

import atg.nucleus.naming.ComponentName;

public interface ConfigurationLockRegistry
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationLockRegistry.java#3 $$Change: 1174377 $";
  public ConfigurationLock getConfigurationLock();
  public ConfigurationLock getElementLock(ComponentName pName);
  public void clearElementLock(ComponentName pName);
  
  public Object getPendingElement(ComponentName pName);
  public void putPendingElement(ComponentName pName, Object pElement);
  public void removePendingElement(ComponentName pName);
}
