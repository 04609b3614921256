/*
 * Runs an XML document through a configured sequence of XSLT stylesheets as a Nucleus service.
 * setStyleSheets stores the files and drops any compiled templates. getTemplates compiles them on
 * first use and caches them until the stylesheets change, and both methods take the object's lock.
 * transform feeds the output of each template, held as a string, into the next one and returns the
 * final output as a StringReader. When debug logging is on, each intermediate result is also
 * written to a temporary file through createTempFile.
 */
package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLTransformer extends GenericService
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/XMLTransformer.java#3 $$Change: 1174377 $";

    /**
     * Order matters here, because each sheet transforms the output of the one before it.
     */
    File mStyleSheets[];
    Templates mTemplates[];

    public XMLTransformer() {
    }

    /**
     * Set the stylesheets used by this transformer.
     */
    public synchronized void setStyleSheets(File[] pFiles) {
        mStyleSheets = pFiles;
        // Clearing the cache forces recompilation on the next getTemplates call, so the new sheets
        // take effect.
        mTemplates = null;
    }

    /**
     * Synchronized together with setStyleSheets, so the cache check, the compilation and the store
     * happen as one step.
     */
    synchronized Templates[] getTemplates()
        throws XMLTransformerException
    {
        if (null == mTemplates) {
            mTemplates = createTemplatesFromFiles(mStyleSheets);
        }
        return mTemplates;
    }

    Templates[] createTemplatesFromFiles(File[] pStyleSheets)
        throws XMLTransformerException
    {
        // keeps the stylesheet order, since the templates are applied one after another
        Set tempSet = new LinkedHashSet();
        if (isLoggingDebug()) logDebug("create templates from " + pStyleSheets.length + " stylesheets");
        // One factory compiles every sheet. If any sheet fails to compile, the exception leaves
        // getTemplates before it stores anything, so the cache stays null and the next call tries
        // again.
        TransformerFactory factory = TransformerFactory.newInstance();
        for (int i=0; i<pStyleSheets.length; i++) {
	        if (isLoggingDebug()) logDebug("creating template from " + pStyleSheets[i].getAbsolutePath());
            try {
                tempSet.add(factory.newTemplates(new StreamSource(pStyleSheets[i])));
            } catch (TransformerConfigurationException tcex) {
                if (isLoggingError()) logError(tcex.toString());
                throw new XMLTransformerException(tcex);
            }
        }
        return (Templates[])tempSet.toArray(new Templates[0]);
    }

    public void doStartService() throws ServiceException {
    }
    
    /**
     * Writes the given data to a temporary file with the given suffix and returns that file.
     */
    public File createTempFile(String data, String suffix) throws IOException {
        // The file name starts with XMLTransformOutput and ends with the suffix, and nothing here
        // deletes the file.
        File tempfile = File.createTempFile("XMLTransformOutput", suffix);
        FileWriter tempFileWriter = null;
        try {
            tempFileWriter = new FileWriter(tempfile);
            tempFileWriter.write(data);
        } finally {
            if (null != tempFileWriter) {
                // Flush and close errors are ignored; only an exception from creating or writing
                // the file reaches the caller.
                try { tempFileWriter.flush(); } catch (IOException ioe) {}
                try { tempFileWriter.close(); } catch (IOException ioe) {} 
            }
        }
        return tempfile;
    }
    
    /**
     * Transform the XML source read from a Reader and return
     * the result in a Reader.
     * The source XML is passed through each of the
     * configured style sheets in turn.
     * @throws XMLTransformerException
     */
    public StringReader transform(Reader pSource)
        throws XMLTransformerException
    {
        // Compiles the stylesheets on the first call after setStyleSheets.
        Templates[] templates = getTemplates();
        if (isLoggingDebug()) logDebug("transform using " + templates.length + " templates");
        Reader source = pSource;
        Writer result = new StringWriter();
        try {
            // The source is read without its external entities and DTD.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // External general entities, external parameter entities and the external DTD are not
            // loaded. If the parser does not recognize one of these features, setFeature throws,
            // and the error is reported as an XMLTransformerException.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // With two sheets A and B: A reads pSource and writes into result, a reader over that
            // text becomes the source, a fresh writer is made, and then B reads A's output.
            for (int i = 0; i < templates.length; ++i) {
                // Each pass gets a new Transformer and a new XMLReader from the shared factories.
                templates[i].newTransformer().transform(
                    new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(source)),
                    new StreamResult(result)
                    );
                source = new StringReader(result.toString());
                
                 if (isLoggingDebug()) {
                     try {
                         File tf = createTempFile(result.toString(), ".xml");
                         logDebug( "transform result written to file: " +  tf.getAbsolutePath());
                     } catch (IOException ioe) {
                         if (isLoggingError()) logError("Error during attempt to log the transform output to file " + ioe);
                         // A failure to write the debug copy aborts the whole transform, not just
                         // the logging.
                         throw new XMLTransformerException(ioe);
                     }
                 }
                
                // A new writer for each pass keeps the next output from being appended after the
                // previous one.
                result = new StringWriter();
            }
        } catch (TransformerException tex) {
            if (isLoggingError()) logError(tex.toString());
            // Adds the exception's location information, if it has any, to the message.
            throw new XMLTransformerException("Unable to transform: " + tex.getLocationAsString(), tex);
        } catch (ParserConfigurationException | SAXException pex) {
            throw new XMLTransformerException(pex);
        }
        // After at least one pass, source is the StringReader over the last pass's output.
        return (StringReader)source;
    }
}
