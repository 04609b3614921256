package atg.servlet.sessionsaver;

public interface SessionBackupOption {
  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SessionBackupOption.java#3 $$Change: 1174377 $";

  /**
   * Queried to decide whether a backup must be taken.
   */
  boolean isBackupRequired();
  /**
   *  backup method will call this method to tell that the backup type can turn off its
   *  dirty flag. (every time backup is called but return early, you need to remember to set the flag!)
   *  (e.g. when it finds that nothing has changed so it can return early but at least against future backups regardless of what happens)
   **/
  void backedUp();
}
