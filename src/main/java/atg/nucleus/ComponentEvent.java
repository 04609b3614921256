package atg.nucleus;

import java.util.EventObject;

/**
 * Event fired when the active set of components changes.
 */
public class ComponentEvent
  extends EventObject
{
  /**
   * Kept fixed so serialized events stay readable; changing it breaks deserialization of
   * previously written forms.
   */
  static final long serialVersionUID = -7547737738779117435L;
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentEvent.java#3 $$Change: 1174377 $";

  /** Event ID for component activation. */
  public final static int ACTIVATED   = 0;
  /** Event ID for component deactivation. */
  public final static int DEACTIVATED = 1;

  private int mId;
  private String mPath;
  /**
   * Transient, so the component is not serialized; after deserialization getComponent returns null
   * while id and path survive.
   */
  private transient Object mComponent;

  //-------------------------------------

  public ComponentEvent(Object pOriginator, Object pComponent, int id,
                        String pPath)
  {
    super(pOriginator);
    mComponent = pComponent;
    // ComponentRegistry passes ACTIVATED or DEACTIVATED here; other values are not rejected.
    mId        = id;
    mPath      = pPath;
  }

  //-------------------------------------

  public int getId()
  {
    return mId;
  }

  //-------------------------------------

  public String getPath()
  {
    return mPath;
  }

  //-------------------------------------

  public Object getComponent()
  {
    return mComponent;
  }
}
