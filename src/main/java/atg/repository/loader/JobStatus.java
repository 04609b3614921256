package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

//--------------------------------------------------------------------------------
//
//  class JobStatus
//
//------------------------------



//-------------------------------------
/**
* Enumeration of the states a loader job can be in.
*/
public class JobStatus extends atg.core.util.Enum {




      //-------------------------------------
      /** Class version string **/
      public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/JobStatus.java#3 $$Change: 1174377 $";



      //-------------------------------------
      /**
      * Class constructor
      */
      private JobStatus(String pName, int pOrdinal) {
	// Private, so the constants below are the only JobStatus instances this class creates.
	super(pName, pOrdinal);
      } // end JobStatus(String)


      //-------------------------------------
      /**
      * Returns an <code>Iterator</code> over the defined enumerations
      * of this type.
      */
      public static Iterator getIterator() {
	return iterator(JobStatus.class);
      } // end getIterator()


      /**
       * Each status has its own ordinal, 0 through 4. cancel in JobQueue sets CANCELLED on jobs
       * removed before they ran.
       */
      public static final JobStatus PENDING = new JobStatus("PENDING", 0);
      public static final JobStatus RUNNING  = new JobStatus("RUNNING", 1);
      public static final JobStatus FAILED = new JobStatus("FAILED", 2);
      public static final JobStatus COMPLETE = new JobStatus("COMPLETE", 3);
      public static final JobStatus CANCELLED = new JobStatus("CANCELLED", 4);

      /**
      * Returns the status for the job 
      * @return the status for the job as a string
      */ 
      public String getStatus() {
	return toString();
      }

      static {  
	// Runs at class initialization, after the constants above exist.
	// PropertyEditorManager.findEditor(JobStatus.class) returns JobStatusEditor only once this
	// class has been loaded.
	PropertyEditorManager.registerEditor(JobStatus.class, JobStatusEditor.class);
      }


      static public class JobStatusEditor extends atg.core.util.Enum.EnumEditor {
        /**
	 * Returns the <code>Class</code> of the <code>Enum</code> subclass
	 * that this editor edits.
	 */
	public Class getEnumClass() {
	  return JobStatus.class;
	} // end getEnumClass()
      } // end class JobStatusEditor


      //---------------------------------------------------------------
      /**
      * Overrides the default readResolve().
      */
      protected Object readResolve() throws ObjectStreamException {
	return super.readResolve();
      } //end of readResolve

}  // end of class JobStatus
