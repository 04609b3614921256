package atg.beans;

/**
 *
 * The implementations of this interface do not support serialization
 * even if they implement java.io.Serializable and/or java.io.Externalizable.
 *
 */
public interface NotSerializable
{
  /** Class Version String **/
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/beans/NotSerializable.java#3 $$Change: 1174377 $";
}
