package atg.service.registry;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a registry item into bytes of a stream and back.
 */
public interface StreamTranslator extends Translator {

  /**
   * Reads an item from a stream.
   * @param in the stream
   * @param context what the caller knows of the item, or null
   * @return the item
   * @exception TranslationException if the stream cannot be read or translated
   */
  public Object fromStream(InputStream in, Object context) throws TranslationException;

  /**
   * Writes an item to a stream.
   * @param object the item
   * @param out the stream
   * @param context what the caller knows of the item, or null
   * @exception TranslationException if the item cannot be written
   */
  public void toStream(Object object, OutputStream out, Object context) throws TranslationException;
}
