package atg.adapter.gsa.sqlimport;

/**
 * This is an implementation of the ParserFactory interface that creates
 * ImportParserImpl instances.
 *
 */
public class ParserFactoryImpl implements ParserFactory {

    // -----------------------------------
    // Constants
    // -----------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ParserFactoryImpl.java#3 $$Change: 1174377 $";

    // -----------------------------------
    // Methods: ParserFactory interface
    // -----------------------------------

    /**
     * Creates an ImportParser
     *
     * @return ImportParser
     */
    @Override
    public ImportParser createImportParser() {
        // Each call returns a new parser, so callers never share an instance.
        return new ImportParserImpl();
    }

}
