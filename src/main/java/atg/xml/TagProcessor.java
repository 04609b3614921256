package atg.xml;

import org.xml.sax.SAXException;

/**
 * Implementations of this interface are used to transform an
 * instance of a <code>ParsedTag</code> into an object. The transformation
 * does not have to produce an object of any certain type.
 *
 */

public interface TagProcessor {


  /**
   * Interface fields are implicitly public static final, so every implementing class exposes this
   * value.
   */
  public static final String CLASS_VERSION ="$Id: //product/DAS/version/11.2/Java/atg/xml/TagProcessor.java#3 $$Change: 1174377 $";

  /**
   * processes the specified tag and returns a configured object, it
   * is not conventional for an implementation of this method to modify
   * the "delegates" of the parsed tag (e.g. the properties and tags).
   */
  public Object processTag(ParsedTag pTag) throws SAXException;
}
