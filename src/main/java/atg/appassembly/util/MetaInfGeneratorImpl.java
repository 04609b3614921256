package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the META-INF content of a J2EE EAR: application.xml, the manifest and the JBoss
 * descriptors.
 */
public class MetaInfGeneratorImpl implements MetaInfGenerator {

  /** The generator of a J2EE EAR */
  public static MetaInfGeneratorImpl INSTANCE = new MetaInfGeneratorImpl();

  /** The file name of the JBoss class path service descriptor, at the root of the EAR */
  public static final String JBOSS_CLASSPATH_SERVICE_FILE = "atg-classpath-service.xml";

  @Override
  public void createAppXml(EarPreferences pPrefs, EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException {
    Document doc = TomcatUtils.get().newDocument();
    Element app = doc.createElement("application");
    app.setAttribute("xmlns", "http://xmlns.jcp.org/xml/ns/javaee");
    app.setAttribute("version", "7");
    doc.appendChild(app);
    StringBuilder name = new StringBuilder();
    DynModuleInfo[] top = pEarInfo.getTopLevelDynModules();
    for (int i = 0; i < top.length; i++)
      name.append(i > 0 ? "," : "").append(top[i].getName());
    appendText(doc, app, "display-name", name.toString());

    List<J2EEModuleInfo> modules = new ArrayList<J2EEModuleInfo>();
    DynModuleInfo[] all = pEarInfo.getAllDynModules();
    for (int i = 0; i < all.length; i++)
      for (J2EEModuleInfo j : all[i].getJ2EEModules())
        modules.add(j);
    if (pEarInfo.getExtraJ2eeModules() != null)
      for (J2EEModuleInfo j : pEarInfo.getExtraJ2eeModules())
        modules.add(j);
    for (J2EEModuleInfo j : modules) {
      Element module = doc.createElement("module");
      app.appendChild(module);
      String uri = j.getOutputDirectoryName() != null ? j.getOutputDirectoryName() : j.getModuleURI();
      if (j.getModuleType() == J2EEModuleInfo.WEB_MODULE) {
        Element web = doc.createElement("web");
        module.appendChild(web);
        appendText(doc, web, "web-uri", uri);
        appendText(doc, web, "context-root", j.getContextRoot());
      }
      else {
        appendText(doc, module, "ejb", uri);
      }
    }
    write(doc, pFileAppXml);
  }

  /** Writes a document, failing with the assembler's exception */
  static void write(Document pDoc, File pFile) throws ApplicationAssemblerException {
    try {
      TomcatUtils.get().writeDocument(pDoc, pFile);
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Unable to write " + pFile, exc);
    }
  }

  static void appendText(Document pDoc, Element pParent, String pName, String pText) {
    Element e = pDoc.createElement(pName);
    e.setTextContent(pText);
    pParent.appendChild(e);
  }

  @Override
  public void createEarManifest(EarInfo pEarInfo, File pFileManifest) throws ApplicationAssemblerException {
    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    StringBuilder modules = new StringBuilder();
    DynModuleInfo[] top = pEarInfo.getTopLevelDynModules();
    for (int i = 0; i < top.length; i++)
      modules.append(i > 0 ? " " : "").append(top[i].getName());
    main.putValue("ATG-Required", modules.toString());
    pFileManifest.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(pFileManifest)) {
      manifest.write(out);
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Unable to write " + pFileManifest, exc);
    }
  }

  @Override
  public void createJbossClasspathServiceXml(File pDestinationFile, String[] pClasspaths) throws ApplicationAssemblerException {
    Document doc = TomcatUtils.get().newDocument();
    Element server = doc.createElement("server");
    doc.appendChild(server);
    for (String path : pClasspaths) {
      File f = new File(path);
      Element cp = doc.createElement("classpath");
      if (f.isDirectory()) {
        cp.setAttribute("codebase", f.toURI().toString());
      }
      else {
        cp.setAttribute("codebase", f.getAbsoluteFile().getParentFile().toURI().toString());
        cp.setAttribute("archives", f.getName());
      }
      server.appendChild(cp);
    }
    write(doc, new File(pDestinationFile, JBOSS_CLASSPATH_SERVICE_FILE));
  }

  @Override
  public void createJbossDeploymentStructureXml(File pMetaInf) throws ApplicationAssemblerException {
    Document doc = TomcatUtils.get().newDocument();
    Element root = doc.createElement("jboss-deployment-structure");
    doc.appendChild(root);
    appendText(doc, root, "ear-subdeployments-isolated", "false");
    write(doc, new File(pMetaInf, "jboss-deployment-structure.xml"));
  }

  @Override
  public List moduleURIList(File pAppXml) throws ApplicationAssemblerException {
    List<String> uris = new ArrayList<String>();
    if (!pAppXml.isFile())
      return uris;
    try {
      Document doc = TomcatUtils.get().parseDocument(pAppXml);
      NodeList modules = doc.getElementsByTagName("module");
      for (int i = 0; i < modules.getLength(); i++) {
        for (Node n = modules.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
          if (n.getNodeType() != Node.ELEMENT_NODE)
            continue;
          String name = n.getNodeName();
          if ("web".equals(name)) {
            NodeList webUri = ((Element) n).getElementsByTagName("web-uri");
            if (webUri.getLength() > 0)
              uris.add(webUri.item(0).getTextContent().trim());
          }
          else if ("ejb".equals(name) || "java".equals(name) || "connector".equals(name)) {
            uris.add(n.getTextContent().trim());
          }
        }
      }
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Unable to read " + pAppXml, exc);
    }
    return uris;
  }
}
