/*
 * Holds a named message family as a mutable bean: a name, an array of message types and an array
 * of nested families, set through the constructor or the setters. The getters return the same
 * array references they were given, so changes to those arrays show through. The class is
 * Serializable, so the array elements must also be serializable for an instance to be written out.
 * toString prints the arrays through Arrays.asList, so their elements appear instead of the array
 * identity.
 */
package atg.dms.patchbay;

import atg.dms.registry.MessageFamily;
import atg.dms.registry.MessageType;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implementation of the MessageFamily interface
 */
class MessageFamilyImpl implements MessageFamily, Serializable {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageFamilyImpl.java#3 $$Change: 1174377 $";

  String mMessageFamilyName;
  MessageType[] mMessageTypes;
  MessageFamily[] mMessageFamilies;

  @Override
  public String getMessageFamilyName () {
    return mMessageFamilyName;
  } // getMessageFamilyName

  public void setMessageFamilyName (String pMessageFamilyName) {
    mMessageFamilyName = pMessageFamilyName;
  } // setMessageFamilyName

  @Override
  public MessageType[] getMessageTypes () {
    return mMessageTypes;
  } // getMessageTypes

  public void setMessageTypes (MessageType[] pMessageTypes) {
    mMessageTypes = pMessageTypes;
  } // setMessageTypes

  @Override
  public MessageFamily[] getMessageFamilies () {
    return mMessageFamilies;
  } // getMessageFamilies

  public void setMessageFamilies (MessageFamily[] pMessageFamilies) {
    mMessageFamilies = pMessageFamilies;
  } // setMessageFamilies

  public MessageFamilyImpl(String pMessageFamilyName,
                           MessageType[] pMessageTypes,
                           MessageFamily[] pMessageFamilies) {
    mMessageFamilyName = pMessageFamilyName;
    mMessageTypes = pMessageTypes;
    mMessageFamilies = pMessageFamilies;
  } // MessageFamilyImpl

  @Override
  public String toString() {
    StringBuffer strbuf = new StringBuffer("MessageFamilyImpl");
    strbuf.append("[");
    strbuf.append("familyName=").append(mMessageFamilyName);

    // Arrays.asList would throw on a null array, so the null branch appends the array directly and
    // prints "null". For example, a family built with no types renders as "messageTypes=null".
    if (mMessageTypes == null)
      strbuf.append(",messageTypes=").append(mMessageTypes);
    else
      strbuf.append(",messageTypes=").append(Arrays.asList(mMessageTypes));

    if (mMessageFamilies == null)
      strbuf.append(",messageFamilies=").append(mMessageFamilies);
    else
      strbuf.append(",messageFamilies=").append(Arrays.asList(mMessageFamilies));

    strbuf.append("]");

    return strbuf.toString();
  }

} // class MessageFamilyImpl
