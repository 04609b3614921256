package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;

import java.io.File;

/**
 * Puts the J2EE modules of an application into the folder being assembled.
 */
public interface ModuleHandler {

  /**
   * Inserts a J2EE module.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @param pJInfo the module
   * @param pEarFile the folder being assembled
   * @return the file or folder written, or null if nothing was
   * @exception ApplicationAssemblerException if the module cannot be inserted
   */
  public File insertJ2EEModule(EarPreferences pPrefs, EarInfo pEarInfo, J2EEModuleInfo pJInfo, File pEarFile)
    throws ApplicationAssemblerException;

  /**
   * Runs once all modules are inserted.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @param pEarFile the folder assembled
   * @exception ApplicationAssemblerException if cleaning up fails
   */
  public void cleanUpUnpackedEarDirectory(EarPreferences pPrefs, EarInfo pEarInfo, File pEarFile)
    throws ApplicationAssemblerException;
}
