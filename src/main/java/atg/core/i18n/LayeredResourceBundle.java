package atg.core.i18n;

import atg.appassembly.util.AppAssemblerUtils;
import atg.applauncher.AppLauncher;
import atg.applauncher.AppModuleInterface;
import atg.core.io.FileUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * <h3>Overview</h3>
 * <p>
 * The LayeredResourceBundle class is essentially a wrapper for 
 * the entry point to the methods in the class 
 * <code>java.util.ResourceBundle</code>.
 * The LayeredResourceBundle class actually uses the control class
 * <code>ResourceBundle.Control</code> within the single method 
 * <code>getBundle</code> in the <code>java.util.ResourceBundle</code>
 * class.
 *
 * <h3>Motivation</h3>
 * <p>
 * Some ATG properties have localization-sensitive attributes.  
 * These resource-bundle properties can be localized using the 
 * mechanism provided by standard Java. 
 *
 * <h3>Method Calls</h3>
 * <p>
 * <p><code>ResourceBundle resources = LayeredResourceBundle.getBundle(baseName)</code>
 *    returns the resource bundle for the default locale.
 * <p><code>ResourceBundle resources = LayeredResourceBundle.getBundle(baseName, locale)</code>
 *    returns the resource bundle corresponding to the designated Locale.
 *
 * <h3>Basic Hunt Algorithm</h3>
 * <p>
 * The bundle name is calculated with
 * <code>ResourceBundle.Control.toBundleName()</code> and
 * converted into a resource name using
 * <code>ResourceBundle.Control.toResourceName()</code>.
 * <p>
 * All resources of that name are located through the class loader
 * (using <code>classloader.getResources()</code>), ordered by the
 * classpath layers and concatenated, so that later layers override
 * earlier ones.
 *
 * <h3>Control Methods</h3>
 * <p>
 * The method <code>ResourceBundle.Control.newBundle()</code> 
 * is used to establish which of the following properties files are found.
 * <br>Notice that the locale-independent properties file is listed 
 * last in the hunting hierarchy.:
 * <ul><li><code>LayeredResources_en_US.properties</code>
 *     </li>
 *     <li><code>LayeredResources_en.properties</code>
 *     </li>
 *     <li><code>LayeredResources.properties</code>
 *     </li>
 * </ul>
 * <p>
 * The first two files are language-specific and the last file is 
 * language-neutral.
 *
 * <h3>Example Code Usages</h3>
 * <p>
 * A resource bundle can be instantiated by calling <code>getBundle</code>
 * passing in only a resource bundle name:
 * <ul><li><code>ResourceBundle resources = LayeredResourceBundle.getBundle(baseName)</code>
 *     </li>
 * </ul>
 * 
 **/
public class LayeredResourceBundle {
  
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/LayeredResourceBundle.java#3 $$Change: 1174377 $";
  
  /** Precomputed classpath layers, in order of precedence. */
  private static volatile List<String> sCachedRelativeClasspath;
  /***
   * {@link ResourceBundle} resource containing resource strings for this 
   * class.
   */
  private static ResourceBundle sResources;
  /**
   * Keys looked up in sResources for the null-argument messages.
   */
  private static final String NULL_BASE_NAME = "NULL_BASE_NAME";
  private static final String NULL_LOCALE = "NULL_LOCALE";
  private static final String NULL_CLASS_LOADER = "NULL_CLASS_LOADER";
  private final static boolean kDebug = false;
  public static LayeredResourceBundleControl sLayeredResourceBundleControl;
  public static final String STRING_LAYERED_JAVA_PROPERTIES = 
    "layered_java.properties";
  public static final List<String> FORMAT_LAYERED_PROPERTIES;
  /**
   * Static initializers run in text order, so sLogger is already set when the static block below
   * loads the first bundle through getResourceAsStream.
   */
  static VariableArgumentApplicationLogging sLogger = 
        (VariableArgumentApplicationLogging)ClassLoggingFactory.
        getFactory().getLoggerForClass(LayeredResourceBundle.class);
  
  static
  {
    // The format list and the control must exist before the getBundle call below, which passes the
    // control to ResourceBundle and asks it for its formats.
    FORMAT_LAYERED_PROPERTIES = Collections.unmodifiableList(
       Arrays.asList(STRING_LAYERED_JAVA_PROPERTIES));
    sLayeredResourceBundleControl = new LayeredResourceBundleControl();
    // sResources is still null while its own bundle loads, which is why the warning code in
    // getResourceAsStream checks it before use.
    sResources = getBundle("atg.core.i18n.Resources");
  }
                                       
  /**
   * <HR WIDTH=25%>
   * This method replicates the functionality of
   * <code>ResourceBundle.getBundle(String pBaseName)</code>,
   * but adds LayeredJava functionality. This method
   * is not appropriate for non-properties-file bundles (such as
   * resource bundles defined as XML files).
   * @param pBaseName Base name of the resource.        
   * @return The localized resource bundle.
   **/
  public static final ResourceBundle getBundle(String pBaseName)
  {
      // Validate before calling
      if (pBaseName == null)
      {
         throw new NullPointerException(sResources.getString(NULL_BASE_NAME));
      }
      
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      ClassLoader clThis = LayeredResourceBundle.class.getClassLoader();
      ResourceBundle rb = null;
      
      // The thread's context loader is tried first, but only when it differs from this class's
      // loader; otherwise the same lookup would just run twice.
      if (cl != null && clThis != cl)
      {
          try 
          {
              // Uses the JVM default locale, not the user's session locale.
              rb = ResourceBundle.getBundle(pBaseName, Locale.getDefault(),
                  cl, sLayeredResourceBundleControl);
          }
          catch (MissingResourceException mrExc)
          {
              // A miss from the context loader is swallowed; the retry below with this class's
              // loader lets its exceptions reach the caller.
              rb = null;
              // Swallow the exception, try next approach.
          }
          catch (NullPointerException npExc)
          {
              rb = null;
              // Swallow the exception, try next approach.
          }
      }    
      
      if (rb == null)
          rb = ResourceBundle.getBundle(pBaseName, Locale.getDefault(), 
            clThis, sLayeredResourceBundleControl); 

      return(rb);
  }         
  
  /**
   * <HR WIDTH=25%>
   * This method replicates the functionality of
   * <code>ResourceBundle.getBundle(String pBaseName, Locale pLocale)</code>,
   * but adds LayeredJava functionality. This method
   * is not appropriate for non-properties-file bundles (such as
   * resource bundles defined as XML files).
   * @param pBaseName Base name of the resource.
   * @param pLocale Locale specific string within pBaseName.        
   * @return The localized resource bundle.
   **/
  public static final ResourceBundle getBundle(String pBaseName, 
    Locale pLocale)
  {
      // Validate before calling
      if (pBaseName == null)
      {
          throw new NullPointerException(sResources.getString(NULL_BASE_NAME));
      }
      if (pLocale == null)
      {
          throw new NullPointerException(sResources.getString(NULL_LOCALE));
      }
      
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      ClassLoader clThis = LayeredResourceBundle.class.getClassLoader();
      ResourceBundle rb = null;
      
      // Same two-loader order as the one-argument overload, but with the caller's locale.
      if (cl != null && clThis != cl)
      {
          try
          {
              rb = ResourceBundle.getBundle(pBaseName, pLocale, cl, 
                sLayeredResourceBundleControl);
          }
          catch (MissingResourceException mrExc)
          {
              rb = null;
              // Swallow the exception, try next approach.
          }
          catch (NullPointerException npExc)
          {
              rb = null;
              // Swallow the exception, try next approach.
          }          
      }    
      
      if (rb == null)
          rb = ResourceBundle.getBundle(pBaseName, pLocale, clThis,
            sLayeredResourceBundleControl); 

      return(rb);    
  }                
     
  /**
   * <HR WIDTH=25%>
   * This method replicates the functionality of
   * <code>
   * ResourceBundle.getBundle(String pBaseName, Locale pLocale, 
   *                          ClassLoader pLoader),
   * </code>
   * but adds LayeredJava functionality. This method
   * is not appropriate for non-properties-file bundles (such as
   * resource bundles defined as XML files).
   * @param pBaseName Base name of the resource.
   * @param pLocale Locale specific string within pBaseName.
   * @param pLoader the ClassLoader to obtain the bundle        
   * @return The localized resource bundle.
   **/
  public static ResourceBundle getBundle(String pBaseName, Locale pLocale,
                                  ClassLoader pLoader)
  {
      // Validate before calling
      if (pBaseName == null)
      {
          throw new NullPointerException(sResources.getString(NULL_BASE_NAME));
      }
      if (pLocale == null)
      {
          throw new NullPointerException(sResources.getString(NULL_LOCALE));
      }
      if (pLoader == null)
      {
          throw new NullPointerException(sResources.
            getString(NULL_CLASS_LOADER));      }
      
      // No fallback loader here: a miss from pLoader propagates as MissingResourceException.
      return(ResourceBundle.getBundle(pBaseName, pLocale, pLoader, 
                sLayeredResourceBundleControl));
  }

  /**
   * <p>
   * Initialize pre-computed classpath, if needed.
   * </p>
   **/
  private static synchronized void initClasspathCache() {
      
    // Synchronized over a volatile field, so the cache is built at most once and is never rebuilt
    // afterwards.
    if (sCachedRelativeClasspath == null) {             
      sCachedRelativeClasspath = createClasspathCache();
    }
  } // initClasspathCache()
  
  /**
   * <p>
   * Build pre-computed classpath that spans all modules,
   * be it active or not, including hierarchy of classloaders.
   * The whole classpath has to be precomputed beforehand and static due to
   * following circumstances.
   *       
   * 1) This function uses results from AppLauncher (i.e. ATG-Assembler-Class-Path-Ignore 
   * lines present in manifest files)
   *       
   * 2) Class loaders of some resource bundle can be held by different 
   * application module (that loads these resourcebundles via ResourceBundle.
   * getBundle) than class loader of other resource bundle. Thus, when 
   * AppModule#getClassLoader() is called during runtime, it does not return 
   * current class loader of the module that precedes the other one in 
   * classloader tree (which is populated by resourcebundles available 
   * through other application modules). Thus the classloader used by one of
   * the component in this tree has precedence over different class loader 
   * that has been populated by different appmodule.
   * </p>
   * <p>
   * Thus, the only way to populate correctly already existing classloader tree
   * (which is available as an argument in ResourceBundle.Control#newBundle) with 
   * new locations is to use information available globally via appmodules that
   * have already been initialized.        
   * </p>
   * @return List of classpath entries, ordered according to precedence
   **/
  private static List<String> createClasspathCache()
  {
    List<String> layers = new LinkedList<String>();
    
    AppLauncher launcher =
      AppLauncher.getAppLauncher(AppLauncher.class);
     
    // Use AppLauncher only if it is BigEar
    if (launcher == null || !DynamoEnv.isBigEar()) {
      // Outside BigEar, or without an AppLauncher, the list stays empty and resources keep the
      // loader's own order.
      return layers;  
    }
    
    // This should be done only in BigEar instances
    if (!DynamoEnv.getBooleanProperty("atg.dynamo.use-install-classes")) {

      String flattenedLocallib = AppAssemblerUtils.getFlattenedResourceName
                                         ("atghome", "locallib");
      // The flattened locallib entry takes index 0, which makes its files override all module
      // layers after the reversal in getResourceAsStream.
      layers.add(flattenedLocallib);

      // Module order from getModules decides the relative precedence of the modules' entries.
      List<AppModuleInterface> modules = launcher.getModules();
      
      for (AppModuleInterface appModule : modules) {
              
        String moduleName = appModule.getName();
        
         List<String> classpathList = 
                            appModule.getListAttribute("ATG-Class-Path");
        
         if (classpathList != null) {
                  
          List<String> ignoreList = 
                   appModule.getListAttribute("ATG-Assembler-Class-Path-Ignore");
                           
          //Can contain also some libraries that do not exist
          if (ignoreList != null) {
            // removeAll drops every occurrence of each ignored entry; ignored names that match
            // nothing change nothing.
            classpathList.removeAll(ignoreList);
          } 

          //In theory the classpathList can contain several 
          //occurences of the same file.
          //Then for each classpath list entry it checks, whether it is already present..
          List<String> classpathRecordsProceed = new LinkedList<String>(); 
        
          // Record the modules classpath.
          for (String classpath : classpathList){

            //Check, whether the current classpath entry is present.
            //If so, continue..
            if (classpathRecordsProceed.contains(classpath)) {
              continue;
            }

            String flattenedModuleResource = AppAssemblerUtils.
                                   getFlattenedResourceName(moduleName, classpath);
            // Duplicates are skipped only within one module; the same classpath entry listed by
            // two modules adds a layer for each.
            layers.add(flattenedModuleResource);
            classpathRecordsProceed.add(classpath);
          }
        } //end if (classpathList
      } //end for (AppModuleInterface appModule
    } else {      
      URL[] classpathURLs = launcher.getURLs();
      // With install classes, the layers are a fixed "home/locallib" entry followed by the
      // launcher's URL paths.
      layers.add("home/locallib");
      for(URL url : classpathURLs) {
        layers.add(url.getPath());
      }
    } //end else
    return layers;
  } //end createClasspathCache()

  /**
   * <p>
   * Order resources in classpath-conforming order.
   * <p>
   * @param pResources The located resources.
   * @return Resources ordered according to layers table.
   */
  private static List<URL> orderResourcesWithClasspathCache(Enumeration<URL> pResources)
  {
    List<URL> orderedUrls = null;
    List<URL> urlsToProcess = new LinkedList<URL>();

    while (pResources.hasMoreElements()) {
      urlsToProcess.add(pResources.nextElement());
    }

    // If 0 or 1, do not sort
    if (urlsToProcess.size() < 2) {
      // With fewer than two URLs there is nothing to order, and the cache is not built.
      orderedUrls = urlsToProcess;
    }
    else {
      // Unsynchronized quick check; initClasspathCache repeats it under the lock.
      if (sCachedRelativeClasspath == null){
        initClasspathCache();
      }
                  
      // An empty cache keeps the loader's own order.
      if (sCachedRelativeClasspath.isEmpty() == false){      
        int cacheSize = sCachedRelativeClasspath.size();

        // Sifted array (must be the size of layers array).
        URL[] orderedSiftedResources = new URL[cacheSize];

        // Proceed URLs
        for (URL resURL : urlsToProcess) {

          String resPath = resURL.getPath();
      
          // Test for each layer.
          for (int i=0;i<cacheSize;i++) {
            // Matching is a substring test on the URL path, so the first layer whose text appears
            // anywhere in the path claims the URL; an entry contained in a later entry's text
            // captures that entry's URLs.
            if (resPath.contains(sCachedRelativeClasspath.get(i)) == true) {
              // Each slot holds one URL; a later URL matching the same layer replaces the earlier
              // one.
              orderedSiftedResources[i] = resURL;
              break;
            }
          }
        }
    
        // Get URLs from Array...
        orderedUrls = new LinkedList<URL>();
        // Compacting in slot order gives layer precedence order; URLs that matched no layer are
        // left out, so the result can be shorter than the input, even empty.
        for (URL url : orderedSiftedResources) {
          if (url != null) {
            orderedUrls.add(url);          
          }
        }
      }
      else{
        // If precomputed cache is empty, nothing has to be done
        orderedUrls = urlsToProcess;
      }            
    }      

    return orderedUrls;
  }

  /**
   * The class hunts a different way. 
   * The class is necessary because of the 
   * use of the Layered properties file.
   **/
  public static class LayeredResourceBundleControl
    extends ResourceBundle.Control
  {
    //-----------------------------------
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/LayeredResourceBundle.java#3 $$Change: 1174377 $";

    /**
     * This method overrides with the constant that
     * corresponds to the layered properties file name
     * for resource bundles.
     * 
     * @param baseName
     */
    @Override
    public List<String> getFormats (String baseName)
    {
      // This method should handle only properties files.
      return(LayeredResourceBundle.FORMAT_LAYERED_PROPERTIES);
    }

    /**
     * This method calls the <code>ResourceBundle.Control</code>
     * version of <code>newBundle</code> to instantiate the bundle
     * if the format is other than the 
     * string <code>layered_java.properties</code>. 
     * <p>
     * If the format is <code>layered_java.properties</code>, the class
     * overrides the implementation of the super-class
     * and handles layered properties files herein.
     * 
     * @param baseName
     * @param locale
     * @param format
     * @param loader
     * @param reload
     * 
     * @exception  IllegalAccessException
     * @exception  InstantiationException
     * @exception  IOException
     */
    @Override
    public ResourceBundle newBundle (String baseName, Locale locale, 
      String format, ClassLoader loader, boolean reload)
      throws 
        IllegalAccessException, InstantiationException, IOException
    {
      // Formats other than layered_java.properties use the standard loading.
      if (!format.equals(LayeredResourceBundle.STRING_LAYERED_JAVA_PROPERTIES))
      {
        return(super.newBundle(baseName, locale, format, loader, reload));
      }

      // Load the layered locale properties.
      // First, form a rough approximation to the resource name...
      // then, let the majority of the work be done by the method
      // getResourceAsStream()
      String bundleName = toBundleName(baseName, locale);
      // For example, base name atg.core.i18n.Resources with locale en_US gives
      // atg/core/i18n/Resources_en_US.properties.
      String resourceName = toResourceName(bundleName, "properties");
      InputStream istrm = null;
      try {
        // Override the super-class behavior...
        // LayeredProperties handles the layering of properties.
        istrm =
          this.getResourceAsStream(resourceName, loader); // Layered Properties Handled
        // Returning null tells ResourceBundle that this candidate locale has no bundle, so it
        // moves on to the next candidate, such as the language-only or base file.
        if (istrm == null) {
            return(null);
        }
        // The constructor reads the whole stream, so it can be closed in the finally block once
        // the bundle exists.
        PropertyResourceBundle bundle = new PropertyResourceBundle(istrm);
        return(bundle);
      }
      catch (final IOException iExc) {
        throw iExc;
      }
      catch (final RuntimeException rExc) {
        throw rExc;
      } // try
      finally {
        try {
          if (istrm != null) {
            istrm.close();
          } // if
        }
        catch (final IOException iExc) {
          throw iExc;
        } // try
      } // finally
    } // newBundle(...)

   /**
    * <p>
    * Returns a InputStream for the named properties file in the given class
    * loader.  The multilayered
    * files are aggregated, so that custom modifications automatically overload
    * base earlier versions of the same properties file.
    * </p>
    * @param pName name of the resource as defined in ResourceBundle class.
    * @param pLoader The ClassLoader instance used for resource loading.
    * @return InputStream of all of the application's global and extension layers
    *         of the requested file.
    * @exception IOException If an I/O error occurs while reading the class path
    *            or loading the named resource.
    **/
   public InputStream getResourceAsStream(String pName, 
      ClassLoader pLoader)
     throws IOException {
       // A null name means no resource rather than an exception.
       if (pName == null) {
         return(null);
       }
 
       // If the Resource is a properties file, then try to find all localized
       // versions of the properties file on the classpath, and return a 
       // combined stream of them all.  Other resources are not supported.
       if (pName.endsWith(".properties")) {
         // Locate all of the resources that can be found which conform to the input name
         List<URL> orderedUrlResources = LayeredResourceBundle.orderResourcesWithClasspathCache(pLoader.getResources(pName));
         // Turn it into a linked list so we can easily add removed elements
         // to beginning -- since layer templates should be read last so they
         // will overwrite the base layer -- basically, we're writing a simple
         // stack.
         java.util.LinkedList<URL> urlResources = new java.util.LinkedList<URL>();
         // addFirst reverses the order: the layer at index 0 is read last, and since Properties
         // keeps the last value of a repeated key, its entries win.
         for(URL resourceUrl : orderedUrlResources) {
           urlResources.addFirst(resourceUrl);
         }
         
         // Check how many properties files we need to process
         int cURLs = urlResources.size();
         
         // Also reached when every located URL was dropped for matching no layer; then the
         // loader's plain lookup supplies the resource.
         if (cURLs == 0) {
           // No resources found on the classpath; so use the default
           // algorithm to find one
           InputStream istrm = pLoader.getResourceAsStream(pName);
   
           if (istrm != null) {
             return(istrm);
           }
           // Not found -- return null;
           return(null);
         }
         else if (cURLs == 1 && !sLogger.isLoggingWarning() ) {
           // only one file so just return its stream
           // NOTE: No need to do version checking since there's only one
           return(urlResources.get(0).openStream());
         }
         
         // byteArrayOutputStream is used to hold multiple 
         // serialized (possibly commented) properties files,
         // notice that there is an implied <newline> character
         // at the end of each segment.
         ByteArrayOutputStream bostrm = new ByteArrayOutputStream();
         
         // A single file is returned unmerged only when warnings are off; with warnings on it
         // comes through this loop so the atg_flags check still runs.
         boolean bFirstFile = true;
         for(URL urlCur : urlResources) {
           InputStream istrmCur = urlCur.openStream();  
           FileUtils.copyInputToOutput(istrmCur, bostrm, true);
           // Only the first file read, the lowest-precedence layer, is parsed and checked for an
           // atg_flags key.
           if (bFirstFile && sLogger.isLoggingWarning()) {
             bFirstFile = false;
             ByteArrayInputStream bistrm = 
               new ByteArrayInputStream(bostrm.toByteArray());
             Properties propsTemp = new Properties();
             propsTemp.load(bistrm);
             if (!propsTemp.containsKey("atg_flags") && 
                  sResources != null) {
               if(sResources != null) {
                 sLogger.vlogWarning(
                   sResources,
                   "MISSING_ATG_FLAGS", urlCur);
               }
             }
           }
           // The newline keeps a file that lacks a final line break from joining its last line to
           // the next file's first line.
           bostrm.write('\n');
         }  // for(URL urlCur : urlResources) 
          
         // The merged content of all layers is held in memory.
         return(new ByteArrayInputStream(bostrm.toByteArray()));
      } // if (pName.endsWith(".properties")) 
      else {
        // This isn't a properties file... so the following will
        // be thrown
        throw new RuntimeException("Not supported for non-properties files.");
      } 
    } // getResourceAsStream   
  }  // class LayeredResourceBundleControl
    
  /**
   * Prints the three null-argument messages from sResources.
   */
  public static void main(String[] pArgs)
  {
      new LayeredResourceBundleControl();

      System.out.println(sResources.getString(NULL_BASE_NAME));
      System.out.println(sResources.getString(NULL_LOCALE));      
      System.out.println(sResources.getString(NULL_CLASS_LOADER));
  }
}
