package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * Factory class to create replication threads 
 *
 */
public interface ReplicationThreadFactory {

   /**
    * Replace this factory to supply subclasses of the thread types. The default passes every
    * argument straight to the matching constructor.
    */
   public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationThreadFactory.java#3 $$Change: 1174377 $";

   /**
    * get an individual replication thread for the given parameters
    * @param pVersionContainer
    * @param pReplicationContext
    * @param pReplicationPhase
    * @param pName
    * @param pGroup
    * @return
    */
   public IndividualReplicationThread createIndividualReplicationThread(RepositoryVersionContainer pVersionContainer,
            ReplicationContext pReplicationContext,  ReplicationPhase pReplicationPhase,
            String pName, ReplicationThreadGroup pGroup);

   /**
    * get a main replication thread for the given parameter
    * @param pReplicationContext
    * @param pVersionManager
    * @return
    */
   public MainReplicationThread createMainReplicationThread(ReplicationContext pReplicationContext,
            VersionManager pVersionManager);

}
