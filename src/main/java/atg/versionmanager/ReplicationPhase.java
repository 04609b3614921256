/*
 * Names the six phases of a replication run, each constant overriding toString to give a short
 * label. isDelete lets callers ask whether a phase is one of the two delete phases.
 */
package atg.versionmanager;

public enum ReplicationPhase {
   /**
    * The overridden toString changes only the printed label, such as PhaseOneDeletes; name() and
    * valueOf still use the constant name.
    */
   REPLICATION_PHASE_ONE_DELETES{
      @Override
      public String toString() {
         return "PhaseOneDeletes";
      }
   },             
   REPLICATION_PHASE_TWO_DELETES {
      @Override
      public String toString() {
         return "PhaseTwoDeletes";
      }
   },             
   REPLICATION_PHASE_ONE_INSERTS {
      @Override
      public String toString() {
         return "PhaseOneInserts";
      }
   },             
   REPLICATION_PHASE_TWO_INSERTS {
      @Override
      public String toString() {
         return "PhaseTwoInserts";
      }
   },             
   REPLICATION_PHASE_ENABLE_FOREIGN_KEY_CONSTRAINTS {
      @Override
      public String toString() {
         return "EnableForeignKeys";
      }
   },
   REPLICATION_PHASE_DISABLE_FOREIGN_KEY_CONSTRAINTS {
      @Override
      public String toString() {
         return "DisableForeignKeys";
      }
   };;


   /**
    * returns true if this is a delete phase
    * @return
    */
   public boolean isDelete() {
      // Only the two delete constants return true; for example, REPLICATION_PHASE_TWO_DELETES
      // gives true, while REPLICATION_PHASE_ONE_INSERTS and both foreign-key phases give false.
      return this.equals(REPLICATION_PHASE_ONE_DELETES) ||
             this.equals(REPLICATION_PHASE_TWO_DELETES);
   }
}
