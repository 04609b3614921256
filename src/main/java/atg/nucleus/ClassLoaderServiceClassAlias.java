package atg.nucleus;

import atg.core.util.ClassAlias;
import atg.servlet.pagecompile.DynamicReusableClassLoader;

import java.io.Serializable;

/**
 * ClassLoaderServiceClassAlias - ClassLoaderService-aware ClassAlias
 */

public class ClassLoaderServiceClassAlias
  extends ClassAlias
  implements Serializable
{
  //-------------------------------------
  /** Class version string  **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ClassLoaderServiceClassAlias.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member Variable(s)
  //-------------------------------------

  /**
   * Holds the ClassLoaderService component path this class was
   * associated with (assuming the class itself belongs to a ClassLoaderServiceOwnedClassLoader) at the time
   * the ClassAlias was constructed.
   */
  String mClassLoaderServicePath;

  /**
   * A fixed serialVersionUID keeps already serialized aliases readable after the class is
   * recompiled.
   */
  static final long serialVersionUID = -4378465812696387885L;

  //-------------------------------------
  // Constructor(s)
  //-------------------------------------

  /**
   * Constructor.
   *
   * @param pClass - the java.lang.Class instance that will actually be mapped.
   */

  public ClassLoaderServiceClassAlias
    (Class pClass)
  {
    super(pClass);

    // super(pClass) has to be the first statement, so this check can only run after it.
    if ( null == pClass )
      {
        throw new IllegalArgumentException("pClass cannot be null");
      }

    ClassLoader cl = pClass.getClassLoader();

    if (cl instanceof DynamicReusableClassLoader)
      {
        DynamicReusableClassLoader dcl = (DynamicReusableClassLoader) cl;
        cl = dcl.getParent();
      }

    // A path is recorded only for classes from a ClassLoaderServiceOwnedClassLoader and only while
    // a global Nucleus exists. Otherwise it stays null, and getCustomClassLoader returns null.
    if (cl instanceof ClassLoaderServiceOwnedClassLoader)
      {
        if (Nucleus.getGlobalNucleus() != null)
          {
            // remember the path of the ClassLoaderService owning the class loader
            ClassLoaderServiceOwnedClassLoader ownedClassLoader =(ClassLoaderServiceOwnedClassLoader)cl;
            
            // A component path is kept instead of the service object, so a deserialized alias
            // resolves to whatever service runs at that path now.
            mClassLoaderServicePath = Nucleus.getGlobalNucleus ().getAbsoluteNameOf
                (ownedClassLoader.getClassLoaderService ());
          }        
      }
  }

  /**
   * Return our class-loader service path
   * @return the path
   */
  public String getClassLoaderServicePath() {
      return mClassLoaderServicePath;
  }


  /**
   * Return the class loader of the ClassLoaderService whose path was recorded at construction time,
   * or null if there is no global Nucleus, no recorded path, or the service cannot be resolved.
   * The super's method is invoked, but its result is not used.
   */
  protected ClassLoader getCustomClassLoader ()
  {
    ClassLoaderService cls;
    ClassLoader outLoader = null;

    super.getCustomClassLoader ();

    if (Nucleus.getGlobalNucleus () != null &&
        mClassLoaderServicePath != null )
      {
        // If the path now names a component that is not a ClassLoaderService, this cast throws
        // ClassCastException.
        cls = (ClassLoaderService) Nucleus.getGlobalNucleus().resolveName (mClassLoaderServicePath);

        if(cls != null)
          {
            outLoader = cls.getClassLoader();
          }
      }

    return outLoader;
  }
}
