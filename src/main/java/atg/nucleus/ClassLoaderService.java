package atg.nucleus;

import atg.core.util.StringUtils;
import atg.core.util.WithClassLoader;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A nucleus component that owns a class loader.  It can be used to load classes using the loadClass method and to get
 * a ClassLoader object using the getClassLoader method.  The class loader is created, and the configured classes are
 * pre-loaded in it, when the service starts.<p>
 *
 * Properties:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>preLoadClassNames</b><br>
 * Array of Strings, class names to load in the newly created class loader whenever it is (re)created.<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>createClassLoader</b><br>
 * This is an abstract method, which subclasses override to create the Class Loader.<br>
 */
public abstract class ClassLoaderService extends GenericService {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ClassLoaderService.java#4 $$Change: 1179550 $";

    /**
     * resource name
     */
    static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

    /**
     * resource bundle
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
            LangLicense.getLicensedDefault());

    /**
     * Components who are removed from Nucleus upon shutdown of this ClassLoaderService.
     */
    List<WeakReference> mRemoveAtShutdownComponents;

    /**
     * Parent, who's ClassLoader we use as our parent.
     */
    ClassLoaderService mParentClassLoaderService;

    /**
     * My class loader.
     */
    ClassLoader mClassLoader;

    /**
     * Array of preloaded classes, if indicated by PreLoadClassNames.
     */
    Class<?>[] mPreLoadedClasses;

    /**
     * Array of class names to be preloaded.
     */
    private String[] mPreLoadClassNames;

    /**
     * Constructor.
     */
    public ClassLoaderService() {
        // Every access to this list synchronizes on the list itself, so adds and the shutdown
        // sweep never interleave.
        mRemoveAtShutdownComponents = new ArrayList(1);
    }

    /**
     * Set PreLoadClassNames property.
     *
     * @param pPreLoadClassNames array of class names to preload
     */
    public void setPreLoadClassNames(String[] pPreLoadClassNames) {
        mPreLoadClassNames = pPreLoadClassNames;
    }

    /**
     * Get PreLoadClassNames property.
     *
     * @return array of class names to preload
     */
    public String[] getPreLoadClassNames() {
        return mPreLoadClassNames;
    }

    /**
     * Set the parent ClassLoaderService
     * @param pParent the parent
     */
    public void setParentClassLoaderService(ClassLoaderService pParent) {
        mParentClassLoaderService = pParent;
    }

    /**
     * get the parent ClassLoaderService
     * @return the parent
     */
    public ClassLoaderService getParentClassLoaderService() {
        return mParentClassLoaderService;
    }

    /**
     * Starts the service by creating the class loader and pre-loading the configured classes.
     */
    public void doStartService() throws ServiceException {
        recreateClassLoader();
    }

    /**
     * Synchronized so that two recreate calls cannot interleave creating the loader and filling
     * mPreLoadedClasses.
     */
    public synchronized void recreateClassLoader() throws ServiceException {
        // The new loader is published before any preloading. A null from createClassLoader is
        // stored as is, and preloading is then skipped.
        ClassLoader cl = mClassLoader = createClassLoader();

        String[] classNames = getPreLoadClassNames();
        // Cleared first so that a recreate without names or without a loader keeps no classes from
        // the previous loader.
        mPreLoadedClasses = null;
        if (classNames != null && cl != null) {
            // Slots line up with classNames by index, and blank or unloadable entries stay null.
            // For example, {"a.B", " ", "x.Missing"} gives {B, null, null}.
            mPreLoadedClasses = new Class[classNames.length];
            // The try-with-resources closes wcl after the loop even if a load throws.
            try (var wcl = new WithClassLoader(cl)) {
                String strClass;
                for (int i = 0; i < classNames.length; i++) {
                    // Entries for which trimToNull yields null are skipped and keep a null slot.
                    strClass = StringUtils.trimToNull(classNames[i]);
                    if (strClass != null) {
                        try {
                            mPreLoadedClasses[i] = cl.loadClass(strClass);
                        } catch (ClassNotFoundException e) {
                            // A missing class is logged and the loop goes on. Any other error
                            // thrown by loadClass leaves this method.
                            logError("Error while loading class " + classNames[i], e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Load a class, using whatever classpath mClassLoader has.
     *
     * @return A Class instance.
     */
    public Class loadClass(String pClassName) throws ClassNotFoundException {
        // Precondition: the service has started and createClassLoader returned a loader; until
        // then mClassLoader is null.
        return mClassLoader.loadClass(pClassName);
    }

    /**
     * Returns the current class loader, which is constructed for us by createClassLoader.
     *
     * @return the current class loader
     */
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     * Creates and returns our ClassLoader.
     *
     * @return the class loader
     */
    protected abstract ClassLoader createClassLoader() throws ServiceException;

    /**
     * Add a component to the list of components to remove from nucleus when ClassLoaderService is stopping Uses weak
     * references on the component, in case the component is removed earlier by facilities other then this
     * ClassLoaderService implementation.
     * 
     * @param pComponent
     *        - component to remove from Nucleus on shutdown of this ClassLoaderService.
     */
    public void addRemoveAtShutdownComponent(Object pComponent) {
        synchronized (mRemoveAtShutdownComponents) {
            mRemoveAtShutdownComponents.add(new WeakReference(pComponent));
            // Pruning on every add keeps entries for already collected components from piling up.
            removeStaleReferences(mRemoveAtShutdownComponents);
        }
    }

    /**
     * Remove my components from nucleus that are added by this ClassLoaderService.
     */
    public void shutdownRemoveAtShutdownComponents() {
        synchronized (mRemoveAtShutdownComponents) {
            WeakReference refCmpn;
            Object objCmpn;

            for (Iterator it = mRemoveAtShutdownComponents.iterator(); it.hasNext(); ) {
                refCmpn = (WeakReference) it.next();
                objCmpn = refCmpn.get();
                // A component that was already garbage-collected has nothing left to remove.
                if (objCmpn != null) {
                    getNucleus().removeLiveComponent(objCmpn);
                }
            }
            // Every entry is dropped, live or not, so a later stop does not remove the same
            // components again.
            mRemoveAtShutdownComponents.clear();
        }
    }

    /**
     * Remove any weak references in the pListReferences List who's reference have been freed by GC.
     *
     * @param pListReferences array of references to check for freed references.
     */
    protected void removeStaleReferences(List<WeakReference> pListReferences) {
        WeakReference curRef;
        ArrayList<WeakReference> listToRemove = null;

        // Stale entries are gathered first and removed after the loop, because removing from the
        // list while iterating it throws ConcurrentModificationException. Callers hold the list's
        // lock.
        for (Iterator it = pListReferences.iterator(); it.hasNext(); ) {
            curRef = (WeakReference) it.next();
            if (null == curRef.get()) {
                if (listToRemove == null) {
                    listToRemove = new ArrayList();
                }
                listToRemove.add(curRef);
            }
        }
        if (listToRemove != null) {
            WeakReference curToRemove;
            for (Iterator e = listToRemove.iterator(); e.hasNext(); ) {
                curToRemove = (WeakReference) e.next();
                // WeakReference does not override equals, so remove drops exactly these stale
                // entries.
                pListReferences.remove(curToRemove);
            }
        }
    }


    /**
     * Stop the ClassLoaderService.  This will also remmove any components from the registered to be removed on
     * ClassLoaderService shutdown list.
     */
    public void doStopService() throws ServiceException {
        // Registered components are removed before the superclass stop runs.
        shutdownRemoveAtShutdownComponents();
        super.doStopService();
    }

    /**
     * This static method can be used to lookup the ClassLoaderService who's ClassLoader loads the pComponent associated
     * Class, and to add the pComponent to the removeAtShutdown list of components to remove.
     *
     * @param pComponent component needing to be removed before ClassLoaderService component shuts down.
     */
    public static void registerForShutdownBeforeClassLoaderService(Object pComponent) {
        ClassLoaderServiceOwnedClassLoader cl;
        ClassLoaderService cls;

        // get the ClassLoaderService associated with this component's class loader
        ClassLoader clTemp = pComponent.getClass().getClassLoader();

        // Components whose class comes from any other loader are ignored without notice. A null
        // pComponent throws NullPointerException.
        if (clTemp instanceof ClassLoaderServiceOwnedClassLoader) {
            cl = (ClassLoaderServiceOwnedClassLoader) clTemp;
            cls = cl.getClassLoaderService();
            if (cls != null) {
                cls.addRemoveAtShutdownComponent(pComponent);
            }
        }
    }

    /**
     * Create an instance of this component's admin servlet.  Models derive from this method to create their custom admin
     * servlet.
     */
    protected Servlet createAdminServlet() {
        return new ClassLoaderServiceAdminServlet(reResolveThis(), getNucleus());
    }

    /**
     * ClassLoaderService admin servlet.
     */
    protected class ClassLoaderServiceAdminServlet extends ServiceAdminServlet {
        /**
         * Constructor.
         *
         * @param pService
         *     - the service
         * @param pNucleus
         *     - nucleus to use to resolve the service and use for utility methods
         */
        ClassLoaderServiceAdminServlet(Object pService, Nucleus pNucleus) {
            super(pService, pNucleus);
        }

        /**
         * Print administration pages for ClassLoaderService.
         *
         * @param pRequest
         *     - dynamo servlet service request for invocation
         * @param pResponse
         *     - servlet response associated with an invocation, its stream should be used for output
         * @param pOut
         *     - servlet output stream to use to write admiinstration page data
         */
        protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException {
            //
            // Print class-loader info
            //
            pOut.println("<h4>Class or Resource Location</h4>");

            String strClassOrPath = pRequest.getParameter("classOrPath");
            // Any value other than "true" in any case, including a missing parameter, counts as
            // false.
            boolean bLoadAsClass = "true".equalsIgnoreCase(pRequest.getParameter("loadAsClass"));

            if (!StringUtils.isEmpty(strClassOrPath)) {
                pOut.println("<b>Location of " + StringUtils.escapeHtmlString(strClassOrPath) + ":</b>");

                String strPath;
                // A dotted name without a slash is always read as a class name: "a.b.C" becomes
                // "a/b/C.class", and "x.properties" becomes "x/properties.class". "a/b/c.xml" is
                // used as given.
                if (strClassOrPath.contains(".") && !strClassOrPath.contains("/")) {
                    // If a period is present and forward-slash isn't, then we replace the ".":
                    strPath = strClassOrPath.replace(".", "/") + ".class";
                } else {
                    strPath = strClassOrPath;
                }

                pOut.println("<pre>");
                // getResource returns null when nothing is found, so "URL:null" is printed.
                pOut.println("URL:" + ClassLoaderService.this.getClassLoader().getResource(strPath));

                if (bLoadAsClass) {
                    try {
                        // The text is loaded as entered rather than as strPath, so a slash path
                        // ends in ClassNotFoundException.
                        Class classFound = ClassLoaderService.this.getClassLoader().loadClass(strClassOrPath);
                        pOut.println("Class: " + classFound);
                        pOut.println("ClassLoader for Class:" + classFound.getClassLoader());
                        // Some classes, such as bootstrap ones, have no code source, and the line
                        // is then left out.
                        if (classFound.getProtectionDomain() != null && classFound.getProtectionDomain().getCodeSource()
                                != null) {
                            pOut.println("Code base: " + classFound.getProtectionDomain().getCodeSource().getLocation());
                        }
                    } catch (ClassNotFoundException e) {
                        // The exception text can carry the entered name, so it is escaped before
                        // output.
                        pOut.println("Exception loading class: " + StringUtils.escapeHtmlString(e.toString()));
                    }
                }
                pOut.println("</pre>");
            }


            formatServiceName(pRequest.getPathInfo(), pRequest);
            String strServiceName = formatServiceName(pRequest.getPathInfo(), pRequest);

            pOut.println("<p/>");

            // The form submits back to this service's page, so the result shows with the entered
            // values.
            pOut.println("<form action=\"" + strServiceName + "\">");

            pOut.print("  Class name or resource path:");
            pOut.println("<input type=\"text\" size=\"40\" name=\"classOrPath\"" +
                         ((StringUtils.isEmpty(strClassOrPath)) ?
                          "" :
                          " value=\"" + StringUtils.escapeHtmlString(strClassOrPath) + "\"") +
                         "></input>");
            pOut.println("  <input type=\"submit\" size=\"30\" value=\"Submit\"></input><br>");
            // The checkbox repeats the last submitted choice.
            pOut.println("<input type=\"checkbox\" value=\"true\"" + ((bLoadAsClass) ? "checked=\"checked\" " : "") +
                         "name=\"loadAsClass\"></input>");
            pOut.print("  <label for=\"loadAsClass\">Load as class</label>");
            pOut.println("</form>");

        }  // end of printAdmin(pRequest, pResponse, pOut)
    }  // end of ClassLoaderServiceAdminServlet
}   // end of ClassLoaderService
