package atg.security;

/**
 * Turns binary data (such as a password hash) into text.
 */
public interface BinaryToTextEncoder {

  /** Returns the text form of the bytes. */
  public String encode(byte[] pBinary);
}
