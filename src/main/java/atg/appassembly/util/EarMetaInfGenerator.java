package atg.appassembly.util;

import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.applauncher.AppModuleInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Points the web application that starts Nucleus at its config path: the context parameter
 * atg.nucleus.configPath of its WEB-INF/web.xml (read by atg.servlet.NucleusServlet) and
 * atg.nucleus.initialService.
 */
public class EarMetaInfGenerator {

  /** The context parameter naming the config path */
  public static final String CONFIG_PATH_PARAM = "atg.nucleus.configPath";

  /** The context parameter naming the initial service */
  public static final String INITIAL_SERVICE_PARAM = "atg.nucleus.initialService";

  /**
   * Sets the config path context parameter of the web application that starts Nucleus (other
   * web modules are left as they are): with the installation's config folders, their absolute
   * paths; else the folders imported into WEB-INF/ATG-INF, relative to the web application.
   * A web application without web.xml gets one.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @param pJInfo the web module
   * @param pModuleDestDir the web module's folder in the application
   * @exception IOException if web.xml cannot be read or written
   * @exception JAXBException declared for the callers; web.xml is edited through DOM here
   */
  public static void createOrUpdateBootstrapContextParam(EarPreferences pPrefs, EarInfo pEarInfo,
                                                         J2EEModuleInfo pJInfo, File pModuleDestDir)
    throws IOException, JAXBException
  {
    if (!pJInfo.isEnterpriseNucleusWar() || !pModuleDestDir.isDirectory())
      return;
    String configPath;
    if (pPrefs.getUseInstallDirsConfig())
      configPath = J2EEModuleHandler.computeConfigPath(pPrefs, pEarInfo, pPrefs.isLiveconfig());
    else
      configPath = computeImportedConfigPath(pPrefs, pEarInfo);

    TomcatUtils utils = TomcatUtils.get();
    File webXml = new File(new File(pModuleDestDir, J2EEModuleHandler.WEB_INF_DIR), "web.xml");
    Document doc;
    Element webApp;
    if (webXml.isFile()) {
      doc = utils.parseDocument(webXml);
      webApp = doc.getDocumentElement();
    }
    else {
      doc = utils.newDocument();
      webApp = doc.createElementNS("http://xmlns.jcp.org/xml/ns/javaee", "web-app");
      webApp.setAttribute("version", "4.0");
      doc.appendChild(webApp);
    }
    boolean changed = setContextParam(doc, webApp, CONFIG_PATH_PARAM, configPath);
    if (findContextParam(webApp, INITIAL_SERVICE_PARAM) == null)
      changed |= setContextParam(doc, webApp, INITIAL_SERVICE_PARAM, "/Initial");
    if (changed)
      utils.writeDocument(doc, webXml);
  }

  /**
   * The config folders imported into WEB-INF/ATG-INF, each module's ATG-Config-Path entries
   * (and ATG-LiveConfig-Path ones with liveconfig), from the last module to the first.
   */
  static String computeImportedConfigPath(EarPreferences pPrefs, EarInfo pEarInfo) {
    List<String> dirs = new ArrayList<String>();
    DynModuleInfo[] modules = pEarInfo.getAllDynModules();
    String atgInf = J2EEModuleHandler.WEB_INF_DIR + "/" + J2EEModuleHandler.ATG_INF_DIR + "/";
    for (int i = modules.length - 1; i >= 0; i--) {
      AppModuleInterface module = modules[i].getAppModule();
      String base = atgInf + module.getName().replace('.', '/') + "/";
      addEntries(dirs, base, module.getListAttribute(J2EEModuleHandler.sConfigPaths[0]));
      if (pPrefs.isLiveconfig())
        addEntries(dirs, base, module.getListAttribute(J2EEModuleHandler.sConfigPaths[1]));
    }
    return String.join(File.pathSeparator, dirs);
  }

  static void addEntries(List<String> pDirs, String pBase, List<String> pEntries) {
    if (pEntries == null)
      return;
    for (String entry : pEntries) {
      for (String part : entry.split(";")) {
        part = part.trim();
        if (part.length() > 0 && !new File(part).isAbsolute())
          pDirs.add(pBase + part);
      }
    }
  }

  static Element findContextParam(Element pWebApp, String pName) {
    NodeList params = pWebApp.getElementsByTagNameNS("*", "context-param");
    if (params.getLength() == 0)
      params = pWebApp.getElementsByTagName("context-param");
    for (int i = 0; i < params.getLength(); i++) {
      Element param = (Element) params.item(i);
      Element name = child(param, "param-name");
      if (name != null && pName.equals(name.getTextContent().trim()))
        return param;
    }
    return null;
  }

  static Element child(Element pParent, String pName) {
    for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE
          && (pName.equals(n.getLocalName()) || pName.equals(n.getNodeName())))
        return (Element) n;
    }
    return null;
  }

  /** Sets a context parameter, adding it first in the web-app if missing; true if changed */
  static boolean setContextParam(Document pDoc, Element pWebApp, String pName, String pValue) {
    String ns = pWebApp.getNamespaceURI();
    Element param = findContextParam(pWebApp, pName);
    if (param == null) {
      param = pDoc.createElementNS(ns, "context-param");
      Element name = pDoc.createElementNS(ns, "param-name");
      name.setTextContent(pName);
      param.appendChild(name);
      Element value = pDoc.createElementNS(ns, "param-value");
      value.setTextContent(pValue);
      param.appendChild(value);
      Element first = null;
      for (Node n = pWebApp.getFirstChild(); n != null && first == null; n = n.getNextSibling()) {
        if (n.getNodeType() == Node.ELEMENT_NODE && !"display-name".equals(n.getLocalName())
            && !"display-name".equals(n.getNodeName()) && !"description".equals(n.getLocalName()))
          first = (Element) n;
      }
      pWebApp.insertBefore(param, first);
      return true;
    }
    Element value = child(param, "param-value");
    if (value == null) {
      value = pDoc.createElementNS(ns, "param-value");
      param.appendChild(value);
    }
    if (pValue.equals(value.getTextContent().trim()))
      return false;
    value.setTextContent(pValue);
    return true;
  }
}
