package atg.repository.loader;

import java.io.File;
import java.util.Collection;
import java.util.Properties;

//--------------------------------------------------------------------------------
//
//  interface LoaderManager
//
//------------------------------


/**
* Interface for accepting a requested Loader Job and assigning
* a job id to that request
*/
public interface LoaderManager {


  //===================================
  //  Class Variables
  //===================================

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderManager.java#3 $$Change: 1174377 $";


   ///////////////////////////////////////////
  // Methods
  //


  // ---------------------------------------------
  /**
  * Sets whether the results of jobs should be recorded.
  *
  * @param pRecord boolean
  */
  public void setRecordResultsForJob(boolean pRecord);

  // ---------------------------------------------
  /**
  * Returns whether the results of jobs are recorded.
  */
  public boolean isRecordResultsForJob();

  // =============================================
  //
  //               Add-Request
  //
  // ---------------------------------------------
  /**
  * Add Job File request
  * @param pAddFileNames - # of elements should match up with pTypes
  * @param pTypes - # of elements should match up with pAddFileNames
  * @param pNumberOfVersions
  * @return reference identifier for this job
  */
  public JobId add(File   pAddFileNames[],
                   TypeMapping pTypes[],
                   int    pNumberOfVersions) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Add Job File request
  * @param pAddFileNames - # of elements should match up with pTypes
  * @param pTypes - # of elements should match up with pAddFileNames
  * @param pProperties
  * @return reference identifier for this job
  */
  public JobId add(File   pAddFileNames[],
                   TypeMapping pTypes[],
                   Properties pProperties) throws atg.repository.loader.LoaderException;



  // ---------------------------------------------
  /**
  * Add Job File request
  * @param pAddFileNames
  * @param pTypeMapper the TypeMapper used with the AddFileNames
  * @return reference identifier for this job
  */
  public JobId add(File   pAddFileNames[],
                   atg.repository.loader.TypeMapper pTypeMapper,
                   int pNumberOfVersions) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Add Job File request
  * @param pAddFileNames
  * @param pTypeMapper the TypeMapper used with the AddFileNames
  * @return reference identifier for this job
  */
  public JobId add(File pAddFileNames[],
                   atg.repository.loader.TypeMapper pTypeMapper,
                   Properties pProperties) throws atg.repository.loader.LoaderException;




  // =============================================
  //
  //               Update-Request
  //
  // ---------------------------------------------

  public JobId update(File   pUpdateFileNames[],
                      TypeMapping pTypes[],
                      int    pNumberOfVersions) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Update Job File request
  * @param pUpdateFileNames
  * @param pTypes
  * @param pProperties
  * @return reference identifier for this job
  */
  public JobId update(File  pUpdateFileNames[],
                      TypeMapping pTypes[],
                      Properties pProperties) throws atg.repository.loader.LoaderException;



  // ---------------------------------------------
  /**
  * Update Job File request
  * @param pUpdateFileNames
  * @param pTypeMapper the TypeMapper used with the pUpdateFileNames
  * @return reference identifier for this job
  */
  public JobId update(File   pUpdateFileNames[],
                      atg.repository.loader.TypeMapper pTypeMapper,
                      int pNumberOfVersions) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Update Job File request
  * @param pUpdateFileNames
  * @param pTypeMapper the TypeMapper used with the pUpdateFileNames
  * @return reference identifier for this job
  */
  public JobId update(File   pUpdateFileNames[],
                      atg.repository.loader.TypeMapper pTypeMapper,
                      Properties pProperties) throws atg.repository.loader.LoaderException;


  // =============================================
  //
  //               Remove-Request
  //
  // ---------------------------------------------

  public JobId remove(File   pRemoveFileNames[],
                      TypeMapping pTypes[],
                      int    pNumberOfVersions) throws atg.repository.loader.LoaderException;




  // ---------------------------------------------
  /**
  * Remove Job File request
  * @param pRemoveFileNames
  * @param pTypeMapper the TypeMapper used with the pRemoveFileNames
  * @return reference identifier for this job
  */
  public JobId remove(File   pRemoveFileNames[],
                      atg.repository.loader.TypeMapper pTypeMapper,
                      int pNumOfVersions) throws atg.repository.loader.LoaderException;




  // ---------------------------------------------
  /**
  * Remove Job File request
  * @param pRemoveFileNames
  * @param pTypes
  * @param pProperties
  * @return reference identifier for this job
  */
  public JobId remove(File   pRemoveFileNames[],
                      TypeMapping pTypes[],
                      java.util.Properties pProperties
                     ) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Remove Job File request
  * @param pRemoveFileNames
  * @param pTypeMapper
  * @param pProperties
  * @return reference identifier for this job
  */
  public JobId remove(File   pRemoveFileNames[],
                      TypeMapper pTypeMapper,
                      java.util.Properties pProperties
                     ) throws atg.repository.loader.LoaderException;




  // ---------------------------------------------
  /**
  * Remove Job File request
  * @param pRemoveFileNames
  * @param pTypeMapper the TypeMapper used with the pRemoveFileNames
  * @param pProperties
  * @param pUseFlashRemove
  * @return reference identifier for this job
  */
  public JobId remove(File   pRemoveFileNames[],
                      atg.repository.loader.TypeMapper pTypeMapper,
                      java.util.Properties pProperties,
                      boolean pUseFlashRemove
                     ) throws atg.repository.loader.LoaderException;



  // =============================================
  //
  //               Manifest
  //
  // ---------------------------------------------

  public JobId processManifest(File   pManifestFile,
                               Properties pProperties) throws atg.repository.loader.LoaderException;


  // ---------------------------------------------
  /**
  * Process manifest job request
  * @param pManifestFile
  * @param pTypeMapper the TypeMapper used with the manifest
  * @param pProperties
  * @return reference identifier for this job
  */
  public JobId processManifest(File pManifestFile,
                               atg.repository.loader.TypeMapper pTypeMapper,
                               Properties pProperties) throws atg.repository.loader.LoaderException;



  // ---------------------------------------------
  /**
  * Get the job
  * @param pJobId the id of the job
  */
  public Job getJob(JobId pJobId);



  // ---------------------------------------------
  /**
  * Get a collection of all found job instances that this LoaderManager is responsible for
  *
  * @return a collection of Job instances
  */
  public Collection getJobs();



  // ---------------------------------------------
  /**
  * Delete jobs matching the ids provided
  * @param pJobIds of jobs to be removed
  */
  public void deleteJobs(JobId pJobIds[]);



  // ---------------------------------------------
  /**
  * Attempt to cancel a job.
  *
  * @param pJobId represents the id for which the job matches.
  * @return true if job was cancelled, otherwise false.
  * @throws LoaderException if an error occurs.
  */
  public boolean cancelJob(JobId pJobId) throws atg.repository.loader.LoaderException;




} // end class LoaderManager
