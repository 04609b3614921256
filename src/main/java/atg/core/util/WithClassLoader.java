package atg.core.util;

/**
 This class sets the context ClassLoader of the current thread for a block of code and
 restores the previous loader when closed, e.g. in a try-with-resources block:
 
 try (WithClassLoader withClassLoader = new WithClassLoader(MyClass.class.getClassLoader())) {
     // code here runs with the loader from MyClass as context loader
 }
 */
public class WithClassLoader implements AutoCloseable {
	
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/WithClassLoader.java#1 $";

	
	private ClassLoader mRestoreClassLoader;
				
	public ClassLoader getRestoreClassLoader() {
		return mRestoreClassLoader;
	}
	
	public WithClassLoader(){
		this.mRestoreClassLoader=Thread.currentThread().getContextClassLoader();		
		// Uses the loader of this object's class, which is WithClassLoader's own loader unless
		// subclassed.
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
	}
	
	public WithClassLoader(ClassLoader pClassLoader){
		this.mRestoreClassLoader=Thread.currentThread().getContextClassLoader();		
		Thread.currentThread().setContextClassLoader(pClassLoader);
	}

	@Override
	public  void close(){
		// Restores the loader on whichever thread calls close, so close must run on the
		// constructing thread. Nested blocks must close in reverse order.
		Thread.currentThread().setContextClassLoader(this.mRestoreClassLoader);	
	}
	
}
