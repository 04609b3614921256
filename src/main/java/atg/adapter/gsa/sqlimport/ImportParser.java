package atg.adapter.gsa.sqlimport;

import atg.versionmanager.Workspace;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

/**
 * <p>Parses incoming XML data either prior to creation of SQL INSERT statements to add the incoming data or during the XML update of existing items.</p>
 * <p>The parser will be used again to process the incoming XML again in order to permit the dependencies for respository items for which SQL execution was not possible on the first pass.</p>
 * <p>It is up to the parser to parse the incoming xml and enforce import processing constraints for a given import.</p>
 * 
 *
 */
public interface ImportParser {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportParser.java#4 $$Change: 1179550 $";

  /**
   * This method is used to perform the first pass of an import. This involves parsing the XML and
   * generating the appropriate SQL.
   * @param pXMLInputStream The input stream containing XML data.
   * @param pImportStatus the ImportStatus to use to report progress
   * @param pDefaultRepositoryPath The default path of the primary repository to which to add the items.
   * @param pWorkspace The versioned repository workspace to which to add the new items.
   * @return The Manifest
   * @throws ImportException If an error occurs.
   */
  public abstract ImportManifest parseFirstPass(
    InputStream pXMLInputStream,
    ImportStatus pImportStatus,
    String pDefaultRepositoryPath,
    Workspace pWorkspace)
    throws ImportException;

  /**
   * This method is used to perform a second pass of the parse of the XML supplied originally to the first pass parse.
   * @param pXMLInputStream the input stream
   * @param pImportStatus the import status
   * @param pSQLQueue the import queue
   * @param pImportManifest the import manifest
   * @throws ImportException If an error occurs.
   */
  public abstract void parseSecondPass(
    InputStream pXMLInputStream,
    ImportStatus pImportStatus,
    BlockingQueue<IndependentImportUnit> pSQLQueue,
    ImportManifest pImportManifest)
    throws ImportException;

  /**
   * This method is used to perform the additional pass of an import.
   * @param pXMLInputStream the input stream
   * @param pImportStatus the import status
   * @param pSQLQueue the import queue
   * @param pImportManifest the import manifest
   * @throws ImportException If an error occurs.
   */
  public abstract void parseThirdPass(
    InputStream pXMLInputStream,
    ImportStatus pImportStatus,
    BlockingQueue<IndependentImportUnit> pSQLQueue,
    ImportManifest pImportManifest)
    throws ImportException;

}
