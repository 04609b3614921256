package atg.core.util;

/**
 * This class provides a URL-safe Base64 encoding. It uses the alphabet
 * "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_", that is "-" at index 62 and "_" at index 63 instead of "+" and "/".
 * Padding with "=" is still written when encoding.
 */
public class Base64Url {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/Base64Url.java#2 $$Change: 1180345 $";

    /**
     * This one instance is shared by all the static methods, and nothing here changes its alphabet
     * after construction. Decoding accepts '-' and '_' at 62 and 63 but not '+' and '/'. Standard
     * Base64 text containing those characters therefore fails with NumberFormatException.
     */
    private static Base64Algorithm mBase64Algorithm = new Base64Algorithm("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");

    /**
     * Encodes the bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the
     * new encoded bytes.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes
     */
    public static byte[] encodeToByteArray(byte[] pData) {
        // Unlike the String overload and the encodeToString methods, a null array here throws
        // NullPointerException instead of returning null.
        return mBase64Algorithm.encodeToByteArray(pData);
    } // end of encodeToByteArray


    /**
     * Encodes the string's bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the
     * new encoded bytes. If a String is input as a param.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes
     */
    public static byte[] encodeToByteArray(String pData) {
        return mBase64Algorithm.encodeToByteArray(pData);
    } // end of encodeToByteArray

    /**
     * Encodes the bytes into a base64 String, with a given number of bits in the base, by operating on blocks of characters. It
     * returns the new encoded String.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded String
     */
    public static String encodeToString(byte[] pData) {
        return mBase64Algorithm.encodeToString(pData);
    } // end of encodeToString

    /**
     * Encodes the string's bytes into a base64 String, with a given number of bits in the base, by operating on blocks of characters. It
     * returns the new encoded String.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded String
     */
    public static String encodeToString(String pData) {
        return mBase64Algorithm.encodeToString(pData);
    } // end of encodeToString

    /**
     * Decodes base64-encoded bytes with each element being an octet.
     * 
     * @param byte [] encoded bytes to be decoded
     * @return byte [] bytes with the decoded elements in array order
     */
    public static byte[] decodeToByteArray(byte[] pSrc) {
        // Trailing '=' padding is optional, so input with or without it decodes to the same bytes.
        // A null array throws NullPointerException.
        return mBase64Algorithm.decodeToByteArray(pSrc);
    } // end of decodeToByteArray

    /**
     * Decodes base64-encoded byte array, if the String's bytes. OK to use Strings, serves as a common convinience method.
     * 
     * @param String
     *            encoded bytes to be decoded
     * @return byte [] bytes with the decoded elements in array order
     */
    public static byte[] decodeToByteArray(String pSrc) {
        return mBase64Algorithm.decodeToByteArray(pSrc);
    } // end of decodeToByteArray

    /**
     * Decodes base64-encoded bytes with each element being an octet.
     * 
     * @param byte [] encoded bytes to be decoded
     * @return the decoded bytes as a String
     */
    public static String decodeToString(byte[] pSrc) {
        // The decoded bytes are turned into text with the platform default charset.
        return mBase64Algorithm.decodeToString(pSrc);
    } // end of decodeToString

    /**
     * Decodes base64-encoded string or string bytes. OK to use Strings, serves as a common convinience method.
     * 
     * @param String
     *            encoded bytes to be decoded
     * @return the decoded bytes as a String.
     */
    public static String decodeToString(String pSrc) {
        return mBase64Algorithm.decodeToString(pSrc);
    } // end of decodeToString

    /**
     * Prints the encoding of the first argument, then its decoding back. An argument is required.
     */
    public static void main(String[] pArgs) {
        String encoded = encodeToString(pArgs[0].getBytes());
        System.out.println(encoded);
        System.out.println(decodeToString(encoded));
    }

}
