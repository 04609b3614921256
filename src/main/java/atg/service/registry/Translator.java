package atg.service.registry;

/**
 * Marks an object that turns registry items into their stored form and back. Its
 * subinterfaces say which stored form: a stream (StreamTranslator) or an XML document
 * (DocumentTranslator).
 */
public interface Translator {
}
