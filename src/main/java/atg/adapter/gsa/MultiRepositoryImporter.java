/*
 * At service start, walks the configured XML data files, looks up each file's name in the import
 * map to get one or more component names, resolves each name through the global Nucleus, and loads
 * the file into every resolved GSARepository with the repository's own template parser. Both the
 * file array and the map must be set before start, or nothing is loaded. Problems such as a
 * missing map entry, an unresolvable name or a failed parse are logged and skipped, so one bad
 * file or repository does not stop the rest.
 */
package atg.adapter.gsa;

import atg.adapter.gsa.xml.TemplateParser;
import atg.core.io.NullOutputStream;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;
import atg.xml.tools.LoggingErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.xml.sax.ErrorHandler;

/**
 * Loads the data from Repository Template files into GSA Repositories.
 **/

public class MultiRepositoryImporter extends GenericService
  implements Constants
{
  //---------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/MultiRepositoryImporter.java#1 $$Change: 1179550 $";

  //---------------------------------------
  /** The version ID for Java serialization */
  static final long serialVersionUID = -6912996311843729034L;

  //---------------------------------------
  /**
   * The Map from XMLFile names to Repository Names.
   **/
  Map<String, String>  mImportRepositoryMap = null;

  //---------------------------------------
  /**
   * The Data files to be loaded into the GSA Repositories.
   **/
  XMLFile[]  mImportDataFiles;

  //---------------------------------------
  // properties
  //---------------------------------------

  /**
   * Returns the Map of file names to Repository (component) names.
   **/
  public Map<String, String> getImportRepositoryMap() {
    return mImportRepositoryMap;
  }

  /**
   * Sets the Map of file names to Repository (component) names.
   **/
  public void setImportRepositoryMap (Map<String, String> pImportRepositoryMap) {
    // Keys are matched against XMLFile.getXMLFileName() of the import files; a value may name
    // several repository components separated by ';'.
    mImportRepositoryMap = pImportRepositoryMap;
  }


  /**
   * Returns the XML data files.
   **/
  public XMLFile[] getImportDataFiles() {
    return mImportDataFiles;
  }

  /**
   * Sets the XML data files.
   **/
  public void setImportDataFiles(XMLFile[] pImportDataFiles) {
    mImportDataFiles = pImportDataFiles;
  }

  //---------------------------------------
  // service interface
  //---------------------------------------

  @Override
  public void doStartService () {
    ResourceBundle bundle = GSARepository.getBundle();
    String name = GSARepository.getResourceBundleName();

    // check file/repo map
    if ((mImportRepositoryMap != null)&&(mImportRepositoryMap.size() > 0)&&
          ((mImportDataFiles == null)||(mImportDataFiles.length == 0)||
           ( mImportDataFiles.length < mImportRepositoryMap.size()))) {
      // This check only logs: with fewer files than map entries, loading still goes on for
      // whatever files are present.
      if (isLoggingError()) {
        logError(ResourceUtils.
                 getMsgResource("ERR_MULTI_IMPORT_LESS_FILES", name, bundle, null));
      }
    }

    // Without files or without a map there is nothing to pair, so start returns quietly.
    if ((mImportDataFiles == null)||(mImportDataFiles.length == 0)) {
      return;
    }
    if (mImportRepositoryMap == null) {
      return;
    }

    // Holds file names already handled, so a name listed twice is loaded only once; two XMLFile
    // objects with the same name count as one.
    Set<String> loadedDataFileSet = new HashSet<String>();
    for (int i = 0; i < mImportDataFiles.length; i++) {
      XMLFile file = mImportDataFiles[i];
      if (file == null) {
        continue;
      }
      String filename = file.getXMLFileName();
      if (loadedDataFileSet.contains(filename)) {
        continue;
      }
      loadedDataFileSet.add(filename);
      String repositoryNames = mImportRepositoryMap.get(filename);
      // A file with no entry or an empty entry in the map is logged and skipped rather than loaded
      // anywhere.
      if ((repositoryNames == null) || (repositoryNames.length() == 0)) {
        // got no repository names for this file 
        if (isLoggingError()) {
          String [] args = new String [] {filename};
          logError(ResourceUtils.
                   getMsgResource("ERR_MULTI_IMPORT_NO_REP_NAME", name, bundle, 
                                  args));
        }
        continue;
      }
      // repository names are separated by ';'
      List<String> repNames = new ArrayList<String>();
      int index;
      // Splits on ';' by repeatedly cutting off the part before the first separator. For example
      // "a;b" gives [a, b] and "a;;b" gives [a, "", b]. A trailing separator as in "a;" gives just
      // [a], because the leftover empty string ends the loop.
      while ((repositoryNames != null) && (repositoryNames.length() > 0)) {
        index = repositoryNames.indexOf(';'); 
        if (index < 0) {
          repNames.add(repositoryNames);
          break;
        }
        String singleName = repositoryNames.substring(0, index);
        repNames.add(singleName);
        repositoryNames = repositoryNames.substring(index + 1);
      }
      for (String repositoryName : repNames) { 
        // Each name is tried on its own, so one unresolvable name does not stop loading into the
        // others listed for the same file.
        Object repositoryObject = resolveRepository(repositoryName);
        // The instanceof test alone would reject null; either way a result that is not a
        // GSARepository is logged and skipped.
        if ((repositoryObject == null) || (!(repositoryObject instanceof
              GSARepository))) {
          if (isLoggingError()) {
            String [] args = new String [] {filename, repositoryName};
            logError(ResourceUtils.
                     getMsgResource("ERR_MULTI_IMPORT_NO_GSA_FOUND", name, bundle, 
                                    args));
          }
          continue;
        }
        GSARepository repository = (GSARepository)repositoryObject;
        if (isLoggingInfo()) {
          logInfo("Loading repository data from file " + filename + 
                  " into repository " + 
                  repository.getAbsoluteName());
        }
        // import data into single repository
        loadTemplateFile(repository, file);
      }
    }

  } // doStartService
  
  //---------------------------------------
  // methods
  //---------------------------------------

  /**
   * This method loads a single XMLFile into a repository.
   **/
  public void loadTemplateFile ( GSARepository pRepository, XMLFile pFile ) {
    ResourceBundle bundle = GSARepository.getBundle();
    String name = GSARepository.getResourceBundleName();
    PrintWriter writer = null;
    // In debug mode the parser's progress output goes to standard output; otherwise it is written
    // to a NullOutputStream and discarded.
    if (isLoggingDebug()) {
      writer = new PrintWriter(System.out);
    } else {
      // discard the output:
      writer = new PrintWriter(new NullOutputStream());
    }
    // assign the file a handler:
    ErrorHandler errHandler = new LoggingErrorHandler (this);
    InputStream in = null;
    try {
      // The handler must be set before the stream is read, so that XML errors in the file are
      // reported through this service's logging.
      pFile.setErrorHandler (errHandler);
      in = pFile.getAsStream();
      // use the repository's own parser
      TemplateParser.addToTemplate (in, pFile.getXMLFileName(),
        pRepository.getXMLToDOMParser(),
        pRepository, 2, false,
        writer, null);
    }
    catch (IOException exc) {
      // Each of the three exception types logs the same message with the file and repository names
      // and is not rethrown, so the caller moves on to the next repository.
      if (isLoggingError()) {
        String [] args = new String[] {pFile.getXMLFileName(),
                                       pRepository.getAbsoluteName()};
        logError(ResourceUtils.
                 getMsgResource("ERR_MULTI_IMPORT_PARSE_ERROR", name, bundle, args), 
                 exc);
      }
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        String [] args = new String[] {pFile.getXMLFileName(),
                                       pRepository.getAbsoluteName()};
        logError(ResourceUtils.
                 getMsgResource("ERR_MULTI_IMPORT_PARSE_ERROR", name, bundle, args), 
                 exc);
      }
    }
    catch (XMLFileException exc) {
      if (isLoggingError()) {
        String [] args = new String[] {pFile.getXMLFileName(),
                                       pRepository.getAbsoluteName()};
        logError(ResourceUtils.
                 getMsgResource("ERR_MULTI_IMPORT_PARSE_ERROR", name, bundle, args), 
                 exc);
      }
    } finally {
      // The stream is closed whether or not loading succeeded; a failure while closing is ignored.
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (IOException exc) {
      }
    }
  } // loadTemplateFile

  /**
   * Protected so that a subclass can resolve names another way; the caller treats null or any
   * object that is not a GSARepository as unresolved.
   */
  protected Object resolveRepository (String pName) {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object repositoryObject = nucleus.resolveName(pName);
    return repositoryObject;
  } // resolveRepository
} // class
