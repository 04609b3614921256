/*
 * Keeps a process-wide list of VirtualFileSystemFactory objects and picks one to build a
 * VirtualFileSystem for a URI. getInstance creates the singleton, whose constructor publishes
 * itself as sInstance before loading each class named in the atg.vfs.factories property, so code
 * run during that loading can already reach the instance. Factories join the list through
 * registerVirtualFileSystemFactory, and getVirtualFileSystem asks them in registration order,
 * returning the first match's file system or throwing VirtualFileSystemException.
 */
package atg.vfs;

import atg.core.util.StringUtils;
import atg.nucleus.DynamoEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class 
VirtualFileSystemFactoryManager
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemFactoryManager.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  private static final String PROPERTY_VIRTUALFILESYSTEMFACTORIES =
    "atg.vfs.factories";
  /**
   * Separates class names in the atg.vfs.factories value; for example "a.B:c.D" yields the two
   * names a.B and c.D.
   */
  public static final String DELIMITER = ":";

  
  //-------------------------------------
  // 
  // singleton accessor method
  private static VirtualFileSystemFactoryManager sInstance = null;
  /**
   * True only while getInstance runs the constructor; it tells the constructor to store itself as
   * sInstance, and the constructor clears it at once so a later direct construction does not
   * replace the singleton.
   */
  private static boolean sCreatingInstance = false;

  public final static VirtualFileSystemFactoryManager getInstance() {
    if ( sInstance == null ) {
      sCreatingInstance = true;
      boolean built = false;
      try {
        // The new object is not kept here because the constructor itself assigns sInstance while
        // the flag is set.
        new VirtualFileSystemFactoryManager();
        built = true;
      } finally {
        sCreatingInstance = false;
        // If the constructor threw, sInstance may already hold the half-built manager, so it is
        // cleared and the next call starts over.
        if ( !built ) {
          sInstance = null;
        }
      }
    }
    return sInstance;
  }


  //-------------------------------------
  // 
  // attributes
  private List mVirtualFileSystemFactoryList = new ArrayList();

  private void setVirtualFileSystemFactoryList( List pVirtualFileSystemFactoryList ) {
    mVirtualFileSystemFactoryList = pVirtualFileSystemFactoryList;
  }

  private List getVirtualFileSystemFactoryList() {
    return mVirtualFileSystemFactoryList;
  }


  //-------------------------------------
  // 
  // constructor
  public
  VirtualFileSystemFactoryManager()
  {
    if ( sCreatingInstance ) {
      sCreatingInstance = false;
      sInstance = this;
    }
    // Runs after sInstance is set, because Class.forName initializes each class, and static code
    // that calls getInstance then gets this object instead of starting another construction.
    registerSystemVirtualFileSystemFactories();
    return;
  }


  //-------------------------------------
  private final void
  registerSystemVirtualFileSystemFactories()
  {
    String propertyValue = DynamoEnv.getProperty( PROPERTY_VIRTUALFILESYSTEMFACTORIES );
    if ( propertyValue != null )
    {
      String[] classArray = StringUtils.splitStringAtString( propertyValue,
                                                             DELIMITER );

      if ( classArray != null )
      {
        int len = classArray.length;
        for ( int i=0; i < len; i++ )
        {
          String className = classArray[ i ];
          if ( className != null )
          {
            try
            { // this will automatically "register" a vfs factory with
              // this static factory manager.
              Class.forName( className );
            }
            catch ( ClassNotFoundException e )
            {
              // A class that cannot be found is reported on System.err and skipped; the remaining
              // names are still loaded.
              System.err.println( "VirtualFileSystemFactoryManger: registerSystemVirtualFileSystemFactories: "+
                                  className+
                                  ": "+
                                  e.toString() );
            }
          }
        }
      }
    }
  }


  //-------------------------------------
  // if not found, throw a VirtualFileSystemException
  public VirtualFileSystem
  getVirtualFileSystem( String pURI,
                        Properties pProperties
                        )
    throws VirtualFileSystemException
  {
    // iterate thru each factory, see if it
    // handles this URI. If it does then return
    // the file system that the factory creates.
    List virtualFileSystemFactoryList = getVirtualFileSystemFactoryList();
    if ( virtualFileSystemFactoryList != null )
    {
      for ( Iterator it = virtualFileSystemFactoryList.iterator(); it.hasNext(); )
      {
        VirtualFileSystemFactory virtualFileSystemFactory =
          (VirtualFileSystemFactory)it.next();
        // Null entries are skipped, and the first factory accepting the URI wins, so registration
        // order decides between factories that handle the same URI.
        if ( ( virtualFileSystemFactory != null ) &&
             ( virtualFileSystemFactory.handlesURI( pURI ) )
             )      {
          return virtualFileSystemFactory.getVirtualFileSystem( pURI,
                                                                pProperties );
        }
      }
    }
    throw new VirtualFileSystemException( "no such factory: "+pURI );
  }


  //-------------------------------------
  // if not found, throw a VirtualFileSystemException
  public VirtualFileSystem
  getVirtualFileSystem( String pURI )
    throws VirtualFileSystemException
  {
    return getVirtualFileSystem( pURI,
                                 (Properties)null );
  }


  //-------------------------------------
  // returns array of all the factories that were registered when this method was called.
  public VirtualFileSystemFactory[]
  getVirtualFileSystemFactories()
  {
    // Copies the list into a new array, so factories registered later do not appear in it and
    // changes to the array leave the list untouched.
    return (VirtualFileSystemFactory[])
      getVirtualFileSystemFactoryList().toArray( new VirtualFileSystemFactory[0] );
  }


  //-------------------------------------
  // register the given factory
  public void
  registerVirtualFileSystemFactory( VirtualFileSystemFactory pVirtualFileSystemFactory
                                    )
  {
    // Appends without checking for duplicates or null; during lookup a duplicate is just asked
    // again and a null is skipped.
    getVirtualFileSystemFactoryList().add( pVirtualFileSystemFactory );
    return;
  }


} // end of class
