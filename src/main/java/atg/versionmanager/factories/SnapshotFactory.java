package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Set;

/**
 * This interface is implemented by a Snapshot factory which is responsible for creating snapshots, or logical bookmarks, of the system.
 */
public interface SnapshotFactory extends Factory {
  /**
   * Implicitly static and final. Snapshots are created either from a root URI or from a label.
   * Without a branch, the snapshot covers the whole system; with one, it covers only that branch.
   * The Timestamp overload lets the caller fix the recorded time instead of using the current
   * state's time. Lookups go by URI, name or id, and all but getSnapshots declare
   * VersionException. Set results are raw, so callers cast to Snapshot.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/SnapshotFactory.java#3 $$Change: 1174377 $";

  /**
   * Creates an immutable marker representing the current state of the system.
   * @return the snapshot.
   */
  public Snapshot createSnapshot(VersionManagerURI root) throws VersionException;
  /**
   * Creates an immutable marker representing the current state of the given branch.
   * @param branch
   * @return the snapshot.
   */
  public Snapshot createSnapshot(VersionManagerURI root, Branch branch) throws VersionException;
  /**
   * Creates an immutable marker representing the current state of the system.
   * @param label - the label to assign to the snapshot
   * @return the snapshot.
   */
  public Snapshot createSnapshot(String label) throws VersionException;
  /**
   * Creates an immutable marker representing the current state of the given branch.
   * @param label - the label to assign to the snapshot
   * @param branch
   * @return the snapshot.
   */
  public Snapshot createSnapshot(String label, Branch branch) throws VersionException;

  /**
   * Creates an immutable marker representing the current state of the given branch.
   * @param label - the label to assign to the snapshot
   * @param branch
   * @param time - the Timestamp to be used in the snapshot
   * @return the snapshot.
   */
  public Snapshot createSnapshot(String label, Branch branch, Timestamp time) throws VersionException;
  /**
   * Gets all snapshots in the system.
   * @return a Set of all snapshots
   */
  public Set getSnapshots();
  /**
   * Gets a snapshot when the URI is known.
   * @param snapshotURI - the URI of the snapshot
   * @return the snapshot
   */
  public Snapshot getSnapshot(VersionManagerURI snapshotURI) throws VersionException;

  /**
   * Gets a snapshot when the name or label is known
   * @param name - the name of the snapshot
   * @return the snapshot with the given name
   */
  public Snapshot getSnapshotByName(String name) throws VersionException;

  /**
   * Gets a snapshot when the id is known
   * @param snapshotID - the id of the snapshot
   * @return the snapshot with the given id
   */
  public Snapshot getSnapshotByID(String snapshotID) throws VersionException;
  
  /**
   * Gets all the snapshots associated with a given branch.
   * @param parent - the branch
   * @return a Set of all of the snapshots associated with the given branch.
   */
  public Set getSnapshotsByParent(Branch parent) throws VersionException;
}
