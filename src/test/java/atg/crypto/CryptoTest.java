/*
 * Starts Nucleus over the shipped config, a crypto test layer and an empty temporary update layer,
 * then drives the security components against a key store file in a temporary folder. A key is
 * stored and read back through the JDK KeyStore API, then the cipher service, id generator and
 * property decoder use it. MAC signing runs on its own, and the password broker test reads the
 * files it writes to the update layer.
 */
package atg.crypto;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Keys in an "SKS" key store file, the cipher service over them (its passwords handed out by
 * a password broker), encrypted ids, the property value decoder and MAC signatures, through the components
 * of the "crypto" layer; and a properties password broker that writes its passwords back
 * into its own .properties in the update layer.
 */
public class CryptoTest {

  static Nucleus sNucleus;
  static File sStore;
  static File sUpdateLayer;

  @BeforeAll
  static void start() throws Exception {
    sStore = new File(Files.createTempDirectory("seccrypto").toFile(), "keys.sks");
    // This layer comes last in the config path, and it is where the password broker writes its
    // updated properties.
    sUpdateLayer = Files.createTempDirectory("seclayer").toFile();
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/crypto"
        + File.pathSeparator + sUpdateLayer.getPath(),
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
  }

  @Test
  void keysAreKeptEncryptedAndCipherRoundTrips() throws Exception {
    KeyStoreKeyManager keys = (KeyStoreKeyManager) sNucleus.resolveName("/atg/dynamo/security/KeyManager");
    // The store file is set before any key is added, so persistKeys writes to the temporary file.
    keys.setFile(sStore);
    SecretKey aes = KeyGenerator.getInstance("AES").generateKey();
    // The key carries its own password, separate from the store password the component is
    // configured with.
    keys.setKey("atg-cipher", aes, "keypw".toCharArray());
    assertTrue(keys.persistKeys());

    // The file holds the key only under its password, and is sealed with the store password.
    KeyStore store = KeyStore.getInstance("SKS", "AtgCE");
    try (FileInputStream in = new FileInputStream(sStore)) {
      // A wrong store password must fail the load; a fresh stream is opened for the correct load
      // because this one is consumed.
      assertThrows(IOException.class, () -> store.load(in, "wrong".toCharArray()));
    }
    try (FileInputStream in = new FileInputStream(sStore)) { store.load(in, "storepw".toCharArray()); }
    Key read = store.getKey("atg-cipher", "keypw".toCharArray());
    assertArrayEquals(aes.getEncoded(), read.getEncoded());
    assertThrows(java.security.UnrecoverableKeyException.class, () -> store.getKey("atg-cipher", "nope".toCharArray()));
    // ISO-8859-1 maps each byte to one character, so the raw key bytes can be searched as a
    // substring of the file.
    assertFalse(new String(Files.readAllBytes(sStore.toPath()), StandardCharsets.ISO_8859_1)
                .contains(new String(aes.getEncoded(), StandardCharsets.ISO_8859_1)));

    CipherService cipher = (CipherService) sNucleus.resolveName("/atg/dynamo/security/CipherService");
    byte[] secret = "account number 12345".getBytes(StandardCharsets.UTF_8);
    // The cipher service uses the key stored above, with its password from the configured broker.
    byte[] encrypted = cipher.encrypt(secret);
    assertFalse(java.util.Arrays.equals(secret, encrypted));
    assertArrayEquals(secret, cipher.decrypt(encrypted));

    // Ids come out encrypted: each decrypts to a fresh 16-byte id.
    EncryptIdGenerator ids = (EncryptIdGenerator) sNucleus.resolveName("/atg/dynamo/security/EncryptIdGenerator");
    // Each generated id is ciphertext; decrypting gives the plain id.
    byte[] first = cipher.decrypt(ids.generateId());
    byte[] second = cipher.decrypt(ids.generateId());
    assertEquals(16, first.length);
    assertFalse(java.util.Arrays.equals(first, second));

    CipherPropertyValueDecoder decoder =
      (CipherPropertyValueDecoder) sNucleus.resolveName("/atg/dynamo/security/CipherPropertyValueDecoder");
    // ISO-8859-1 keeps every ciphertext byte intact in the string handed to the decoder.
    String encoded = new String(cipher.encrypt("dbpassword".getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    assertEquals("dbpassword", decoder.decode(encoded));
  }

  @Test
  void macSignaturesCatchChangedMessages() throws Exception {
    SecretKey key = new SecretKeySpec("a shared secret key".getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    MacSignatureUtils mac = new MacSignatureUtils();
    String signature = mac.getSignatureForMessage(key, "{\"order\":42}");
    // One changed digit in the message must make validation fail against the same signature.
    assertTrue(mac.validateSignature(signature, key, "{\"order\":42}"));
    assertFalse(mac.validateSignature(signature, key, "{\"order\":43}"));
  }

  @Test
  void propertiesPasswordBrokerKeepsPasswordsInItsProperties() throws Exception {
    atg.security.AliasedPasswordBroker broker =
      (atg.security.AliasedPasswordBroker) sNucleus.resolveName("/atg/dynamo/security/PropertiesPasswordBroker");
    // "smtp" comes preset from the layer's properties; "ftp" is absent until set.
    assertEquals("mailpw", broker.getPassword("smtp"));
    assertNull(broker.getPassword("ftp"));
    assertTrue(broker.setPassword("ftp", "ftppw"));
    assertEquals("ftppw", broker.getPassword("ftp"));
    // setPassword persists into the update layer, under the component's path.
    File written = new File(sUpdateLayer, "atg/dynamo/security/PropertiesPasswordBroker.properties");
    String text = new String(Files.readAllBytes(written.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("ftp") && text.contains("ftppw") && text.contains("smtp"), text);
  }
}
