package atg.service.registry;

import org.w3c.dom.Document;

/**
 * A Translator which receives an id along with the Document in
 * fromDocument().  This allows a content class to add meta data related 
 * information to the Descriptor.
 * @see DocumentTranslator
 */

public interface MetaDocumentTranslator extends Translator {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/MetaDocumentTranslator.java#3 $$Change: 1174377 $";

    /**
     * Returns a Descriptor for the <code>Document</code> passed in.  
     *
     * @param doc the <code>Document</code> to read
     * @param id the id of the item
     * @return a Descriptor
     */
    public Descriptor fromDocument(Document doc, String id);
}
