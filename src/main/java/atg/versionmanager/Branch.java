package atg.versionmanager;

/**
 * A branch: a development line that holds checked-in asset versions; workspaces check in onto
 * it and snapshots record its state.
 */
public interface Branch extends DevelopmentLine {
}
