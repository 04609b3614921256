/*
 * Extends MetaInfGeneratorImpl with five methods whose bodies are empty, so asking this generator
 * for an application XML, an EAR manifest or any of the three JBoss descriptors writes no file and
 * throws nothing.
 */
package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;

import java.io.File;

public class TomcatMetaInfGenerator extends MetaInfGeneratorImpl {
	public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/11.2/assembler/src/assemblerJar/atg/appassembly/util/TomcatMetaInfGenerator.java#3 $$Change: 1174377 $";

	/**
	 * Shared instance created when the class loads; the field is public and not final, so callers
	 * can replace it.
	 */
	public static TomcatMetaInfGenerator INSTANCE = new TomcatMetaInfGenerator();

	/**
	 * Ignores every argument, so pFileAppXml is never created or changed.
	 */
	public void createAppXml(EarPreferences pPrefs, EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException {
		// Don't do nothin'
	}
	
	public void createEarManifest(EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException {
		// Don't do nothin'
	}
	
	public void createJBossAppXml(File pMetaInf, boolean pAddJbossClassPathService) throws ApplicationAssemblerException {
		// Don't do nothin'
	}
	
	public void createJbossClasspathServiceXml(File pDestinationFile, String[] pClasspaths) throws ApplicationAssemblerException {
		// Don't do nothin'
	}
	
	public void createJbossDeploymentStructureXml(File pMetaInf) throws ApplicationAssemblerException {
		// Don't do nothin'
	}
}
