package atg.core.util;

/**
 * Base64 encoder and decoder over a 64-entry byte alphabet. Encoding looks up every output
 * character in the alphabet. Decoding fixes A-Z, a-z and 0-9 at values 0 to 61 and reads only
 * entries 62 and 63 from the alphabet. An alphabet that reorders the letters or digits therefore
 * encodes text this class cannot decode back.
 */
public class Base64Algorithm {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/Base64Algorithm.java#1 $$Change: 1179550 $";

    /**
     * The array representing the basic 64 characters used to encode. At least in the constructor, the byte form of these characters are the
     * ones used - Unicode is not allowed.
     */
    private byte[] mBaseArray;

    /**
     * The string representing the basic 64 characters used to encode. Allows setting. Unicode is not allowed.
     */
    private String pBase;

    /**
     * the baseArray property.
     * 
     */
    public byte[] getBaseArray() {
        return mBaseArray;
    }

    /**
     * the baseArray property.
     * 
     */
    public void setBaseArray(byte[] pBaseArray) {
        mBaseArray = pBaseArray;
    }

    /**
     * the base property.
     * 
     */
    public String getBase() {
        return pBase;
    }

    /**
     * the base property.
     * 
     */
    public void setBase(String pBase) {
        this.pBase = pBase;
        // The alphabet bytes come from the platform default charset. Lookups index up to 63, so
        // the string must give at least 64 bytes.
        setBaseArray(pBase.getBytes());
    }

    /**
     * Default constructor, which uses the default base-64 encoding:
     * "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" <br>
     * Only the characters at index 62 (+) and index 63 (/) may be replaced; decoding always expects the standard letters and digits at
     * the other positions.
     */
    public Base64Algorithm() {
        setBase("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
    } // end of Base64Algorithm

    /**
     * Constructor which allows the base -- the base-64 character encoding set.<br>
     * When decoding, only the characters at index 62 and 63 are taken from the given base.
     */
    public Base64Algorithm(String pBase) {
        setBase(pBase);
    } // end of Base64Algorithm

    /**
     * Encodes the bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the new
     * encoded bytes.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes
     */
    public byte[] encodeToByteArray(byte[] pData) {
        // Every started group of three input bytes becomes four characters, padding included: 5
        // bytes give (5+2)/3*4 = 8, 6 bytes also give 8, and 0 bytes give an empty array. Unlike
        // the other encode methods, null here throws NullPointerException.
        byte dest[] = new byte[(pData.length + 2) / 3 * 4];
        encode(pData, dest);
        return (dest);
    } // end of encodeToByteArray


    /**
     * Encodes the string's bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the
     * new encoded bytes.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes
     */
    public byte[] encodeToByteArray(String pData) {
        if (pData == null)
            return null;
        // String bytes are taken in the platform default charset, so the same text can encode
        // differently under different default charsets.
        return encodeToByteArray(pData.getBytes());
    } // end of encodeToByteArray

    /**
     * Encodes the bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the new
     * encoded string.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes as a String
     */
    public String encodeToString(byte[] pData) {
        if (pData == null)
            return null;
        return new String(encodeToByteArray(pData));
    } // end of encodeToString

    /**
     * Encodes the string's bytes into Base64, with a given number of bits in the base, by operating on blocks of characters. It returns the
     * new encoded string. The string's bytes are taken in the platform default charset.
     * 
     * @param pData
     *            the bytes to be encoded
     * @return the encoded bytes as a String
     */
    public String encodeToString(String pData) {
        if (pData == null)
            return null;
        return new String(encodeToByteArray(pData));
    } // end of encodeToString

    /**
     * decodeToByteArray
     * 
     * decodes the Base64 encoded bytes into their original bytes.
     * 
     * @param byte [] encoded bytes to be decoded
     * @return byte [] bytes with the decoded elements in array order
     */
    public byte[] decodeToByteArray(byte[] pSrc) {
        // srclen is the length w/o any pad characters
        int srclen = pSrc.length;
        // There are two methods by which padding must be performed:
        // - padding To turn a two-byte seqeuence into a four base64 characters
        // - padding To increase the length of the encoded array to a multiple of 4.
        if ((srclen & 3) == 0) {
            if (srclen == 0)
                return (new byte[0]);
            // 61 is '='. One or two trailing '=' are removed, so "QUI=" leaves srclen 3. Padding
            // is stripped only when the length is a multiple of 4, and unpadded input is decoded
            // as it is. A '=' anywhere else reaches codetovalue and fails.
            if (61 == pSrc[srclen - 1]) {
                if (61 == pSrc[srclen - 2])
                    srclen -= 2;
                else
                    srclen -= 1;
            }
        }
        // Every 4 characters without padding give 3 bytes.
        int destlen = srclen * 3 / 4;
        // Worked sizes: srclen 8 gives 6 bytes, 3 gives 2, and 2 gives 1. A remainder of one
        // character (srclen 5) sizes 3 bytes, but decode then throws NumberFormatException.
        byte dest[] = new byte[destlen];
        decode(pSrc, srclen, dest);
        return (dest);
    } // end of decodeToByteArray

    /**
     * decodeToByteArray
     * 
     * decodes the Base64 encoded string's bytes into their original bytes.
     * 
     * @param String encoded string to be decoded
     * @return byte [] bytes with the decoded elements in array order
     */
    public byte[] decodeToByteArray(String pSrc) {
        // Null is not handled; pSrc.getBytes() throws NullPointerException.
        return decodeToByteArray(pSrc.getBytes());
    } // end of decodeToByteArray

    /**
     * decodeToString
     * 
     * decodes the Base64 encoded bytes into their original bytes.
     * 
     * @param byte [] encoded bytes to be decoded
     * @return the decoded bytes as a String
     */
    public String decodeToString(byte[] pSrc) {
        // The decoded bytes become text in the platform default charset, so the text matches the
        // one given to encodeToString(String) only under the same charset.
        return new String(decodeToByteArray(pSrc));
    } // end of decodeToString

    /**
     * decodeToString
     * 
     * decodes the Base64 encoded string's bytes into their original bytes.
     * 
     * @param String encoded string to be decoded
     * @return the decoded bytes as a String
     */
    public String decodeToString(String pSrc) {
        return new String(decodeToByteArray(pSrc.getBytes()));
    } // end of decodeToString

    /**
     * Encode 3 8-bit binary bytes as 4 base64 characters.
     * 
     * @param pSrc
     *            The source array.
     * @param pSrcIndex
     *            The index of the first byte.
     * @param pDest
     *            The destination array.
     * @param pDestIndex
     *            The index of the first destination character.
     */
    private void encode3to4(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // b32 collects the three bytes as a 24-bit number, and the 0xff mask stops a negative byte
        // from sign-extending over the higher bits. Example: 0x4D 0x61 0x6E give 0x4D616E. Read
        // from bit 18 down in steps of 6, that is 19, 22, 5, 46, which in the standard alphabet is
        // "TWFu".
        int b32 = 0; // = byte0 << 16 | byte1 << 8 | byte2;
        int j = 18;
        for (int i = pSrcIndex; i < pSrcIndex + 3; i++) {
            b32 = b32 << 8;
            b32 = b32 | (0xff & pSrc[i]);
        }

        for (int i = pDestIndex; i < pDestIndex + 4; i++) {
            pDest[i] = mBaseArray[(b32 >> j) & 0x3F];
            j -= 6;
        }
    } // end of encode3to4

    /**
     * Encode 2 8-bit binary bytes as 4 base64 characters.
     * 
     * @param pSrc
     *            The source array.
     * @param pSrcIndex
     *            The index of the first byte.
     * @param pDest
     *            The destination array.
     * @param pDestIndex
     *            The index of the first destination character.
     */
    private void encode2to4(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // The & 0x3F and & 0xF masks drop the bits a negative byte carries after the signed shift.
        // Two bytes are 16 bits, split as 6 + 6 + 4. The last 4 are shifted up by 2, so the third
        // character ends in two zero bits.
        pDest[pDestIndex + 0] = mBaseArray[(pSrc[pSrcIndex + 0] >> 2) & 0x3F];
        pDest[pDestIndex + 1] = mBaseArray[(((pSrc[pSrcIndex + 0] & 0x03) << 4) | ((pSrc[pSrcIndex + 1] >> 4) & 0xF))];
        pDest[pDestIndex + 2] = mBaseArray[((pSrc[pSrcIndex + 1] & 0xF) << 2)];
        pDest[pDestIndex + 3] = (byte) '=';
    } // end of encode2to4

    /**
     * Encode 1 8-bit binary byte as 4 base64 characters.
     * 
     * @param pSrc
     *            The source array.
     * @param pSrcIndex
     *            The index of the first byte.
     * @param pDest
     *            The destination array.
     * @param pDestIndex
     *            The index of the first destination character.
     */
    private void encode1to4(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // One byte is 8 bits: the top 6, then the low 2 shifted up by 4, so the second character
        // ends in four zero bits. Two '=' fill the group.
        pDest[pDestIndex + 0] = mBaseArray[(pSrc[pSrcIndex + 0] >> 2) & 0x3F];
        pDest[pDestIndex + 1] = mBaseArray[((pSrc[pSrcIndex + 0] & 0x03) << 4)];
        pDest[pDestIndex + 2] = (byte) '=';
        pDest[pDestIndex + 3] = (byte) '=';
    } // end of encode1to4

    /**
     * encode
     * 
     * encodes bytes into Base64 encoding by grouping bytes into sets of three, each giving four characters.
     * 
     * @param byte [] bytes to be converted
     * @param byte [] destination receiving the encoded elements in array order
     */
    private void encode(byte[] pSrc, byte[] pDest) {
        int srclen = pSrc.length;
        int srcIndex = 0;
        int destIndex = 0;

        while (srclen >= 3) {
            encode3to4(pSrc, srcIndex, pDest, destIndex);
            srcIndex += 3;
            destIndex += 4;
            srclen -= 3;
        } // endwhile
        // Only 0, 1 or 2 bytes can remain after the loop. Case 1 falls through to case 0, which
        // only breaks.
        switch (srclen) {
        case 2:
            encode2to4(pSrc, srcIndex, pDest, destIndex);
            break;

        case 1:
            encode1to4(pSrc, srcIndex, pDest, destIndex);
        case 0:
            break;
        default:
            // This "should never happen"
            throw new Error();
        } // end of switch
    } // end of encode

    /**
     * Return the (unsigned) value of the base64 digit.
     * 
     * @param pSrc
     *            An array of bytes of encoded input.
     * @param pSrcIndex
     *            The offset of the character whose encoded value is being calculated.
     * @return The positive value from 0 to 63.
     * @throws NumberFormatException if the character is not a base64 digit
     */
    private int codetovalue(byte[] pSrc, int pSrcIndex){
        // Letters and digits are tested before alphabet entries 62 and 63, so a letter or digit
        // placed at 62 or 63 still decodes to its standard value.
        byte c = pSrc[pSrcIndex];

        // 'A' through 'Z'
        if ((c >= 0x41) && (c <= 0x5a)) { return (c - 0x41); }

        // 'a' through 'z'
        if ((c >= 0x61) && (c <= 0x7a)) { return (c - 0x61 + 26); }

        // '0' through '9'
        if ((c >= 0x30) && (c <= 0x39)) { return (c - 0x30 + 52); }

        // character at index 62 of the base
        if (mBaseArray[62] == c) { return 62; }

        // character at index 63 of the base
        if (mBaseArray[63] == c) { return 63; }

        // Error character.
        throw new NumberFormatException("Couldn't decode character " + c + " ('" + (char) c + "') at offset " + pSrcIndex);
    } // end of codetovalue

    /**
     * Decode 4 base64 characters as 3 8-bit binary bytes.
     * 
     * @param pSrc
     *            The source array.
     * @param pSrcIndex
     *            The index of the first character.
     * @param pDest
     *            The destination array.
     * @param pDestIndex
     *            The index of the first destination byte.
     */

    private void decode4to3(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // Four 6-bit values make 24 bits, which are split back into three bytes from the top.
        int b32 = 0;

        // Accumulate the base64 values in the integer.

        for (int i = 0; i < 4; i++) {
            int bits = codetovalue(pSrc, pSrcIndex + i);
            b32 = b32 << (6);
            b32 |= bits;
        }

        // Get the bytes out by shifting an occuring in order.
        pDest[pDestIndex + 0] = (byte) ((b32 >> 16) & 0xff);
        pDest[pDestIndex + 1] = (byte) ((b32 >> 8) & 0xff);
        pDest[pDestIndex + 2] = (byte) (b32 & 0xff);
    } // end of decode4to3

    /**
     * Decode 3 base64 characters as 2 8-bit binary bytes.
     * 
     * @param pSrc
     *            is the source array.
     * @param pSrcIndex
     *            is the index of the first character.
     * @param pDest
     *            is the destination array.
     * @param pDestIndex
     *            is the index of the first destination byte.
     */
    private void decode3to2(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // Three characters hold 18 bits, but only 16 are data: 6 + 6 bits, then the top 4 bits of
        // the third value. The third value's low 2 bits are dropped.
        int b32 = 0;
        // Accumulate the base64 values in the integer.
        int bits = codetovalue(pSrc, pSrcIndex);
        b32 = bits;
        b32 = (b32 << 6);

        bits = codetovalue(pSrc, pSrcIndex + 1);
        b32 |= bits;
        b32 = (b32 << 4);

        bits = codetovalue(pSrc, pSrcIndex + 2);
        int ubits = bits;
        b32 |= (ubits >> 2);

        // Get the bytes out by shifting an occuring in order.
        pDest[pDestIndex + 0] = (byte) ((b32 >> 8) & 0xff);
        pDest[pDestIndex + 1] = (byte) (b32 & 0xff);
    } // end of decode3to2

    /**
     * Decode 2 base64 characters as 1 8-bit binary byte.
     * 
     * @param pSrc
     *            is the source array.
     * @param pSrcIndex
     *            is the index of the first character.
     * @param pDest
     *            is the destination array.
     * @param pDestIndex
     *            is the index of the first destination byte.
     */
    private void decode2to1(byte[] pSrc, int pSrcIndex, byte[] pDest, int pDestIndex) {
        // Accumulate the base64 values in the integer.
        int bits = codetovalue(pSrc, pSrcIndex);
        int ubits = bits;
        // Two characters hold 12 bits, but only 8 are data: 6 bits from the first and the top 2 of
        // the second. The second value's low 4 bits are dropped.
        int b32 = (ubits << 2);

        bits = codetovalue(pSrc, pSrcIndex + 1);
        ubits = bits;
        b32 = b32 | ubits >> 4;

        // Get the bytes out by shifting an occuring in order.
        pDest[pDestIndex] = (byte) (b32);
    } // end of decode2to1

    /**
     * decode
     * 
     * decodes Base64 encoded bytes by grouping them into sets of 4 characters, each giving three bytes.
     */
    private void decode(byte[] pSrc, int pSrclen, byte[] pDest) {
        int srcIndex = 0;
        int destIndex = 0;

        // pSrclen excludes padding, so the loop covers only full groups, and a tail of 2 or 3
        // characters ends the data.
        while (pSrclen >= 4) {
            decode4to3(pSrc, srcIndex, pDest, destIndex);
            srcIndex += 4;
            destIndex += 3;
            pSrclen -= 4;
        } // endwhile
        switch (pSrclen) {
        case 2:
            decode2to1(pSrc, srcIndex, pDest, destIndex);
            break;

        case 3:
            decode3to2(pSrc, srcIndex, pDest, destIndex);
            break;
        // One leftover character carries only 6 bits, too few for a byte, so it is rejected.
        case 1:
            throw new NumberFormatException();
        case 0:
            break;
        default:
            // This "should never happen"
            throw new Error();
        } // end of switch

    }

    public static void main(String[] pArgs) {
        // Round-trips the first argument with the URL-safe alphabet. An argument is required, or
        // pArgs[0] throws.
        Base64Algorithm base64Util = new Base64Algorithm("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
        String encoded = base64Util.encodeToString(pArgs[0].getBytes());
        System.out.println(encoded);
        System.out.println(base64Util.decodeToString(encoded));
    }
    
} // end of Base64Algorithm
