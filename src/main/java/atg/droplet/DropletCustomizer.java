package atg.droplet;

import java.awt.event.ActionListener;

/**
 *
 * A DropletCustomizer supplies property values for a droplet
 * which are calculated at runtime, possibly asynchronously.
 * <P>
 *
 */

public interface DropletCustomizer {
  /**
   * Fields of an interface are implicitly public, static and final, so this string is a
   * compile-time constant that every implementing class also sees.
   */
  static final String CLASS_VERSION ="$Id: //product/DAS/version/11.2/Java/atg/droplet/DropletCustomizer.java#3 $$Change: 1174377 $";

  /**
   * Sets the DropletInvocation that supplies the input data
   * for customization.
   */
  public void setInvocation (DropletInvocation pInvocation);

  /**
   * Adds an ActionListener to be notified by this DropletCustomizer.
   */
  public void addActionListener (ActionListener pListener);

  /**
   * Removes an ActionListener added with addActionListener.
   */
  public void removeActionListener (ActionListener pListener);

  /**
   *
   * Returns true once this DropletCustomizer has completed
   * its customization.
   *
   **/
  public boolean isComplete ();
  
} // end of DropletCustomizer.java
