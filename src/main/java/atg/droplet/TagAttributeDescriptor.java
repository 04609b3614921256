package atg.droplet;

import java.io.Serializable;

/**
 * Describes an attribute that a tag converter takes.
 */
public class TagAttributeDescriptor implements Serializable
{
  private static final long serialVersionUID = 1L;

  String mName;
  String mDescription;
  boolean mOptional;
  boolean mAutomatic;

  /**
   * @param pName the attribute's name
   * @param pDescription what it does
   * @param pOptional whether it may be left out
   * @param pAutomatic whether giving the attribute alone selects the converter
   */
  public TagAttributeDescriptor(String pName, String pDescription, boolean pOptional, boolean pAutomatic) {
    mName = pName;
    mDescription = pDescription;
    mOptional = pOptional;
    mAutomatic = pAutomatic;
  }

  /** Returns the attribute's name */
  public String getName() { return mName; }

  /** Returns what the attribute does */
  public String getDescription() { return mDescription; }

  /** Returns whether the attribute may be left out */
  public boolean isOptional() { return mOptional; }

  /** Returns whether giving the attribute alone selects the converter */
  public boolean isAutomatic() { return mAutomatic; }
}
