package atg.adapter.gsa.sqlimport;

/**
 * Interface for a factory that creates ImportParser instances.
 *
 */
public interface ParserFactory {

    // -----------------------------------
    // Constants
    // -----------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ParserFactory.java#3 $$Change: 1174377 $";

    // -----------------------------------
    // Methods
    // -----------------------------------

    /**
     * Creates an ImportParser
     *
     * @return ImportParser
     */
    public ImportParser createImportParser();

}
