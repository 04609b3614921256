/*
 * Extends the session manager's outlink check so that a URL counts as sharing the session when it
 * begins with any configured aliased URL prefix, or, while the enabled flag is set, with any
 * migration target prefix.
 */
package atg.servlet.sessionsaver;

import atg.servlet.sessiontracking.SessionManagerService;

public class SavingSessionManager extends SessionManagerService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SavingSessionManager.java#3 $$Change: 1174377 $";
  
  public SavingSessionManager()
  {
  }

  /**
   * Overridden to add the AliasedURLs and MigrationTargets
   */
  public boolean 
  isSharedSessionOutlink(String pURL)
  {
    // Aliased prefixes apply whether or not enabled is set, and null array entries are skipped
    // instead of being passed to startsWith.
    if (getAliasedURLs() != null) {
      String[] domains = getAliasedURLs();
      for (int k = 0; k < domains.length; k++) {
        if (domains[k] == null)
          continue;                    
        if (pURL.startsWith(domains[k]))
          return true;
      }  
    }

    // Migration targets count only when enabled is true, so with enabled false a URL that matches
    // only a target returns false.
    if (getMigrationTargets() != null && getEnabled()) {
      String[] targets = getMigrationTargets();
      for(int i = 0; i < targets.length; i++) {
        if(targets[i] == null)
          continue;
        if(pURL.startsWith(targets[i])){
          return true;
        }
      }
      return false;      
    }
    return false;
  }
    
  boolean mEnabled;  
  
  public boolean 
  getEnabled()
  {
    return mEnabled;
  }  

  public void 
  setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }
  
  String[] mMigrationTargets;
  
  public String[] 
  getMigrationTargets()
  {
    return mMigrationTargets;
  }

  public void 
  setMigrationTargets(String[] pMigrationTargets)
  {
    mMigrationTargets = pMigrationTargets;
  }
  
  String[] mAliasedURLs;
  
  public String[] 
  getAliasedURLs()
  {
    return mAliasedURLs;
  }

  public void 
  setAliasedURLs(String[] pAliasedURLs)
  {
    mAliasedURLs = pAliasedURLs;
  }
}
