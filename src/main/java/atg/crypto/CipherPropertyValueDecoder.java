package atg.crypto;

import atg.nucleus.GenericService;
import atg.nucleus.PropertyValueDecoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Decodes property values using a Cipher.
 *
 **/
public class CipherPropertyValueDecoder
extends GenericService
implements PropertyValueDecoder
{

  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/CipherPropertyValueDecoder.java#3 $$Change: 1174377 $ **/

  //----------------------------------------
  // static fields
  //----------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/CipherPropertyValueDecoder.java#3 $$Change: 1174377 $";

  //----------------------------------------
  // property cipher
  //----------------------------------------
  private Cipher mCipher = null;
  public Cipher getCipher() { return mCipher; }
  public void setCipher (Cipher pCipher) { mCipher = pCipher; }

  //----------------------------------------
  // property characterEncoding
  //----------------------------------------
  private String mCharacterEncoding;
  public String getCharacterEncoding() { return mCharacterEncoding; }
  public void setCharacterEncoding (String pCharacterEncoding) {
    mCharacterEncoding = pCharacterEncoding; }

  //----------------------------------------
  // public methods
  //----------------------------------------

  /**
   * Decodes a property value using the cipher. Throws IllegalArgumentException
   * if cipher property is not set. The value passed in is converted to a byte array
   * by calling String.getBytes(characterEncoding). If either a General Security or
   * IO Exception happens decrypting it is logged as an error, and null is returned.
   * @param pValue encoded String value.
   * @return decrepted String value.
   **/

  public String decode (String pValue)
  {
    if (getCipher () == null)
      throw new IllegalArgumentException ("cipher property not set.");

    if (pValue == null)
      return null;
    try {
      byte[] dec = pValue.getBytes (getCharacterEncoding ());
      if (isLoggingDebug ()) {
        for (int x = 0; x < dec.length; x++)
          logDebug ("byte val[" + x + "] value: " + dec[x]);
      }
      byte[] decryptedBytes = getCipher ().decrypt (dec);
      return new String (decryptedBytes, getCharacterEncoding ());
    }
    catch (GeneralSecurityException e) {
      vlogError (e, "Error decrypting ");
    }
    catch (UnsupportedEncodingException uee) {
      vlogError (uee, "Error in character encoding");
    }
    catch (IOException ioe) {
      vlogError (ioe, "Error decrypting");
    }
    return null;
  }

  /**
   * calls decode (pValue.toString ())
   **/

  public Object decode (Object pValue)
  {
    if (pValue == null) return null;
    return decode (pValue.toString ());
  }
  
}
