/*
 * Keeps secret keys in memory and persists them through the standard KeyStore engine calls. A key
 * set with a password is encrypted at once and held in an insertion-ordered map. engineGetKey
 * decrypts it only when asked, using that same password. engineStore writes the map as one byte
 * block, followed by a fresh salt and an HMAC over the block. engineLoad reads those three back,
 * checks the HMAC when a password is given, then rebuilds the map; derive supplies the keys for
 * both encryption and sealing.
 */
package atg.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "SKS" key store of the AtgCE provider: a file of secret keys. Each key is encrypted
 * (AES/GCM) under a key derived (PBKDF2) from its own password and a salt of its own; the
 * whole file is sealed with an HMAC under a key derived from the store password, which
 * loading checks. Certificates are not kept.
 */
public class SecretKeyStoreEngine extends KeyStoreSpi {

  private static final int MAGIC = 0x534b5331; // "SKS1"
  /**
   * derive uses this count on both store and load, so keys and seals written under one count
   * cannot be decrypted or verified under another.
   */
  private static final int ITERATIONS = 10000;
  private static final SecureRandom sRandom = new SecureRandom();

  /** An entry: when it was made, the key's algorithm and the key as encrypted. */
  private static class Entry {
    long mDate;
    String mAlgorithm;
    byte[] mSalt;
    byte[] mIv;
    byte[] mEncrypted;
  }

  /**
   * Aliases are enumerated and stored in the order they were first set; setting an existing alias
   * again replaces its entry but keeps its position.
   */
  private final Map<String, Entry> mEntries = new LinkedHashMap<>();

  private static SecretKey derive(char[] pPassword, byte[] pSalt, String pAlgorithm) throws GeneralSecurityException {
    SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
    // A null password is treated as an empty one; the same 256-bit output serves as an AES-256 key
    // or an HMAC key, labelled by pAlgorithm.
    byte[] bytes = f.generateSecret(new PBEKeySpec(pPassword == null ? new char[0] : pPassword, pSalt, ITERATIONS, 256)).getEncoded();
    return new SecretKeySpec(bytes, pAlgorithm);
  }

  @Override
  public Key engineGetKey(String pAlias, char[] pPassword) throws NoSuchAlgorithmException, UnrecoverableKeyException {
    Entry e = mEntries.get(pAlias);
    if (e == null) return null;
    try {
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      // A wrong password fails the GCM tag check in doFinal with a GeneralSecurityException, which
      // the second catch reports as an unrecoverable key.
      c.init(Cipher.DECRYPT_MODE, derive(pPassword, e.mSalt, "AES"), new GCMParameterSpec(128, e.mIv));
      return new SecretKeySpec(c.doFinal(e.mEncrypted), e.mAlgorithm);
    }
    catch (NoSuchAlgorithmException ex) {
      // NoSuchAlgorithmException is a GeneralSecurityException, so it must be caught first or a
      // missing algorithm would be reported as a wrong password.
      throw ex;
    }
    catch (GeneralSecurityException ex) {
      throw new UnrecoverableKeyException("wrong password for key " + pAlias);
    }
  }

  @Override
  public void engineSetKeyEntry(String pAlias, Key pKey, char[] pPassword, Certificate[] pChain) throws KeyStoreException {
    if (!(pKey instanceof SecretKey)) throw new KeyStoreException("only secret keys can be stored: " + pAlias);
    try {
      Entry e = new Entry();
      e.mDate = System.currentTimeMillis();
      e.mAlgorithm = pKey.getAlgorithm();
      // A new random salt and IV for every set mean that storing the same key under the same
      // password twice gives different ciphertext.
      e.mSalt = new byte[16];
      e.mIv = new byte[12];
      sRandom.nextBytes(e.mSalt);
      sRandom.nextBytes(e.mIv);
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, derive(pPassword, e.mSalt, "AES"), new GCMParameterSpec(128, e.mIv));
      // The ciphertext carries the 128-bit tag appended, so a 32-byte key becomes 48 bytes.
      e.mEncrypted = c.doFinal(pKey.getEncoded());
      mEntries.put(pAlias, e);
    }
    catch (GeneralSecurityException ex) {
      throw new KeyStoreException(ex);
    }
  }

  @Override
  public void engineSetKeyEntry(String pAlias, byte[] pKey, Certificate[] pChain) throws KeyStoreException {
    throw new KeyStoreException("keys must be given with a password: " + pAlias);
  }

  @Override
  public void engineSetCertificateEntry(String pAlias, Certificate pCert) throws KeyStoreException {
    throw new KeyStoreException("certificates are not kept: " + pAlias);
  }

  @Override
  public Certificate[] engineGetCertificateChain(String pAlias) { return null; }

  @Override
  public Certificate engineGetCertificate(String pAlias) { return null; }

  @Override
  public Date engineGetCreationDate(String pAlias) {
    Entry e = mEntries.get(pAlias);
    return e == null ? null : new Date(e.mDate);
  }

  @Override
  public void engineDeleteEntry(String pAlias) { mEntries.remove(pAlias); }

  @Override
  public Enumeration<String> engineAliases() { return Collections.enumeration(mEntries.keySet()); }

  @Override
  public boolean engineContainsAlias(String pAlias) { return mEntries.containsKey(pAlias); }

  @Override
  public int engineSize() { return mEntries.size(); }

  /**
   * Every entry holds a secret key, so any known alias is a key entry.
   */
  @Override
  public boolean engineIsKeyEntry(String pAlias) { return mEntries.containsKey(pAlias); }

  @Override
  public boolean engineIsCertificateEntry(String pAlias) { return false; }

  @Override
  public String engineGetCertificateAlias(Certificate pCert) { return null; }

  private static byte[] seal(byte[] pData, char[] pPassword, byte[] pSalt) throws IOException {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(derive(pPassword, pSalt, "HmacSHA256"));
      return mac.doFinal(pData);
    }
    catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void engineStore(OutputStream pStream, char[] pPassword) throws IOException {
    // The entries are first written to memory so that the HMAC covers exactly the bytes put in the
    // file.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(MAGIC);
    out.writeInt(mEntries.size());
    for (Map.Entry<String, Entry> me : mEntries.entrySet()) {
      Entry e = me.getValue();
      out.writeUTF(me.getKey());
      out.writeLong(e.mDate);
      out.writeUTF(e.mAlgorithm);
      writeBytes(out, e.mSalt);
      writeBytes(out, e.mIv);
      writeBytes(out, e.mEncrypted);
    }
    out.flush();
    byte[] data = bytes.toByteArray();
    // Each store draws a new seal salt, so the seal key changes even when the password does not.
    byte[] salt = new byte[16];
    sRandom.nextBytes(salt);
    DataOutputStream file = new DataOutputStream(pStream);
    // The file is three length-prefixed blocks in this order (data, salt, seal), which engineLoad
    // reads back in the same order.
    writeBytes(file, data);
    writeBytes(file, salt);
    writeBytes(file, seal(data, pPassword, salt));
    file.flush();
  }

  /**
   * Loads the store. A null stream makes an empty store. With a password, a store whose seal
   * does not match (a wrong password or a changed file) is refused.
   */
  @Override
  public void engineLoad(InputStream pStream, char[] pPassword) throws IOException, CertificateException {
    // Entries from an earlier load are dropped before reading, even if this load then fails.
    mEntries.clear();
    if (pStream == null) return;
    DataInputStream file = new DataInputStream(pStream);
    byte[] data = readBytes(file);
    byte[] salt = readBytes(file);
    byte[] seal = readBytes(file);
    // MessageDigest.isEqual compares the whole arrays rather than stopping at the first differing
    // byte.
    if (pPassword != null && !MessageDigest.isEqual(seal, seal(data, pPassword, salt)))
      throw new IOException("the key store password is wrong or the key store was changed");
    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
    // The format is checked only after the seal, so a wrong password is reported before a foreign
    // file is.
    if (in.readInt() != MAGIC) throw new IOException("not a secret key store");
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      String alias = in.readUTF();
      Entry e = new Entry();
      e.mDate = in.readLong();
      e.mAlgorithm = in.readUTF();
      e.mSalt = readBytes(in);
      e.mIv = readBytes(in);
      e.mEncrypted = readBytes(in);
      mEntries.put(alias, e);
    }
  }

  private static void writeBytes(DataOutputStream pOut, byte[] pBytes) throws IOException {
    pOut.writeInt(pBytes.length);
    pOut.write(pBytes);
  }

  private static byte[] readBytes(DataInputStream pIn) throws IOException {
    int length = pIn.readInt();
    // A length above 1 << 24 (16,777,216 bytes), or a negative one, is rejected before the array
    // is allocated.
    if (length < 0 || length > (1 << 24)) throw new IOException("corrupt key store");
    byte[] bytes = new byte[length];
    pIn.readFully(bytes);
    return bytes;
  }
}
