package atg.nucleus.logging;

import atg.naming.NameContext;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationFinder;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;

//--------------------------------------------------------------------------------
/**
 *   This class gives access to the factory which creates one Logger instance
 *   per separate class and registers them with the Nucleus.
 *
 */
public class ClassLoggingFactory
{

  //
  // Constants
  //
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/logging/ClassLoggingFactory.java#3 $$Change: 1174377 $";

  public static final String NUCLEUS_PATH = "/atg/dynamo/service/logging/ClassLoggingFactory";

  //
  // Static members
  //
  static volatile Factory sFactory;

  /**
   * This is true while sFactory is a locally created instance that is not yet registered in
   * Nucleus.
   */
  static volatile boolean sInsertIntoNucleus;

  //-----------------------------------
  public static void setFactory( Factory pFactory )
  {
    sFactory = pFactory;
  }


  //-----------------------------------
  /**
   * This method returns the instance of the ClassLoggingFactory which is in the 
   * global Nucleus.  The instance will be lazily inserted if it is not 
   * currently present. If Nucleus is not (yet?) instantiated, this will return 
   * an instance which is not in Nucleus, and another instance may be returned
   * (and inserted) after the global Nucleus is instantiated.
   */
  public static Factory getFactory() 
  {
    if ( sFactory == null ) {
      synchronized( ClassLoggingFactory.class  ) {
	if ( Nucleus.getGlobalNucleus() != null ) {
	  // A factory already configured at NUCLEUS_PATH is preferred over a new one.
	  sFactory = (Factory) Nucleus.getGlobalNucleus().resolveName( NUCLEUS_PATH );
	}
	if ( sFactory == null ) {
	  // This is the fallback when there is no Nucleus or nothing is at the path; it is marked for
	  // later insertion.
	  sFactory = new ClassLoggingFactoryImpl();
	  sInsertIntoNucleus = true;
	}
      }
    }

    // This runs on every call, so a factory created before the global Nucleus existed is
    // registered once Nucleus appears.
    insertIntoNucleus();
    return sFactory;
  }

  //-----------------------------------
  /**
   * ClassLoggingFactory which is not in a Nucleus has been 
   * found and is lazily inserted into Nucleus.
   *
   * @return true if Nucleus was found and insertion was performed
   * or has already been completed. */
  static boolean insertIntoNucleus()
  {
    // The flag is checked again under the lock, so only one thread registers the factory.
    if ( sInsertIntoNucleus && Nucleus.getGlobalNucleus() != null  ) {
      synchronized( ClassLoggingFactory.class ) {
	if ( sInsertIntoNucleus ) {
	  Factory factoryFromNucleus = (Factory) Nucleus.getGlobalNucleus().resolveName( NUCLEUS_PATH );
	  // If nothing resolves at NUCLEUS_PATH yet, the flag stays set and the next call tries again.
	  if ( factoryFromNucleus != null ) {
	    // split name into parent and name.
	    String strParent = "/";
	    String strName = NUCLEUS_PATH;
	    // For example, "/atg/dynamo/service/logging/ClassLoggingFactory" splits into the parent
	    // "/atg/dynamo/service/logging" and the name "ClassLoggingFactory".
	    int idxSlash = NUCLEUS_PATH.lastIndexOf("/");
	    if ( idxSlash != -1 ) {
	      strParent = NUCLEUS_PATH.substring( 0, idxSlash );
	      strName = NUCLEUS_PATH.substring( idxSlash + 1 );
	    }
	    NameContext nc = (NameContext)Nucleus.getGlobalNucleus().resolveName( strParent );

	    ConfigurationFinder finder = Nucleus.getGlobalNucleus().getConfigurationFinder();
	    Configuration config = finder.findConfiguration(NUCLEUS_PATH, false, NUCLEUS_PATH, Nucleus.getGlobalNucleus());
	    
	    NucleusNameResolver resolver = new NucleusNameResolver(Nucleus.getGlobalNucleus(), nc, true);
	    
	    // The local instance gets the properties configured for NUCLEUS_PATH before it is
	    // published under that name.
	    config.configureService( sFactory, resolver, Nucleus.getGlobalNucleus() );

	    // This replaces the entry that was resolved from Nucleus, so later lookups find the same
	    // instance that callers already hold.
	    nc.putElement( strName, sFactory );

	    sInsertIntoNucleus = false;
	  }
	}
      }
    }
    // This also returns true when insertion was never needed.
    return !sInsertIntoNucleus;
  }


  //-----------------------------------
  public static void main( String[] pArgs )
  {
    ApplicationLogging logger = getFactory().getLoggerForClass( ClassLoggingFactory.class );
    System.out.println( "logger = " + logger );
  }

  //-----------------------------------
  /**
   * Defines the interface to get a classlogger.  
   */
  public static interface Factory {
    //-----------------------------------
    /**
     * Returns a ClassLogger for the specified class.
     * @see #getLoggerForClassName
     */
    public ApplicationLogging getLoggerForClass( Class pClass );

    //-----------------------------------
    /**
     * Returns a ClassLogger for the specified class. If an existing
     * ClassLogger for the supplied class already exists, it is
     * returned and no new ClassLogger needs to be created.
     * If a new ClassLogger is created, it is registered with
     * the Nucleus.
     * @param pClassName The fully qualified class name
     */
    public ApplicationLogging getLoggerForClassName( String pClassName );
  }
  //-----------------------------------
}
//-----------------------------------
