package atg.crypto;

import atg.core.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Utility class to encode/decode a message to/from a MAC.
 * 
 */
public class MacSignatureUtils {
  
  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/MacSignatureUtils.java#1 $ **/
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/crypto/MacSignatureUtils.java#1 $";
  
  /**
   * Returns the Base64 encoded MAC signature for the messageBody using the provided SecretKey.
   * @param pKey SecureKey used to sign message. This SecureKey must have its algorithm set.
   * @param pMessageBody Message body to be signed.
   * @return Signature of message as string encoded in Base64. This code first encodes as a byte array and then encodes into a string
   * using Base64.encodeToString().
   * @throws NoSuchAlgorithmException If the provided SecureKey does not have a valid algorithm
   * @throws InvalidKeyException If the key length is invalid for the specified algorithm. 
   * @see getSignatureForMessageBytes
   */
  public String getSignatureForMessage(SecretKey pKey, String pMessageBody)
    throws NoSuchAlgorithmException, InvalidKeyException {
    byte[] digest = getSignatureForMessageBytes(pKey, pMessageBody);
    return Base64.encodeToString( digest );
  }
  
   /**
   * Returns the MAC signature for the messageBody using the provided SecretKey as a byte array.
   * @param pKey SecureKey used to sign message. This SecureKey must have its algorithm set.
   * @param pMessageBody Message body to be signed.
   * @return raw signature bytes of message.
   * @throws NoSuchAlgorithmException If the provided SecureKey does not have a valid algorithm
   * @throws InvalidKeyException If the key length is invalid for the specified algorithm. 
   * @see getSignatureForMessage
   */
  public byte[] getSignatureForMessageBytes(SecretKey pKey, String pMessageBody)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    try {
      // pull the algorithm
      Mac mac;
      mac = Mac.getInstance(pKey.getAlgorithm());
      mac.init(pKey);

      byte[] digest = mac.doFinal(pMessageBody.getBytes("UTF-8"));
      return digest;
    } catch (UnsupportedEncodingException e) {
      // UnsupportedEncodingException is thrown when an unsupported encoding is specified.
      // UTF-8 must be supported by every JVM.
      throw new RuntimeException(e);
    }
  }
  
 /**
  * Compares the Base64 encoding of a MAC digest against the actual MAC digest of the provided messageBody.
  * @param pSignature  Base64 encoding of a MAC digest.
  * @param pKey Secret key that was used to generate the digest.
  * @param pMessageBody Message body that was ostensibly signed to generate the digest.
  * @return True, if signature is valid for the provided secret key and message body combination.
  * @throws NoSuchAlgorithmException If the provided SecureKey does not have a valid algorithm
  * @throws InvalidKeyException If the key length is invalid for the specified algorithm. 
  */
  public boolean validateSignature(String pSignature, SecretKey pKey, String pMessageBody)
    throws NoSuchAlgorithmException, InvalidKeyException {
    // Get MAC digest of the messageBody.
    byte[] byteCalculated = getSignatureForMessageBytes(pKey, pMessageBody);
    // decode from base64 to MAC digest.
    byte[] byteProvided = Base64.decodeToByteArray(pSignature);
    // compare and return result.
    return MessageDigest.isEqual(byteCalculated, byteProvided);
  }

}
