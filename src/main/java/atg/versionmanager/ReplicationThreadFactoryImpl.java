/*
 * Supplies replication threads by constructing them directly and passing every argument through
 * unchanged. The container, context, phase, name and group reach the new thread exactly as the
 * caller gave them. The factory keeps no state.
 */
package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * Default factory implementation class for replication threads.  
 */
public class ReplicationThreadFactoryImpl implements ReplicationThreadFactory {

   public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationThreadFactoryImpl.java#3 $" +
      "$Change: 1174377 $";

   @Override
   public IndividualReplicationThread createIndividualReplicationThread(RepositoryVersionContainer pVersionContainer,
            ReplicationContext pReplicationContext, ReplicationPhase pReplicationPhase, String pName, ReplicationThreadGroup pGroup) {

      // Builds a new thread object on each call; no instance is cached or reused.
      return new IndividualReplicationThread(pVersionContainer, pReplicationContext, pReplicationPhase, pName, pGroup);
   }

   @Override
   public MainReplicationThread createMainReplicationThread(ReplicationContext pReplicationContext, VersionManager pVersionManager) {
      
      // Likewise builds a fresh main thread for each call, pairing the given context with the
      // given version manager.
      return new MainReplicationThread(pReplicationContext, pVersionManager);
   }

}
