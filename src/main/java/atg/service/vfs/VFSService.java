/*
 * Builds one VirtualFileSystem at service start from the translated URI and the properties, and
 * forwards file lookups, the descriptor and the separator to it. When journaling is on,
 * doStartService wraps that file system in a JournalingFileSystem, and every forwarded call then
 * goes through the wrapper. setURI must run before start, because the translated URI is computed
 * only there. Between stop and the next start, the forwarding methods throw through validate.
 * handleUpdate tells the listeners first, then the wrapped file system, then clears any journal.
 */
package atg.service.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.PropertyExpressionParser;
import atg.nucleus.ServiceException;
import atg.vfs.VFSUpdateEvent;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactoryManager;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;
import atg.vfs.journal.JournalException;
import atg.vfs.journal.JournalingFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 *
 == VFSService ====================================================
 *
 * The VFSService instantiates one VirtuaFileSystem mVfs and passes
 * all VirtualFileSystem calls through to it.
 *
 */
public class VFSService extends GenericService 
							implements VirtualFileSystem, VirtualFileSystemWrapper 
{

  //-----------------------------------------
  // Class Version Identifiers.
  //-----------------------------------------

	/**
	 *  Version string with date, time, filename, and revision number.
	 */
	public static String CLASS_VERSION =
		"$Id: //product/DAS/version/11.2/Java/atg/service/vfs/VFSService.java#3 $$Change: 1174377 $";

  //-------------------------------------------

  static VirtualFileSystemFactoryManager sVirtualFileSystemFactoryManager = null;

  /**
   * One-time initialization of class.
   */
  static {
    // Runs once when the class loads, before any instance exists, so the factory manager and the
    // factory classes are ready before the first doStartService.
    getVirtualFileSystemFactoryManager ();
    registerSystemVirtualFileSystemFactories ();
  }
    
  /**
   * Get handle to existing VirtualFileSystemFactoryManager or create/save a new instance.
   */
  static VirtualFileSystemFactoryManager getVirtualFileSystemFactoryManager ()
  {
    // The static field caches the instance, but the method still returns a fresh getInstance()
    // result rather than the cached field.
    if (sVirtualFileSystemFactoryManager == null)
      sVirtualFileSystemFactoryManager = VirtualFileSystemFactoryManager.getInstance ();
    return VirtualFileSystemFactoryManager.getInstance ();
  }

  /**
   * Register System VirtualFileSystem Factories.
   */
  static void registerSystemVirtualFileSystemFactories ()
  {
	// Class.forName loads and initializes each named class. A missing class is only printed to
	// System.err, so the remaining classes are still tried.
	try { Class.forName ("atg.vfs.file.LocalFileSystemFactory"); }
	catch (ClassNotFoundException e) { System.err.println("VirtualFileSystemFactoryManger: " + 
			 "registerSystemVirtualFileSystemFactories: " + 
			 "atg.vfs.file.LocalFileSystemFactory: " + e.toString()); }

	try { Class.forName ("atg.vfs.zip.ZipFileSystemFactory"); }
	catch (ClassNotFoundException e) { System.err.println("VirtualFileSystemFactoryManger: " + 
			 "registerSystemVirtualFileSystemFactories: " + 
			 "atg.vfs.zip.ZipFileSystemFactory: " + e.toString()); }

	try { Class.forName("atg.vfs.repository.RepositoryVirtualFileSystemFactory"); }
	catch (ClassNotFoundException e) { System.err.println("VirtualFileSystemFactoryManger: " + 
			 "registerSystemVirtualFileSystemFactories: " + 
			 "atg.vfs.repository.RepositoryVirtualFileSystemFactory: " + e.toString()); }
  }

  //-------------------------------------------
  //-------------------------------------------
  // Variables
  //-------------------------------------------

  private VirtualFileSystem mVfs;  // The contained VirtualFileSystem instance.
  /**
   * Returns the journaling wrapper when journaling is on. Returns null before start and after
   * stop.
   */
  public VirtualFileSystem getVirtualFileSystem ()
  {
  	return mVfs;
  }

  private String mURI = null;
  public String getURI() { return mURI; }
  /**
   * Braced parts are replaced with their evaluated values, for example "{a}/b" splits into "{",
   * "a", "}", "/b" and yields evaluateExpression("a") + "/b". A null URI throws
   * NullPointerException from the tokenizer.
   */
  public void setURI(String pURI) {
  	mURI = pURI;
  	// If pURI contains any parameterizable expressions, set mTranslatedURI to a
  	//  translated copy of pURI with values substituted for expressions.
    StringTokenizer st = new StringTokenizer(getURI(), "{}", true);
    StringBuffer buf = new StringBuffer(pURI.length() * 2);
    String tok = null;
    while (st.hasMoreTokens()) {
      tok = st.nextToken();
      // A "{" with no token after it is dropped without output. A lone "}" is always skipped, so
      // stray closing braces disappear from the result.
      if (tok.equals("{") && st.hasMoreTokens()) {
        tok = st.nextToken();
        buf.append(PropertyExpressionParser.evaluateExpression(tok));
      } else if (tok.equals("}")) continue;
      else buf.append(tok);
    }
    // The raw URI is kept for getURI, while doStartService reads only this translated copy.
    mTranslatedURI = buf.toString();
  }

  private String mTranslatedURI = null;
  public String getTranslatedURI() { return mTranslatedURI; }

  Properties mProperties;
  public void setProperties (Properties pProperties)
  {
  	mProperties = pProperties;
  }
  public Properties getProperties ()
  {
  	return mProperties;
  }

  private boolean mJournaling = false;
  public void setJournaling(boolean pJournaling) { mJournaling = pJournaling; }
  public boolean getJournaling() { return mJournaling; }

  // Journaling settings
  private boolean mJournalFileContent = false;
  private JournalingFileSystem mJFS = null;

  private File mJournalDirectory;

  public void setJournalFileContent(boolean pJournalFileContent) {mJournalFileContent=pJournalFileContent;}
  public boolean getJournalFileContent() {return mJournalFileContent;}

  public void setJournalDirectory(File pJournalDirectory) {mJournalDirectory=pJournalDirectory;}
  public File getJournalDirectory() {return mJournalDirectory;}

  /**
   * Returns null when journaling is off or the service has not started.
   */
  public Journal getJournal() { return (mJFS != null) ? mJFS.getJournal() : null; }

	private List mUpdateListeners = new ArrayList(1);
  /**
   * The listener methods synchronize on this service, so a listener added while handleUpdate is
   * running lands safely in the list for the next update.
   */
  public synchronized void addUpdateListener(VFSUpdateEventListener pListener) {
  	mUpdateListeners.add(pListener);
  }
  public synchronized void removeUpdateListener(VFSUpdateEventListener pListener) {
  	mUpdateListeners.remove(pListener);
  }
  /**
   * Returns a new array each time, so callers iterate a snapshot that later add or remove calls
   * cannot change.
   */
  public synchronized VFSUpdateEventListener[] getUpdateListeners() {
  	VFSUpdateEventListener[] answer = new VFSUpdateEventListener[mUpdateListeners.size()];
  	return (VFSUpdateEventListener[])mUpdateListeners.toArray(answer);
  }

  
  //---------------------------------------------------------------

  /**
   * Create VirtualFileSystem instance using URI and Properties, wrapping it
   *  in a JournalingFileSystem when journaling is enabled.
   */
  public void doStartService() throws ServiceException 
  {
    Properties props = getProperties ();
    // The translated URI is null if setURI was never called; the factory manager then gets null
    // together with the properties.
    try {
      // Create the VFS.
			mVfs = VirtualFileSystemFactoryManager.getInstance().
				getVirtualFileSystem (getTranslatedURI (), props);
    } catch (VirtualFileSystemException e) { throw new ServiceException (e); }
    
    // Now, configure and wrap mVfs as necessary based on created object's properties.
    if (getJournaling ()) {
      try {
        // Ensure directory exists before creating the Journal.
        mJournalDirectory.mkdirs ();
        mJFS = new JournalingFileSystem (mVfs, mJournalDirectory);
        // The content flag is set before open so that it applies from the first journal entry.
        mJFS.setJournalFileContent (mJournalFileContent);
        mJFS.open ();
        // Replacing mVfs makes every forwarded call and handleUpdate go through the journal
        // wrapper.
        mVfs = mJFS;
      } catch (JournalException je) {
        throw new ServiceException (je);
      }
    }
  }

  /**
   * Cleanup.
   */
  public void doStopService() throws ServiceException 
  {					// Close any Journaling-related objects.
            
			// mJFS is closed but not cleared, so getJournal still returns its journal after stop.
			try { if (mJFS != null) mJFS.close (); }
			catch (JournalException je) {throw new ServiceException (je);}

    // Clearing mVfs makes validate reject forwarded calls until the next start.
    mVfs = null;
  }

  //----------------------------------------------------------------
  // Implement VirtualFileSystem
  // (Pass all calls through to this.mVfs.)
  //----------------------------------------------------------------

	public VirtualFileSystemDescriptor getDescriptor ()
	{
    validate ();
    return mVfs.getDescriptor ();
  }

	public VirtualFile getFile (String pPath) 
	{
    validate ();
    return mVfs.getFile (pPath);
  }

	public VirtualFile getFile(VirtualPath pPath) 
	{
    validate ();
    return mVfs.getFile (pPath);
  }

  public String separator ()
  {
    validate ();
    return mVfs.separator ();
  }

  /**
   * Every forwarding method calls this first, so use before start or after stop fails with a
   * RuntimeException instead of a NullPointerException.
   */
  private void validate ()
  {
    if (mVfs == null)
      throw new RuntimeException ("Service is not running");
  }

  public String toString ()
  {
    // Shows the wrapped file system's text while running, and this component's own text otherwise.
    if (mVfs != null)
      return mVfs.toString ();
  	return super.toString ();
  }


	//-----------------------------------------------------------------
  // Implement VirtualFileSystemWrapper
  //-----------------------------------------------------------------

  /**
   * Provide a name for this file system.  Using the absolute name of this
   * component allows easy lookup of the instance using the Component resolver.
   */
	public String getVFSName ()
	{ return (getAbsoluteName ()); }
		
	/**
	 * Builds one event that is shared by every listener.
	 */
	public void handleUpdate()
	  throws VFSUpdateException
	{
	  VFSUpdateEvent event = new VFSUpdateEvent(this);
	  // Iterates over the snapshot array, so listeners may change the listener list during
	  // dispatch. A listener that throws stops the remaining listeners and skips the later steps.
	  Iterator i = Arrays.asList(getUpdateListeners()).iterator();
	  while(i.hasNext()) {
	    VFSUpdateEventListener listener = 
	      (VFSUpdateEventListener)i.next();
	    listener.handleUpdate(event);
	  }
	  
			// The wrapped file system is updated only after every listener has handled the event.
			mVfs.handleUpdate ();
			
			Journal journal = getJournal();
			if(journal != null) {
			  try {
			    // The journal is cleared after a successful update, so its entries cover only
			    // changes made since the last update. A clear failure is rethrown as a
			    // VFSUpdateException.
			    journal.clear();
			  } catch(JournalException je) {
			    throw new VFSUpdateException(je);
			  }
			}
	}

}
