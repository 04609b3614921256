package atg.nucleus;

import atg.core.util.OrderedProperties;
import atg.core.util.StringUtils;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One properties file from the configuration path, holding its parsed properties and raw text.
 * configureProperties layers this file's entries onto properties gathered from earlier files.
 */
public class PropertyConfigurationFile {
	
	//-------------------------------------
	/**
	 * ClassVersion string
	 */
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/nucleus/PropertyConfigurationFile.java#4 $" +
		"$Change: 1179550 $";
	
	/** The amount of time that a properties file is cached */
	public static final long CACHED_PROPERTIES_TIMEOUT = 30 * 1000;

	/**
	 * Compared case-insensitively, so "/constants.NULL" also counts as the null constant.
	 */
	static final String CONSTANTS_NULL_REFERENCE = "/Constants.null";

	static final String REMOVE_VALUE_PREFIX =     "/$[REMOVE_VALUE]$/";
	static final String REMOVE_REFERENCE_PREFIX = "/$[REMOVE_REFERENCE]$/";

	//-------------------------------------
	// PUBLIC PROPERTIES
	//-------------------------------------
	transient VirtualFile mFile;
	/**
	 * Transient fields are skipped by Java serialization, while mVirtualFileExternalForm is kept.
	 */
	transient VirtualFileSystem mConfigSystem;
	String mVirtualFileExternalForm;
	String mContents;
	
	/**
	 * The properties of this file.
	 */
	Properties mProperties;
	boolean mSpecific;
	
	/**
	 * A cache of virtual file to property configurations.
	 */
	static ConcurrentHashMap<VirtualFile, CachedPropertyConfigurationFile> 
		sVirtualFileToPropertiesCache = new ConcurrentHashMap<VirtualFile, CachedPropertyConfigurationFile>();
		
	//-------------------------------------
	/**
	 * Creates a new property configuration file with the given file.
	 */
	public PropertyConfigurationFile(VirtualFile pFile, 
									 VirtualFileSystem pConfigSystem,
									 boolean pSpecific)
		throws IOException
	{
		this(pFile, pConfigSystem, pSpecific, null);
	}

	/**
	 * Creates a new property configuration file with the given file.
	 */
	public PropertyConfigurationFile(VirtualFile pFile, 
									 VirtualFileSystem pConfigSystem,
									 boolean pSpecific,
									 PropertiesFileLoader pPropertiesFileLoader)
		throws IOException
	{
		mFile = pFile;
		mConfigSystem = pConfigSystem;
		mSpecific = pSpecific;
		readPropertiesFile(pPropertiesFileLoader);
	}

	/**
	 * Reads the properties of the file.  By default this method caches
	 * properties based on the shouldCacheFile method.
	 */
	void readPropertiesFile(PropertiesFileLoader pPropertiesFileLoader)
		throws IOException
	{
		if (loadFromCached(pPropertiesFileLoader)) return;

		mProperties = new OrderedProperties();
		mContents = readPropertiesFileInternal(pPropertiesFileLoader,
											   mFile,
											   mProperties);
	}

	/**
	 * Reads the given file into pProperties and returns its contents as a string.
	 */
	String readPropertiesFileInternal(PropertiesFileLoader pPropertiesFileLoader,
									  VirtualFile pFile,
									  Properties pProperties)
		throws IOException
	{
		String strContents;

		if (pPropertiesFileLoader == null) {
			//Read data from file and load to properties.
			byte[] byteContents = VirtualFileUtils.readBytes(pFile);
			strContents = new String(byteContents);
			// The bytes are read once, so the parsed properties and mContents come from the same
			// read.
			ByteArrayInputStream bin = new ByteArrayInputStream(byteContents);
			pProperties.load(bin);
		} else {
			//pPropertiesFileLoader fills the properties and returns their
			//String representation.
			strContents = pPropertiesFileLoader.loadAndRead(pProperties, pFile);
		}
		
		return strContents;
	}

	/**
	 * Returns the contents of the file referred to by this property configuration file.
	 * The returned buffer should be treated as read-only.
	 */
	public String getContents() {
		return mContents;
	}
	
	/**
	 * Returns the properties of the file referred to by this property configuration file.
	 */
	public Properties getProperties() {
		return mProperties;
	}

	public VirtualFile getFile() {
		return mFile;
	}

	/**
	 * Returns the config system that this file came from.
	 */
	public VirtualFileSystem getConfigSystem() {
		return mConfigSystem;
	}

    public ConfigurationSource getConfigurationSource(){
        return new ConfigurationSource(mConfigSystem.getDescriptor(), mFile.getAbsolutePath(), mSpecific);
    }
	/**
	 * Determines wether this file came from a specific location on the configuration path
	 */
	public boolean isSpecific() {
		return mSpecific;
	}

	@Override
	public String toString() {
		return mFile.toString();
	}
	
	/**
	 * Configures the given properties.
	 *
	 * <P>This method will merge the property names from finalProperties and
	 * mProperties, handling the "+=", "-=", "^=" and "^+=" forms.
	 *
	 * @param finalProperties the Properties object to configure from a GLOBAL properties file.
	 * @param absProps object in which to store the absolute property values.
	 ***/
	void configureProperties(Properties finalProperties,
							 Properties absProps)
	{
		// Relative values resolve against the file's own directory; for /atg/foo/GLOBAL.properties
		// the prefix is "/atg/foo/".
		String prefix = "/" + mFile.getVirtualPath().getParent().getPath("/");
		if (!prefix.endsWith("/")) prefix = prefix + "/";

		Enumeration names = mProperties.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String val = mProperties.getProperty(name);
			String absval = toAbsoluteValue(prefix, val);

			// This test must come before the "+" test, because a name ending in "^+" also ends in
			// "+".
			if (name.endsWith("^+")) {
				//=========================================================
				// Change name to "foo^" and optionally replace constant
				//=========================================================

				name = name.substring(0, name.length()-1);
				String curval = finalProperties.getProperty(name);

				// If "foo^" holds the null constant, the new value simply replaces it
				if (curval == null || !curval.equalsIgnoreCase(CONSTANTS_NULL_REFERENCE)) {
					// An appended null constant keeps the existing "foo^" value and its absolute
					// form unchanged.
					if (curval != null && val.equalsIgnoreCase(CONSTANTS_NULL_REFERENCE)) {
						val = curval;
						absval = absProps.getProperty(name);
					} else if (curval != null) {
						// With "foo^" holding "A" and the new value "B", the result is "A,B".
						val = curval + ',' + val;
						String curabsval = absProps.getProperty(name);
						absval = curabsval == null ? absval : curabsval + ',' + absval;
					} else {
						//==== foo^ not exist

						name = name.substring(0, name.length()-1);
						//=========================================================
						// Merge with "foo"
						//=========================================================
						curval = finalProperties.getProperty(name);
						val = curval == null ? val : curval + ',' + val; 
						String curabsval = absProps.getProperty(name);
						absval = curabsval == null ? absval : curabsval + ',' + absval;

						//=========================================================
						// Remove old name "foo" from final properties
						//=========================================================
						finalProperties.remove(name);
						absProps.remove(name);

						//=========================================================
						// Change name from "foo" to "foo^" for the following
						// finalProperties.put method.
						//=========================================================

						name = name + "^";
					}
				}

			} else if (name.endsWith("+")) {
				//=========================================================
				// Change name to "foo^", merge with "foo^" if exist,
				// otherwise merge with "foo" if exist, otherwise just "foo"
				//=========================================================
				name = name.substring(0, name.length()-1);
				String nameWithHat = name + "^";
				String curval = finalProperties.getProperty(nameWithHat);

				// A null constant in "foo^" is dropped and "foo" gets the new value
				if (curval != null && curval.equalsIgnoreCase(CONSTANTS_NULL_REFERENCE)) {
					// Only the null constant is dropped. "foo" then takes the new value alone,
					// because val is not merged with "foo".
					finalProperties.remove(nameWithHat);
					absProps.remove(nameWithHat);
				} else if (curval != null) {
					//==== foo^ exist. Change name to "foo^"
					val = curval + ',' + val;
					String curabsval = absProps.getProperty(nameWithHat);
					absval = curabsval == null ? absval : curabsval + ',' + absval;
					name = nameWithHat;
				} else {
					//==== foo^ not exist
					curval = finalProperties.getProperty(name);
					//==== Change name to "foo"
					val = curval == null ? val : curval + ',' + val; 
					String curabsval = absProps.getProperty(name);
					absval = curabsval == null ? absval : curabsval + ',' + absval;
				}
			} else if (name.endsWith("-")) {
				//=========================================================
				// Remove matched values
				//=========================================================
				name = name.substring(0, name.length()-1);
				String nameWithHat = name + "^";
				String curval = finalProperties.getProperty(nameWithHat);
				// When "foo^" exists, removals use reference mode, so removal values not found are
				// kept as REMOVE_VALUE markers.
				if (curval != null) {
					//==== foo^ exist. Change name to "foo^"
					val = removeValues(curval, val, true);
					String curabsval = absProps.getProperty(nameWithHat);
					if (curabsval != null)
						absval = removeValues(curabsval, absval, true);
					name = nameWithHat;
				} else {
					//==== foo^ not exist
					curval = finalProperties.getProperty(name);
					//==== Change name to "foo"
					if (curval != null)
						val = removeValues(curval, val);
					String curabsval = absProps.getProperty(name);
					if (curabsval != null)
						absval = removeValues(curabsval, absval);
				}
			} else if (name.endsWith("^")) {
				//=========================================================
				// Tagged name, remove name without tag.
				//=========================================================
				finalProperties.remove(name.substring(0, name.length()-1));
				absProps.remove(name.substring(0, name.length()-1));
			} else {
				//=========================================================
				// Properties name without hat, must remove tagged name first.
				//=========================================================
				finalProperties.remove(name + "^");
				absProps.remove(name + "^");
			}
			// Each branch leaves name as either "foo" or "foo^", and the value and absolute value
			// are stored under that same key.
			finalProperties.put(name, val);
			absProps.put(name, absval);
		}
	}
	
	/** 
	 * Remove values of pValuesToRemove from pValues.
	 * e.g. removeValues("A,B", "A,C")  ===> "B"
	 * @param pValues property values separating by comma. e.g. "A,B,C"
	 * @param pValuesToRemove. e.g. "B,A"
	 */
	String removeValues(String pValues, String pValuesToRemove) {
		return removeValues(pValues, pValuesToRemove, false);
	}
	
	/**
	 * @param pReferenceProperty if pReferenceProperty is true, values to remove are also
	 * appended to the result with the "/$[REMOVE_VALUE]$/" prefix.
	 * e.g.  removeValues("A,B,C", "E,F", true)  ===> "A,B,C,/$[REMOVE_VALUE]$/E,/$[REMOVE_VALUE]$/F"
	 */
	String removeValues(String pValues, String pValuesToRemove, boolean pReferenceProperty) {
		// Entries are compared exactly, without trimming, so " A" does not match "A". Every
		// occurrence of a matched value is dropped: "A,A,B" minus "A" gives "B".
		String[] vals = StringUtils.splitStringAtCharacter(pValues, ',');
		String[] valsToRemove = StringUtils.splitStringAtCharacter(pValuesToRemove, ',');

		ArrayList listNew = new ArrayList();
		HashSet setValsToRemove = new HashSet();
		HashSet setValsFound = new HashSet();
		boolean bModified = false;

		for (int i=0; i<vals.length; i++) {
			boolean bRemoveItem = false;
			for (int j=0; j<valsToRemove.length; j++) {
				if (vals[i].equals(valsToRemove[j])) {
					bRemoveItem = true;
					setValsToRemove.remove(REMOVE_VALUE_PREFIX + valsToRemove[j]);
					setValsFound.add(valsToRemove[j]);
					break;
				} else if (pReferenceProperty && !setValsFound.contains(valsToRemove[j])) {
					setValsToRemove.add(REMOVE_VALUE_PREFIX + valsToRemove[j]);
				}
			}
			if (bRemoveItem)
				bModified = true;
			else
				listNew.add(vals[i]);
		}

		// Markers come from a HashSet, so their order after the kept values is not fixed.
		if (setValsToRemove.size() > 0) {
			bModified = true;
			listNew.addAll(setValsToRemove);
		}

		// When nothing changed, the original string is returned as-is, with its spacing intact.
		if (!bModified)
			return pValues;

		StringBuilder buf = new StringBuilder();
		int len = listNew.size();
		for (int i=0; i<len; i++) {
			if (i != 0) buf.append(",");
			buf.append((String)listNew.get(i));
		}
		return buf.toString();
	}

	//---------------------------------------------------------
	/**Returns pValue but with entries converted to absolute values.
	 * For example, with pPrefix == "/dir/" and pValue == "foo,bar,nofuz=nowbar"
	 * this method would return "/dir/foo,/dir/bar,/dir/nofuz=/dir/nowbar".
	 */
	String toAbsoluteValue(String pPrefix, String pValue) {
	
		// First split the value string at comma boundaries:
		String[] vals = StringUtils.splitStringAtCharacter(pValue, ',');
		// create a buffer to store the results in:
		StringBuilder buf = new StringBuilder();
		// Each entry is split at its first "=" only. With prefix "/dir/", "a=b=c" becomes
		// "/dir/a=/dir/b=c".
		for (int i = 0; i < vals.length; i++) {
			// remember to put the comma back in place where necessary:
			if (i > 0)
				buf.append(',');
			// grab a single value
			String val = vals[i];
			// look to see if it's in the form of *=* -- a mapping:
			int ix = val.indexOf('=');
			// if not, then just massage the single value and add it:
			if (ix < 0) {
				buf.append(simpleStringToAbsoluteValue(pPrefix, val));
			// otherwise we have a mapping:
			} else {
				// grab the key value 
				String key = val.substring(0, ix).trim();
				// and the mapped-to value:
				String value = val.substring(ix + 1);
				// put the two together massaged as necessary, separated by an equals sign:
				buf.append(simpleStringToAbsoluteValue(pPrefix, key) + '=' + simpleStringToAbsoluteValue(pPrefix, value));
			}
		}
		// return the result as a string:
		return buf.toString();
	}

	/** 
	 * Takes a simple value such as "foo" and returns "/prefix/foo"
	 */
	String simpleStringToAbsoluteValue(String pPrefix, String pValue) {
		String value = pValue.trim();
		// Values already starting with "/" are treated as absolute and only trimmed.
		if (value.startsWith("/")) return value;
		return pPrefix + value;
	} 

	/**
	 * By default we only cache GLOBAL.properties files
	 */
	protected boolean shouldCacheFile(VirtualFile pFile) {
		// Subclasses can override this method to cache other files.
		if ("GLOBAL.properties".equals(pFile.getName())) 
			return true;

		return false;
	}
	
	/**
	 * Loads the properties of the file from the cache.  If the file should
	 * not be cached, then this method returns false, otherwise it returns
	 * true, and updates the mProperties and mContents members.
	 */
	protected boolean loadFromCached(PropertiesFileLoader pPropertiesFileLoader)
		throws IOException
	{
		if (!shouldCacheFile(mFile)) return false;
		// The cache is keyed by VirtualFile. Every instance loading the same file shares one
		// Properties object, so callers must not modify it.
		CachedPropertyConfigurationFile cachedConfigFile = 
			sVirtualFileToPropertiesCache.get(mFile);
		// File has not existed in cache, or file has been modified,
		// we add that file into cache.
		if (cachedConfigFile == null || cachedConfigFile.needsReload()) {
			// The loader is not passed on, so cached files are always parsed straight from their
			// bytes. Two threads may both build an entry; the later put replaces the earlier.
			cachedConfigFile = new CachedPropertyConfigurationFile(
				mFile, mConfigSystem, mSpecific);
			sVirtualFileToPropertiesCache.put( 
				mFile, cachedConfigFile);
		}
		
		mContents = cachedConfigFile.getContents();
		mProperties = cachedConfigFile.getProperties();
		return true;
	}
	
	//-------------------------------------
	static class CachedPropertyConfigurationFile extends PropertyConfigurationFile
	{
		/**
		 * These fields are set by readPropertiesFile while the superclass constructor runs. They
		 * have no initializers, so those values survive. Adding initializers would reset them
		 * after construction.
		 */
		private volatile long mLastChecked;
		private long mLastModified;
		
		public CachedPropertyConfigurationFile(VirtualFile pVirtualFile,
											   VirtualFileSystem pConfigSystem,
											   boolean pSpecific)
			throws IOException
		{
			// The super constructor calls the overridden readPropertiesFile below, not
			// loadFromCached. Without that override, building a cache entry for GLOBAL.properties
			// would recurse back into the cache.
			super(pVirtualFile, pConfigSystem, pSpecific);
		}
		
		/**
		 * Determines if the properties file referred to by this file
		 * should be reloaded, and returns true if it should.
		 */
		protected boolean needsReload()
			throws IOException
		{
			long lCurrent = System.currentTimeMillis();
			// Within 30 seconds of the last check, no file timestamp is read. For example, after a
			// check at t=0, a call at t=20s returns false directly. A call at t=40s compares
			// lastModified and, if it is unchanged, restarts the 30-second window.
			if (mProperties != null && 
				  lCurrent - mLastChecked <= CACHED_PROPERTIES_TIMEOUT)
				return false;
			if (mProperties != null && 
				  mLastModified == mFile.lastModified())
			{
				mLastChecked = lCurrent;
				return false;
			}
			return true;
		}
		
		@Override
		void readPropertiesFile(PropertiesFileLoader pPropertiesFileLoader)
			throws IOException
		{
			mLastChecked = System.currentTimeMillis();
			mLastModified = mFile.lastModified();
			mProperties = new OrderedProperties();
			mContents = readPropertiesFileInternal(pPropertiesFileLoader,
												   mFile,
												   mProperties);
		}
	}
}
