package atg.xml;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * <p>
 * The purpose of this class is to make it easy to diff two XML files, and produce a document containing tags which show
 * the differences.
 * </p>
 */
public class CombinerReverser {
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/xml/CombinerReverser.java#3 $$Change: 1174377 $";

	/** Absolute Nucleus path to the CombinerReverser component */
	public static final String REVERSER_PATH = "/atg/dynamo/service/xml/CombinerReverser";
	/** Instance of the CombinerReverser */
	static CombinerReverserBase sInstance;

	/**
	 * Set the static instance.
	 */
	public static synchronized void setInstance(
			CombinerReverserBase pInstance) {
		// Replaces whatever getInstance would otherwise resolve. Passing null makes the next
		// getInstance resolve again.
		sInstance = pInstance;
	}

	/**
	 * Get the static instance.
	 */
	public static synchronized CombinerReverserBase getInstance() {
		// Resolved lazily and only once. The Nucleus component is preferred, with a plain
		// CombinerReverserBase as fallback when there is no global Nucleus or the path resolves to
		// nothing. Synchronization keeps concurrent first calls from creating two instances.
		if (sInstance == null && Nucleus.getGlobalNucleus() != null) {
			sInstance = (CombinerReverserBase) Nucleus.getGlobalNucleus().resolveName(REVERSER_PATH);
		}
		if (sInstance == null) {
			sInstance = new CombinerReverserBase();
		}
		return sInstance;
	}

	/**
	 * This method diffs the given ParsedTags.
	 * 
	 * @param pOrigTag - Original XML objects, with all tags specified
	 * @param pModifiedTag - Modified XML objects, with all tags which will override the previous, specified
	 * @param pCustomizers - Interface will return CombinerCustomizer objects for any given tag name.
	 * @return Returns the Delta ParsedTag tree.
	 */
	public static ParsedTag diffTags(ParsedTag pOrigTag,
			ParsedTag pModifiedTag, CombinerCustomizers pCustomizers) {
		// The static methods delegate to the current instance, so setInstance changes their
		// behavior.
		return getInstance().diffTags(pOrigTag, pModifiedTag, pCustomizers);
	}

	/**
	 * This method diffs the given XML byte streams.
	 * 
	 * @param pOriginalXML - Original XML
	 * @param pModifiedXML - Modifed XML, with tags which will override the previous.
	 * @return The XML document which contains the differences.
	 */
	public static byte[] diffTags(byte[] pOriginalXML, byte[] pModifiedXML)
			throws IOException, SAXException, XMLFileException {
		return getInstance().diffTags(pOriginalXML, pModifiedXML);
	}

	/** Usage message. */
	static void usage() {
		System.err
				.println("usage: java atg.xml.CombinerReverser "
						+ "[-o {output file}] " + "{originalfile} {modifiedfile}");
	}

	/**
	 * The main entry point. The arguments are the original and the modified filename, optionally with -o and an
	 * output filename. If no output filename is specified, then the output is written to System.out.
	 */
	public static void main(String[] pArgs) throws IOException, SAXException, XMLFileException {
		PrintStream out = null;
		File outputFile = null;
		FileOutputStream fout = null;
		FileInputStream[] files = null;
		try {
			ArrayList inputFilesA = new ArrayList();
			for (int i = 0; i < pArgs.length; i++) {
				String arg = pArgs[i];
				if ("-o".equals(arg)) {
					// -o takes the next argument as the output file, and a repeated -o keeps the
					// last one. -o as the final argument prints usage and exits with status 1.
					i++;
					if (i >= pArgs.length) {
						usage();
						System.exit(1);
					} else {
						arg = pArgs[i];
						outputFile = new File(arg);
					}
				} else {
					// Every other argument, unknown options included, is taken as an input file.
					inputFilesA.add(new File(arg));
				}
			}
			File[] inputFiles = (File[]) inputFilesA
					.toArray(new File[inputFilesA.size()]);
			// Exactly two inputs are required: the original first, the modified second.
			if (inputFiles.length != 2) {
				usage();
				System.exit(1);
			}
			files = new FileInputStream[inputFiles.length];
			for (int i = 0; i < inputFiles.length; i++) {
				// All inputs are opened before any reading, so a missing file throws
				// FileNotFoundException before any diff work.
				files[i] = new FileInputStream(inputFiles[i]);
			}

			byte[] origByteArr = new byte[(int) inputFiles[0].length()];
			files[0].read(origByteArr);

			byte[] modByteArr = new byte[(int) inputFiles[1].length()];
			files[1].read(modByteArr);

			byte[] result = diffTags(origByteArr, modByteArr);
			out = System.out;
			// Without -o the result goes to System.out, which is never closed here.
			if (outputFile != null) {
				fout = new FileOutputStream(outputFile);
				out = new PrintStream(fout);
			}
			out.write(result, 0, result.length);
			out.println();
		} finally {
			// The nested finally still closes the inputs if closing the output throws. Entries may
			// be null when opening a later file failed.
			try {
				if (fout != null) {
					fout.close();
				}
			} finally {
				if (files != null && files.length != 0) {
					for (FileInputStream aFile : files) {
						if (aFile != null) {
							aFile.close();
						}
					}
				}
			}
		}
	}

}
