package atg.servlet.pagecompile.taglib.jstlwrap;

/**
 * Describes a class generated to wrap another class: the class wrapped, and the class the
 * wrapper extends. Subclasses add what the wrapper exposes.
 */
abstract class WrapperDesc {
  Class mWrappedClass;
  Class mSuperClass;

  WrapperDesc (Class pWrappedClass, Class pSuperClass) {
    mWrappedClass = pWrappedClass;
    mSuperClass = pSuperClass;
  }

  /** Returns the class wrapped */
  public Class getWrappedClass () {
    return mWrappedClass;
  }

  /** Returns the class the wrapper extends */
  public Class getSuperClass () {
    return mSuperClass;
  }

  /** Returns the attributes the wrapper exposes */
  public abstract AttrDesc[] getAttributes ();
}
