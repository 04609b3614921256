package atg.service.pipeline;

import static atg.dms.patchbay.PatchBayManager.children;
import static atg.dms.patchbay.PatchBayManager.openDefinition;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs pipeline chains. The chains are read at start from the definition file, an XML document
 * of this form:
 * <pre>
 * &lt;pipelinemanager&gt;
 *   &lt;pipelinechain name="purge" headlink="check" transaction="TX_REQUIRED"
 *                  resultclassname="atg.service.pipeline.PipelineResultImpl"&gt;
 *     &lt;pipelinelink name="check" transaction="TX_MANDATORY"&gt;
 *       &lt;processor jndi="/atg/purge/CanPurge"/&gt;
 *       &lt;transition returnvalue="1" link="purge"/&gt;
 *     &lt;/pipelinelink&gt;
 *     &lt;pipelinelink name="purge"&gt;
 *       &lt;processor class="my.PurgeProcessor"/&gt;
 *     &lt;/pipelinelink&gt;
 *   &lt;/pipelinechain&gt;
 * &lt;/pipelinemanager&gt;
 * </pre>
 * A processor is a Nucleus component (jndi) or a new instance of a class (class). Each link
 * runs its processor; the code it returns picks the transition to the next link. The chain
 * ends when a processor returns STOP_CHAIN_EXECUTION_AND_COMMIT (0), when the code has no
 * transition, or when a processor returns STOP_CHAIN_EXECUTION_AND_ROLLBACK or throws, which
 * rolls back the chain's transaction. A prependpipelinelink comes before the head link; its
 * oldheadtransition leads to the former head.
 */
public class PipelineManager extends GenericService implements XMLConstants {

  /** Link to the head of the chain that a prepended link's oldheadtransition names. */
  private static final String OLD_HEAD = "";

  //-------------------------------------
  // property: definitionFile
  private String mDefinitionFile;

  /**
   * Sets the chain definition: a file name, or a resource name on the class path.
   * @param pDefinitionFile the definition
   */
  public void setDefinitionFile(String pDefinitionFile) { mDefinitionFile = pDefinitionFile; }

  /** @return the chain definition's file or resource name */
  public String getDefinitionFile() { return mDefinitionFile; }

  //-------------------------------------
  // property: transactionManager
  private TransactionManager mTransactionManager;

  /**
   * Sets the transaction manager the chains' and links' transaction modes use. Without one,
   * the chains run outside any transaction demarcation.
   * @param pTransactionManager the manager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** @return the transaction manager */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  /** The chains by name. */
  private final Map<String, PipelineChain> mChains = new LinkedHashMap<String, PipelineChain>();

  //-------------------------------------
  // Life cycle

  /**
   * Reads the definition file.
   */
  @Override
  public void doStartService() throws ServiceException {
    if (getDefinitionFile() == null)
      throw new ServiceException("No definitionFile set for pipeline manager " + getAbsoluteName());
    try {
      loadDefinition(getDefinitionFile());
    }
    catch (PipelineManagerException exc) {
      throw new ServiceException(exc);
    }
  }

  /**
   * Reads chains from a definition file or resource, adding them to those known.
   * @param pDefinition the file or resource name
   * @exception PipelineManagerException if it cannot be read or is not valid
   */
  public synchronized void loadDefinition(String pDefinition) throws PipelineManagerException {
    InputStream in = null;
    try {
      in = openDefinition(pDefinition);
      if (in == null)
        throw new PipelineManagerException("Pipeline definition " + pDefinition + " not found");
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      Document doc = factory.newDocumentBuilder().parse(in);
      Element root = doc.getDocumentElement();
      if (!PIPELINEMANAGER.equals(root.getTagName()))
        throw new InvalidTagException("Expected <" + PIPELINEMANAGER + "> but found <" + root.getTagName() + ">");
      Map<String, PipelineChain> read = new LinkedHashMap<String, PipelineChain>();
      for (Element elem : children(root, PIPELINECHAIN)) {
        PipelineChain chain = buildChain(elem);
        if (read.containsKey(chain.mName))
          throw new DuplicateChainException("Chain " + chain.mName + " is defined twice in " + pDefinition);
        read.put(chain.mName, chain);
      }
      mChains.putAll(read);
      if (isLoggingDebug())
        logDebug("Read pipeline chains " + read.keySet() + " from " + pDefinition);
    }
    catch (PipelineManagerException exc) {
      throw exc;
    }
    catch (Exception exc) {
      throw new PipelineManagerException("Cannot read pipeline definition " + pDefinition, exc);
    }
    finally {
      if (in != null) {
        try { in.close(); } catch (IOException exc) { }
      }
    }
  }

  private PipelineChain buildChain(Element pElem) throws Exception {
    PipelineChain chain = new PipelineChain();
    chain.mName = pElem.getAttribute(NAME);
    if (chain.mName.length() == 0)
      throw new CreateChainException("A <" + PIPELINECHAIN + "> has no name");
    chain.mHeadLink = pElem.getAttribute(HEADLINK);
    chain.mTransactionMode = pElem.getAttribute(TRANSACTIONMODE);
    chain.mResultClassName = pElem.getAttribute(RESULTCLASSNAME);
    chain.mEnabled = !"false".equalsIgnoreCase(pElem.getAttribute(ENABLED));
    for (Element linkElem : children(pElem, PIPELINELINK)) {
      PipelineLink link = buildLink(chain, linkElem);
      chain.mLinks.put(link.mName, link);
    }
    if (chain.mHeadLink.length() == 0 && !chain.mLinks.isEmpty())
      chain.mHeadLink = chain.mLinks.keySet().iterator().next();
    for (Element linkElem : children(pElem, PREPENDPIPELINELINK)) {
      PipelineLink link = buildLink(chain, linkElem);
      String oldHead = chain.mHeadLink;
      for (Map.Entry<Integer, String> entry : link.mTransitions.entrySet()) {
        if (OLD_HEAD.equals(entry.getValue()))
          entry.setValue(oldHead);
      }
      chain.mLinks.put(link.mName, link);
      chain.mHeadLink = link.mName;
    }
    if (chain.mHeadLink != null && chain.mHeadLink.length() > 0 && !chain.mLinks.containsKey(chain.mHeadLink))
      throw new CreateChainException("Head link " + chain.mHeadLink + " of chain " + chain.mName + " is not defined");
    for (PipelineLink link : chain.mLinks.values()) {
      for (String to : link.mTransitions.values()) {
        if (!chain.mLinks.containsKey(to))
          throw new CreateLinkException("Link " + link.mName + " of chain " + chain.mName
                                        + " has a transition to undefined link " + to);
      }
    }
    return chain;
  }

  private PipelineLink buildLink(PipelineChain pChain, Element pElem) throws Exception {
    PipelineLink link = new PipelineLink();
    link.mName = pElem.getAttribute(NAME);
    if (link.mName.length() == 0)
      throw new CreateLinkException("A link of chain " + pChain.mName + " has no name");
    link.mTransactionMode = pElem.getAttribute(TRANSACTIONMODE);
    List<Element> processors = children(pElem, PROCESSOR);
    if (processors.size() != 1)
      throw new CreateLinkException("Link " + link.mName + " of chain " + pChain.mName + " must have one <" + PROCESSOR + ">");
    link.mProcessor = createProcessor(processors.get(0));
    for (Element transElem : children(pElem, TRANSITION)) {
      TransitionConfiguration trans = new TransitionConfiguration();
      trans.buildFromXML(transElem);
      trans.setFromLink(link.mName);
      link.mTransitions.put(parseCode(trans.getReturnValue(), link), trans.getToLink());
    }
    for (Element transElem : children(pElem, OLDHEADTRANSITION)) {
      TransitionConfiguration trans = new TransitionConfiguration();
      trans.buildFromXML(transElem);
      trans.setOldHeadTransition(true);
      link.mTransitions.put(parseCode(trans.getReturnValue(), link), OLD_HEAD);
    }
    return link;
  }

  private Integer parseCode(String pValue, PipelineLink pLink) throws CreateLinkException {
    try {
      return Integer.valueOf(pValue.trim());
    }
    catch (NumberFormatException exc) {
      throw new CreateLinkException("Transition of link " + pLink.mName + " has a return value that is not a number: " + pValue);
    }
  }

  private PipelineProcessor createProcessor(Element pElem) throws Exception {
    String jndi = pElem.getAttribute(JNDI);
    if (jndi.length() > 0) {
      String path = jndi.startsWith("dynamo:") ? jndi.substring("dynamo:".length()) : jndi;
      Object comp = resolveName(path);
      if (!(comp instanceof PipelineProcessor))
        throw new CreateLinkException("Component " + jndi + " is not a pipeline processor: " + comp);
      return (PipelineProcessor) comp;
    }
    String className = pElem.getAttribute(CLASS);
    if (className.length() == 0)
      className = pElem.getAttribute(CLASSNAME);
    if (className.length() == 0)
      throw new CreateLinkException("A <" + PROCESSOR + "> names neither a jndi path nor a class");
    Object proc = Class.forName(className).getDeclaredConstructor().newInstance();
    if (!(proc instanceof PipelineProcessor))
      throw new CreateLinkException("Class " + className + " is not a pipeline processor");
    return (PipelineProcessor) proc;
  }

  //-------------------------------------
  // Running

  /**
   * @return the names of the chains
   */
  public synchronized String[] getChainIds() {
    return mChains.keySet().toArray(new String[mChains.size()]);
  }

  /**
   * Tells if a chain exists and is enabled.
   * @param pChainId the chain
   * @return true if it can run
   */
  public synchronized boolean isChainEnabled(String pChainId) {
    PipelineChain chain = mChains.get(pChainId);
    return chain != null && chain.mEnabled;
  }

  /**
   * Runs a chain.
   * @param pChainId the chain's name
   * @param pParam the parameter handed to each processor
   * @return the chain's result
   * @exception RunProcessException if the chain is unknown or disabled, or a processor fails
   */
  public PipelineResult runProcess(String pChainId, Object pParam) throws RunProcessException {
    PipelineChain chain;
    synchronized (this) {
      chain = mChains.get(pChainId);
    }
    if (chain == null)
      throw new RunProcessException("No pipeline chain " + pChainId + " in " + getAbsoluteName());
    if (!chain.mEnabled)
      throw new RunProcessException("Pipeline chain " + pChainId + " is disabled");
    PipelineResult result = createResult(chain);

    TransactionDemarcation td = begin(chain.mTransactionMode);
    boolean rollback = true;
    try {
      rollback = runLinks(chain, pParam, result);
    }
    finally {
      end(td, rollback);
    }
    return result;
  }

  /**
   * Runs the links of a chain from its head.
   * @return true if the chain's transaction must roll back
   */
  private boolean runLinks(PipelineChain pChain, Object pParam, PipelineResult pResult) throws RunProcessException {
    PipelineLink link = pChain.mHeadLink == null ? null : pChain.mLinks.get(pChain.mHeadLink);
    while (link != null) {
      if (isLoggingDebug())
        logDebug("Chain " + pChain.mName + ": running link " + link.mName);
      int code;
      TransactionDemarcation td = begin(link.mTransactionMode);
      boolean rollback = true;
      try {
        code = link.mProcessor.runProcess(pParam, pResult);
        rollback = code == PipelineProcessor.STOP_CHAIN_EXECUTION_AND_ROLLBACK;
      }
      catch (RunProcessException exc) {
        throw exc;
      }
      catch (Exception exc) {
        throw new RunProcessException("Processor of link " + link.mName + " in chain " + pChain.mName + " failed", exc);
      }
      finally {
        end(td, rollback);
      }
      pResult.setReturnCode(code);
      if (code == PipelineProcessor.STOP_CHAIN_EXECUTION_AND_COMMIT)
        return false;
      if (code == PipelineProcessor.STOP_CHAIN_EXECUTION_AND_ROLLBACK)
        return true;
      if (!declares(link.mProcessor, code))
        throw new RunProcessException(new TransitionException("Processor of link " + link.mName + " in chain "
                                      + pChain.mName + " returned undeclared code " + code));
      String next = link.mTransitions.get(Integer.valueOf(code));
      link = next == null ? null : pChain.mLinks.get(next);
    }
    return false;
  }

  private boolean declares(PipelineProcessor pProcessor, int pCode) {
    int[] codes = pProcessor.getRetCodes();
    if (codes == null)
      return true;
    for (int i = 0; i < codes.length; i++) {
      if (codes[i] == pCode)
        return true;
    }
    return false;
  }

  private PipelineResult createResult(PipelineChain pChain) throws RunProcessException {
    if (pChain.mResultClassName == null || pChain.mResultClassName.length() == 0)
      return new PipelineResultImpl();
    try {
      return (PipelineResult) Class.forName(pChain.mResultClassName).getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new RunProcessException("Cannot create result " + pChain.mResultClassName + " of chain " + pChain.mName, exc);
    }
  }

  /** Maps a transaction attribute (TX_REQUIRED ...) to a demarcation mode, or 0 for none. */
  static int transactionMode(String pMode) {
    if (pMode == null || pMode.length() == 0)
      return 0;
    String mode = pMode.toUpperCase().replace("TX_", "");
    if (mode.equals("REQUIRED")) return TransactionDemarcation.REQUIRED;
    if (mode.equals("REQUIRES_NEW")) return TransactionDemarcation.REQUIRES_NEW;
    if (mode.equals("SUPPORTS")) return TransactionDemarcation.SUPPORTS;
    if (mode.equals("NOT_SUPPORTED")) return TransactionDemarcation.NOT_SUPPORTED;
    if (mode.equals("MANDATORY")) return TransactionDemarcation.MANDATORY;
    if (mode.equals("NEVER")) return TransactionDemarcation.NEVER;
    return 0;
  }

  private TransactionDemarcation begin(String pMode) throws RunProcessException {
    int mode = transactionMode(pMode);
    if (mode == 0 || getTransactionManager() == null)
      return null;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(getTransactionManager(), mode);
    }
    catch (TransactionDemarcationException exc) {
      throw new RunProcessException(exc);
    }
    return td;
  }

  private void end(TransactionDemarcation pTd, boolean pRollback) throws RunProcessException {
    if (pTd == null)
      return;
    try {
      pTd.end(pRollback);
    }
    catch (TransactionDemarcationException exc) {
      throw new RunProcessException(exc);
    }
  }

  /** A chain as read from the definition. */
  static class PipelineChain {
    String mName;
    String mHeadLink;
    String mTransactionMode;
    String mResultClassName;
    boolean mEnabled = true;
    final Map<String, PipelineLink> mLinks = new LinkedHashMap<String, PipelineLink>();
  }

  /** A link of a chain. */
  static class PipelineLink {
    String mName;
    String mTransactionMode;
    PipelineProcessor mProcessor;
    final Map<Integer, String> mTransitions = new HashMap<Integer, String>();
  }
}
