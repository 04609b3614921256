package atg.multisite;

import atg.nucleus.GenericService;

/**
 * Says whether profile realms (separate sets of profiles for groups of sites) are in use.
 */
public class ProfileRealmManager extends GenericService {

  private boolean mProfileRealmsEnabled;

  /** Returns true if profile realms are in use. */
  public boolean isProfileRealmsEnabled() { return mProfileRealmsEnabled; }

  /** Sets whether profile realms are in use. */
  public void setProfileRealmsEnabled(boolean pEnabled) { mProfileRealmsEnabled = pEnabled; }
}
