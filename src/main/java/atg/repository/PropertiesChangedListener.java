package atg.repository;

import java.util.EventListener;

/**
 * Interface for receiving notification when an item's properties are changed.
 * The changes are encapsulated in PropertiesChangedEvent objects.
 */

public interface PropertiesChangedListener 
  extends EventListener
{
  /**
   * Interface fields are implicitly public static final, so every implementing listener class
   * inherits this constant.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/PropertiesChangedListener.java#3 $$Change: 1174377 $";

 /**
   * This method is called when properties are changed for an item.
   */
  public void propertiesChanged(PropertiesChangedEvent pe);
}
