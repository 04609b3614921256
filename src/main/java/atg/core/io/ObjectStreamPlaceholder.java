package atg.core.io;

import java.io.Serializable;

/**
 * A class which can be serialized or deserialized to represent and store
 * sequential references to objects in a stream of objects.  Analogous
 * to Java's TC_REFERENCE, or the result of string.intern.
 *
 **/
public class ObjectStreamPlaceholder
implements Serializable
{
//-------------------------------------
/**
 * Class version string
 **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/io/ObjectStreamPlaceholder.java#3 $$Change: 1174377 $";

//-------------------------------------
/**
 *location in object stream to find hard reference to the real object
 **/
  int mPlaceholderValue;
  /**
   * The value is a position in the object stream's sequence, not an identity. It only makes sense
   * against the stream it was written to.
   */
  public int getPlaceholderValue() { return mPlaceholderValue; }
  public void setPlaceholderValue(int pPlaceholderValue) { mPlaceholderValue = pPlaceholderValue; }

//-------------------------------------
/**
 * Constructor
 * pPlaceholderValue: sequential number indicating location in the stream of the hard reference.
 **/
  public ObjectStreamPlaceholder(int pPlaceholderValue)
  {
    // No range check is made, so zero or negative positions are stored as given.
    mPlaceholderValue = pPlaceholderValue;
  }

}
