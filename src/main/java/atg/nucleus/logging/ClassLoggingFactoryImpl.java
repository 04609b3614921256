package atg.nucleus.logging;

import atg.core.util.StringUtils;
import atg.naming.NameContext;
import atg.nucleus.InsertableGenericContext;
import atg.nucleus.ServiceException;

import java.util.concurrent.ConcurrentHashMap;

//-----------------------------------
/**
 * This class creates a Logger instance for each fully qualified class name
 * passed to getLoggerForClass.  The naming schema for Nucleus
 * services is determined by whether useSubdirsForClassPackages
 * is set to true, or not.
 *
 * @see atg.nucleus.logging.ApplicationLogging
 */
public class ClassLoggingFactoryImpl
  extends InsertableGenericContext 
  implements ClassLoggingFactory.Factory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/logging/ClassLoggingFactoryImpl.java#3 $$Change: 1174377 $";


  //
  // Instance members
  //

  /** Used to determine when insertion into Nucleus is necessary. */
  boolean mNeedNucleusInsertion = true;

  /**
   * This is set only by an explicit setPropagateApplicationLoggingBooleans call; doStartService
   * reads it.
   */
  boolean mPropagateApplicationLoggingBooleansSet;

  /** Map of absolute logger paths to ApplicationLogging instances. */
  ConcurrentHashMap< String, ApplicationLogging > mClassNameToLogging
	  = new ConcurrentHashMap<String, ApplicationLogging>();

  /**
   * Whether the class-logging names will be arranged per-path.
   * Default is false.
   */
  boolean mUseSubdirsForClassPackages;

  public ClassLoggingFactoryImpl () {
  }

  //-----------------------------------
  /**
   * Sets whether Nucleus subdirectories are used for the class
   * packages of the loggers. By default, false, so all loggers
   * are in one context path.
   */
  public void setUseSubdirsForClassPackages( boolean pUseSubdirsForClassPackages )
  {
    mUseSubdirsForClassPackages = pUseSubdirsForClassPackages;
  }

  //-----------------------------------
  public boolean isUseSubdirsForClassPackages( )
  {
    return mUseSubdirsForClassPackages;
  }


  //-----------------------------------
  public ApplicationLogging getLoggerForClass( Class pClass )
  {
    // A null class throws NullPointerException.
    return getLoggerForClassName( pClass.getName() );
  }

  //-----------------------------------
  /**
   * This method takes a fully qualified class name and returns
   * an instance of an ApplicationLogger suitable for use within that class.
   * It keeps any Logger instances it has created in an internal map
   * so that any subsequent requests for an equivalent logger will be handled
   * efficiently.  This method is where knowledge of Nucleus naming schemas (sequential or hierarchical)
   * is embedded.
   *
   */
  public ApplicationLogging getLoggerForClassName( String pClassName )
  {
    //---------------------
    // first see if the classname refers to a created Logger
    // this requires that package names be separated '.' and not '/'
    pClassName = pClassName.replace( '/', '.' );
    // strName keeps the dotted class name and becomes the logger's name; strPath is only the
    // Nucleus location.
    String strName = pClassName;
    String strPath = strName;
    if ( isUseSubdirsForClassPackages() ) {
      // With subdirectories, "a.b.C" becomes the path "a/b/C"; without them it stays a single name
      // "a.b.C".
      strPath = strPath.replace( '.', '/' );
    }

    // form the 'absolute' name of the component, will be used in Map lookup as well.
    String strAbsPath = getAbsoluteName() + "/" + strPath;
      
      
    // The cache is keyed by absolute path, and this lock-free read serves repeat requests without
    // entering the synchronized block.
    ApplicationLogging logging = mClassNameToLogging.get( strAbsPath );
    if ( logging != null ) {
      if ( isLoggingDebug() ) logDebug("Returning cached logger  " + strPath + " for " + pClassName );
      return logging;
    }

    //---------------------
    // Make all work after the above check in one big happy synchronized block. The
    // point here is to make sure that if many loggers are requested for
    // a single class at the same time, the first one creates the 
    // logger and they share it. 
    synchronized ( this ) {

      //---------------------
      // first check if we need to do the Nucleus insertion. This is a slight optimiziation assuming that
      //   nucleus will exist by this point.
      if ( mNeedNucleusInsertion && ClassLoggingFactory.insertIntoNucleus() ) {
	// This stays true until insertion succeeds, so it is retried while Nucleus is absent.
	mNeedNucleusInsertion = false;
      }

      //---------------------
      // then see if there is already a logger in Nucleus, perhaps because
      // somebody outside this class (or a previous execution of the code)
      // somehow got into the Nucleus
      if ( getNucleus() != null ) {
	// This picks up a logger already registered at this path, for example by another factory
	// instance; with no Nucleus, a new logger is always created.
	logging = (ApplicationLogging)getNucleus().resolveName( strAbsPath ); 
      }


      if ( logging != null ) {
	if ( isLoggingDebug() ) logDebug("Returning already existing logger  " + strPath + " for " + pClassName );
	// The cache is filled so the next request takes the lock-free path.
	mClassNameToLogging.put( strAbsPath, logging );
      }


      //---------------------
      // Otherwise we've got to create a new one, and insert it into the hierarchy that we're
      // attached to for autocreation.
      else {

	// create the logger
	logging = new ApplicationLoggingImpl( strName );

	// create any necessary subcontexts
	String[] rgstrNames = StringUtils.splitStringAtCharacter( strPath, '/');

	NameContext ncCurrent = this;
	// The last segment names the logger itself, so the loop creates or reuses only the contexts
	// before it; for "a/b/C" these are "a" and "a/b".
	for (int i=0; i<rgstrNames.length-1; i++) {

	  NameContext ncNew = (NameContext)ncCurrent.getElement(rgstrNames[i]);
	  if ( ncNew == null ) {
	    ncNew = new InsertableGenericContext( );
	    ncCurrent.putElement(rgstrNames[i], ncNew);
	  }
	  ncCurrent = ncNew;			
	}
	// insert the logger itself

	ncCurrent.putElement(rgstrNames[ rgstrNames.length - 1 ], logging);

	// If we're doing this at runtime, we should set the logging to look like us...
	logging.setLoggingInfo( isLoggingInfo() );
	// The new logger copies this factory's current levels once; later changes to the factory are
	// not pushed here.
	logging.setLoggingWarning( isLoggingWarning() );
	logging.setLoggingError( isLoggingError() );
	logging.setLoggingDebug( isLoggingDebug() );

	if ( isLoggingDebug() ) logDebug("Created new logger  " + strPath + " for " + pClassName );

	//---------------------
	// store it in the cache
	mClassNameToLogging.put( strAbsPath, logging );

      }
    }

    return logging;
  }

  ///
  /**
   * Records that the propagation setting has been set explicitly.
   */
  public void setPropagateApplicationLoggingBooleans(boolean pPropagateApplicationLoggingBooleans) {
    super.setPropagateApplicationLoggingBooleans(pPropagateApplicationLoggingBooleans);
    mPropagateApplicationLoggingBooleansSet = true;
  }
  ///
  /**
   * Defaults to NOT propagating the logging booleans unless
   * that setting was set explicitly.
   */
  public void doStartService()
    throws ServiceException
  {
    if(!mPropagateApplicationLoggingBooleansSet){
      setPropagateApplicationLoggingBooleans(false);
      // The setter just marked the flag as explicit; it is cleared so a restart still applies this
      // default.
      mPropagateApplicationLoggingBooleansSet=false;
    }
    super.doStartService();
  }
}
