package atg.service.registry;

import java.io.InputStream;

/**
 * A Translator which receives a filename along with the Stream in
 * fromStream().  This allows a content class to add meta data related information to
 * the Descriptor.
 * @see StreamTranslator
 */

public interface MetaStreamTranslator extends Translator
{
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/MetaStreamTranslator.java#3 $$Change: 1174377 $";

  /**
   * Returns a Descriptor for the InputStream passed in.  
   *
   * @param inStream the InputStream to read
   * @param filename the name of the file in the registry
   * @return a Descriptor
   */
  public Descriptor fromStream(InputStream inStream, String filename) throws TranslationException;
}
