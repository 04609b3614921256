/*
 * Turns a gsa-template XML document into repository definitions or runs its data operations,
 * depending on the pass handed to addToTemplate. For passes 1 and 3, parseItemDescriptor builds
 * each item type with its tables and properties. Item-type names it can't resolve yet go into the
 * ParserContext, and finishItemDescriptors resolves them, marks id properties and applies
 * descriptor-level settings once every type in the file exists. For any other pass, the operation
 * elements are queued on the repository's deferred list or run at once, each in its own
 * transaction. The context also carries the tag-to-id map that add-item fills and later operations
 * read, and convertStringToValue and valueToText are the two directions of the text form used by
 * set-property.
 */
package atg.adapter.gsa.xml;

import atg.adapter.gsa.DatePropertyDescriptor;
import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSAView;
import atg.adapter.gsa.MapTable;
import atg.adapter.gsa.StringEnumPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.Utils;
import atg.core.util.DateDoodads;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.dp.Constants;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.rql.RqlStatement;
import atg.xml.tools.XMLToDOMParser;

import java.beans.FeatureDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the definition files (gsa-template XML, validated by
 * /atg/dtds/gsa/gsa_1.0.dtd) of a GSARepository: item descriptors, tables and properties, and
 * the data operations add-item, update-item, remove-item, query-items, print-item,
 * export-items, load-items.
 * <p>
 * Passes: 1 reads the item descriptors of a definition file, 2 runs its data operations
 * (deferred until the database is checked while the repository starts), 3 reads item
 * descriptors added later (the dynamic ones), 0 runs the operations of a saved cache dump.
 */
public class TemplateParser {

  /** The start of a file written by the repository (cache dump). */
  public static final String XML_FILE_HEADER = "<?xml version=\"1.0\" encoding=\"{0}\"?>\n\n<gsa-template>\n";

  /** The end of a file written by the repository (cache dump). */
  public static final String XML_FILE_FOOTER = "</gsa-template>\n";

  /** The line separator of the output. */
  public static final String NEW_LINE = System.getProperty("line.separator");

  /** The operation elements. */
  static final Set<String> OPERATIONS = new HashSet<String>(java.util.Arrays.asList(
    "add-item", "update-item", "remove-item", "remove-all-items", "query-items", "print-item",
    "export-items", "load-items", "print-ddl", "transaction", "rollback-transaction",
    "import-items", "dump-caches"));

  //-------------------------------------
  // entry points

  /**
   * Parses a template and adds it to the repository, writing the output of its operations to
   * the given writer.
   */
  public static void addToTemplate(InputStream pIn, String pFileName, XMLToDOMParser pParser,
                                   GSARepository pRepository, int pPass, PrintWriter pOut)
    throws RepositoryException, IOException
  {
    // Delegates with pDeferOperations false and a fresh context, so only pass 2 is queued, and
    // only while the repository exposes a deferred list.
    addToTemplate(pIn, pFileName, pParser, pRepository, pPass, false, pOut, null);
  }

  /**
   * Parses a template and adds it to the repository; the output of its operations goes to
   * standard output.
   */
  public static void addToTemplate(InputStream pIn, String pFileName, XMLToDOMParser pParser,
                                   GSARepository pRepository, int pPass)
    throws RepositoryException, IOException
  {
    addToTemplate(pIn, pFileName, pParser, pRepository, pPass, false, null, null);
  }

  /**
   * Parses a template and adds it to the repository.
   *
   * @param pIn the template
   * @param pFileName its name, for messages (may be null)
   * @param pParser the DOM parser
   * @param pRepository the repository
   * @param pPass 1: item descriptors, 2: operations, 3: item descriptors added later,
   *   0: operations of a cache dump
   * @param pDeferOperations true to add the operations of any pass to the repository's list of
   *   deferred operations while it starts (pass 2 always is)
   * @param pOut where operations print (standard output if null)
   * @param pContext the ParserContext to use, or null for a new one
   */
  public static void addToTemplate(InputStream pIn, String pFileName, XMLToDOMParser pParser,
                                   GSARepository pRepository, int pPass, boolean pDeferOperations,
                                   PrintWriter pOut, Object pContext)
    throws RepositoryException, IOException
  {
    // The placeholder keeps error texts readable when no name is given; the same name is stored in
    // the context and prefixes every later message for this file.
    String fileName = (pFileName == null) ? "(template)" : pFileName;
    Document doc;
    // The handler counts validation problems instead of aborting the parse, so a template that
    // breaks its DTD can still be read (see the warning below).
    GSAErrorHandler handler = new GSAErrorHandler(pRepository, fileName);
    try {
      // a template is validated when it names its DTD
      byte[] bytes = pIn.readAllBytes();
      // Only the first 2048 bytes are searched for a DOCTYPE, decoded as ISO-8859-1 so every byte
      // maps to one char whatever the real encoding; a declaration placed later leaves validation
      // off.
      String start = new String(bytes, 0, Math.min(bytes.length, 2048), "ISO-8859-1");
      // The DOM parser reads from the buffered copy because readAllBytes has already consumed the
      // caller's stream.
      doc = pParser.parse(new java.io.ByteArrayInputStream(bytes), start.contains("<!DOCTYPE"), handler);
    }
    catch (SAXException exc) {
      // SAX failures are wrapped so callers only deal with RepositoryException and IOException.
      throw new RepositoryException("Unable to parse " + fileName + ": " + exc.getMessage(), exc);
    }
    // Validation errors only produce a warning with their count; the document is still processed.
    if (handler.getErrorCount() > 0 && pRepository.isLoggingWarning())
      pRepository.logWarning(fileName + ": " + handler.getErrorCount() + " validation error(s)");
    Element root = doc.getDocumentElement();
    // The fallback writer wraps System.out with autoflush on, so each println is visible at once.
    PrintWriter out = (pOut == null) ? new PrintWriter(System.out, true) : pOut;
    // A caller-supplied ParserContext keeps its tags and resolve setting across files; anything
    // else, including null, yields a new context. The file name and writer are replaced on every
    // call either way.
    ParserContext context = (pContext instanceof ParserContext) ? (ParserContext) pContext : new ParserContext();
    context.setFileName(fileName);
    context.setOut(out);

    // Passes 1 and 3 take the same descriptor path; every other value, 0 and 2 included, falls to
    // the operation branch.
    if (pPass == 1 || pPass == 3) {
      List<GSAItemDescriptor> added = new ArrayList<GSAItemDescriptor>();
      // Names registered before this file are remembered so that a failure can tell which
      // descriptors this call added; a null name array means none existed.
      Set<String> known = new HashSet<String>();
      String[] names = pRepository.getItemDescriptorNames();
      if (names != null)
        known.addAll(java.util.Arrays.asList(names));
      try {
        // Elements are read in document order, so a super-type or copy-from source must come
        // earlier in this file or from an earlier file.
        for (Element e : children(root, "item-descriptor"))
          added.add(parseItemDescriptor(e, pRepository, context));
        // Runs once after every element is read, so a property may name an item type that is
        // declared further down the same file.
        finishItemDescriptors(pRepository, added, context);
      }
      catch (RepositoryException | RuntimeException exc) {
        // a broken file leaves none of the item types it added
        String[] now = pRepository.getItemDescriptorNames();
        // Any name missing from the snapshot was added by this call; its view is removed before
        // the descriptor itself. Descriptors that existed before and were extended by this file
        // are left as they are.
        for (int i = 0; now != null && i < now.length; i++) {
          if (known.contains(now[i]))
            continue;
          RepositoryItemDescriptor d = pRepository.getItemDescriptor(now[i]);
          if (d.getRepositoryView() != null)
            pRepository.removeView(d.getRepositoryView());
          pRepository.removeItemDescriptor(d);
        }
        // Clearing the pending state keeps a reused context from carrying this file's half-read
        // types into the next file.
        context.getElements().clear();
        context.getPrimaryTables().clear();
        context.getReferences().clear();
        // Repository exceptions keep their own message; runtime exceptions are wrapped with the
        // file name prepended.
        if (exc instanceof RepositoryException)
          throw (RepositoryException) exc;
        throw new RepositoryException(fileName + ": " + exc, exc);
      }
    }
    else {
      // Only direct children of the root whose tag is in OPERATIONS are kept, in document order;
      // item-descriptor and unknown tags are skipped.
      List<Element> ops = new ArrayList<Element>();
      for (Element e : children(root, null)) {
        if (OPERATIONS.contains(e.getTagName()))
          ops.add(e);
      }
      // A file with no operations returns here without touching the deferred list.
      if (ops.isEmpty())
        return;
      // The array layout must match the casts in loadOperationElements: repository, operation
      // list, context, writer.
      Object[] args = new Object[] { pRepository, ops, context, out };
      // A null list means the repository is not collecting deferred work, and then even pass 2
      // runs at once. For example pass 0 with pDeferOperations false runs now even while the list
      // exists; with it true, the operations are queued.
      List<Object[]> deferred = pRepository.getLoadOperationElementsArgs();
      if (deferred != null && (pPass == 2 || pDeferOperations))
        deferred.add(args);
      else
        loadOperationElements(args);
    }
    // Flushes even a caller-supplied writer, so output of operations run directly is visible
    // before returning.
    out.flush();
  }

  /**
   * Runs deferred operations: the arguments are the repository, the list of operation
   * elements, the ParserContext and the PrintWriter.
   */
  public static void loadOperationElements(Object[] pArgs) throws RepositoryException {
    // The positions follow the array built in addToTemplate; a differently ordered array fails
    // with a ClassCastException here.
    GSARepository repository = (GSARepository) pArgs[0];
    List<Element> ops = (List<Element>) pArgs[1];
    ParserContext context = (ParserContext) pArgs[2];
    PrintWriter out = (PrintWriter) pArgs[3];
    // Resets the context's writer, since a later addToTemplate call sharing this context may have
    // replaced it before a deferred run.
    context.setOut(out);
    // Keeps only the first failure, so every remaining operation is still tried; each failure is
    // logged on its own as it happens.
    RepositoryException first = null;
    for (Element op : ops) {
      try {
        // Each top-level element gets its own transaction, so a failing operation does not undo
        // the ones before it.
        runInTransaction(repository, op, context);
      }
      catch (RepositoryException | RuntimeException exc) {
        if (repository.isLoggingError())
          repository.logError(context.getFileName() + ": <" + op.getTagName() + ">: " + exc.getMessage(), exc);
        // Runtime exceptions are wrapped so the method only throws RepositoryException; later
        // failures are logged but not rethrown.
        if (first == null)
          first = (exc instanceof RepositoryException) ? (RepositoryException) exc
            : new RepositoryException(exc.toString(), exc);
      }
    }
    out.flush();
    if (first != null)
      throw first;
  }

  //-------------------------------------
  // item descriptors

  /** Returns the child elements with the given tag (all if null). */
  static List<Element> children(Element pParent, String pTag) {
    // Only direct children are returned, not deeper descendants; text, comment and other
    // non-element nodes are skipped, and a null tag keeps every element.
    List<Element> list = new ArrayList<Element>();
    NodeList nodes = pParent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element && (pTag == null || ((Element) n).getTagName().equals(pTag)))
        list.add((Element) n);
    }
    return list;
  }

  /** Returns the attribute's value, or null if absent or empty. */
  static String attr(Element pElement, String pName) {
    // An attribute set to the empty string counts as absent, so value="" behaves like no value
    // attribute at all.
    if (!pElement.hasAttribute(pName))
      return null;
    String v = pElement.getAttribute(pName);
    return (v.length() == 0) ? null : v;
  }

  /** Returns the boolean attribute (the default if absent). */
  static boolean attr(Element pElement, String pName, boolean pDefault) {
    String v = attr(pElement, pName);
    // Boolean.valueOf is true only for "true" in any case, so a present value such as "yes" or "1"
    // yields false rather than the default.
    return (v == null) ? pDefault : Boolean.valueOf(v.trim()).booleanValue();
  }

  /** Returns the text inside the element. */
  static String text(Element pElement) {
    // getTextContent joins the text of all descendants, including CDATA sections, without
    // trimming.
    return pElement.getTextContent();
  }

  /** Splits a comma separated list. */
  static String[] split(String pValue) {
    // Null stays null so callers can tell an absent list from an empty one; blank tokens are
    // dropped, so "a, ,b," gives ["a", "b"].
    if (pValue == null)
      return null;
    List<String> l = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(pValue, ",");
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      if (s.length() > 0)
        l.add(s);
    }
    return l.toArray(new String[l.size()]);
  }

  /**
   * Creates (or, if a file before this one defined it, extends) the item descriptor of an
   * item-descriptor element with its tables and properties.
   */
  static GSAItemDescriptor parseItemDescriptor(Element pElement, GSARepository pRepository,
                                               ParserContext pContext)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    // A descriptor found here came from an earlier element or file and is extended in place;
    // super-type and copy-from are then not read again.
    GSAItemDescriptor desc = (GSAItemDescriptor) pRepository.getItemDescriptor(name);
    boolean existing = (desc != null);
    if (!existing) {
      // The versioned descriptor class is used only in a VersionRepository and only when
      // versionable is not false; the attribute defaults to true.
      desc = (pRepository instanceof atg.adapter.version.VersionRepository && attr(pElement, "versionable", true)) ? new atg.adapter.version.VersionItemDescriptor(pRepository) : new GSAItemDescriptor(pRepository);
      // Descriptor and view are linked both ways before registration so lookups by name reach the
      // view at once.
      desc.setId(pRepository.generateItemDescriptorId());
      desc.setItemDescriptorName(name);
      GSAView view = new GSAView();
      view.setRepository(pRepository);
      view.setViewName(name);
      view.setItemDescriptor(desc);
      desc.setRepositoryView(view);
      // registered at once, so that the item types after it can name it as their super-type
      pRepository.addItemDescriptor(desc);
      pRepository.addView(view);
      String superType = attr(pElement, "super-type");
      if (superType != null) {
        // The super-type must already be registered; otherwise the file fails and addToTemplate
        // removes every type it added.
        GSAItemDescriptor parent = (GSAItemDescriptor) pRepository.getItemDescriptor(superType);
        if (parent == null)
          throw new RepositoryException(pContext.getFileName() + ": item-descriptor " + name +
                                        ": unknown super-type " + superType);
        desc.setSuperTypeDescriptor(parent);
      }
      String copyFrom = attr(pElement, "copy-from");
      // copy-from is honoured only without super-type; when both are given, the tables are not
      // copied.
      if (copyFrom != null && superType == null) {
        GSAItemDescriptor source = (GSAItemDescriptor) pRepository.getItemDescriptor(copyFrom);
        if (source == null)
          throw new RepositoryException(pContext.getFileName() + ": item-descriptor " + name +
                                        ": unknown copy-from " + copyFrom);
        copyTables(source, desc);
      }
    }

    // settings of the item descriptor
    String v;
    // Bean settings are applied only when their attribute is present, so an extending file changes
    // just what it names.
    FeatureDescriptor bean = desc.getBeanDescriptor();
    if ((v = attr(pElement, "display-name")) != null) bean.setDisplayName(v);
    if ((v = attr(pElement, "description")) != null) bean.setShortDescription(v);
    // hidden and expert are tested with hasAttribute so that an element leaving them out does not
    // reset a value set by an earlier file.
    if (pElement.hasAttribute("hidden")) bean.setHidden(attr(pElement, "hidden", false));
    if (pElement.hasAttribute("expert")) bean.setExpert(attr(pElement, "expert", false));
    if ((v = attr(pElement, "display-name-resource")) != null) bean.setValue("displayNameResource", v);
    if ((v = attr(pElement, "description-resource")) != null) bean.setValue("shortDescriptionResource", v);
    // When both id-space-name and id-space-names are given, the list is applied second and wins.
    if ((v = attr(pElement, "id-space-name")) != null) desc.setIdSpaceNames(new String[] { v });
    if ((v = attr(pElement, "id-space-names")) != null) desc.setIdSpaceNames(split(v));
    // Only the first character of id-separator is used; "::" acts as ":".
    if ((v = attr(pElement, "id-separator")) != null) desc.setIdSeparator(v.charAt(0));
    // "inherit" leaves the cache mode alone. For an existing descriptor the mode changes only when
    // the file writes the attribute itself, not when it comes from a DTD default (getSpecified
    // false); a new descriptor also takes the default.
    if ((v = attr(pElement, "cache-mode")) != null && !v.equals("inherit") &&
        (pElement.getAttributeNode("cache-mode").getSpecified() || !existing))
      desc.setCacheMode(v);
    try {
      // Numbers are trimmed first; a non-numeric value fails the whole descriptor through the
      // wrapped NumberFormatException.
      if ((v = attr(pElement, "item-cache-size")) != null) desc.setItemCacheSize(Integer.parseInt(v.trim()));
      if ((v = attr(pElement, "item-cache-timeout")) != null) desc.setItemCacheTimeout(Long.parseLong(v.trim()));
      if ((v = attr(pElement, "item-expire-timeout")) != null) desc.setItemExpireTimeout(Long.parseLong(v.trim()));
      // query-cache-size is applied only when the view is a GSAView, otherwise silently skipped.
      if ((v = attr(pElement, "query-cache-size")) != null && desc.getRepositoryView() instanceof GSAView)
        ((GSAView) desc.getRepositoryView()).setQueryCacheSize(Integer.parseInt(v.trim()));
    }
    catch (NumberFormatException exc) {
      throw new RepositoryException(pContext.getFileName() + ": item-descriptor " + name + ": " + exc.getMessage(), exc);
    }
    // writable is applied only when written in the file, so a DTD default cannot override a value
    // set before.
    if (pElement.hasAttribute("writable") && pElement.getAttributeNode("writable").getSpecified())
      desc.setWritable(attr(pElement, "writable", true));
    // content and folder only ever turn on; content="false" does not undo an earlier registration.
    if (attr(pElement, "content", false)) {
      desc.setContent(true);
      pRepository.addContentItemDescriptor(desc);
    }
    if (attr(pElement, "folder", false))
      pRepository.setFolderItemDescriptor(desc);
    if (attr(pElement, "use-id-for-path", false))
      desc.setUseIdForPath(true);
    // default="true" sets the repository default now; finishItemDescriptors also makes the first
    // finished type the default when none is set.
    if (attr(pElement, "default", false))
      pRepository.setDefaultItemDescriptor(desc);

    // Attribute elements are applied before tables and properties are read.
    for (Element e : children(pElement, "attribute"))
      setAttribute(desc, e, pContext);

    // the tables and properties
    List<DerivedPropertyDescriptor> derived = new ArrayList<DerivedPropertyDescriptor>();
    // Children are visited in document order, so tables, plain properties, filters and named
    // queries are added in the order written.
    for (Element e : children(pElement, null)) {
      String tag = e.getTagName();
      if (tag.equals("table"))
        parseTable(e, desc, pRepository, pContext);
      else if (tag.equals("property") && !children(e, "derivation").isEmpty()) {
        DerivedPropertyDescriptor dp = parseDerivedProperty(e, desc, pRepository, pContext);
        desc.addPropertyDescriptor(dp);
        derived.add(dp);
      }
      else if (tag.equals("property")) {
        GSAPropertyDescriptor p = parseProperty(e, desc, null, pRepository, pContext);
        // parseProperty returns null when addOtherProperty has already added the property, so
        // nothing more is done here.
        if (p != null) {
          p.setPersistent(false);
          desc.addPropertyDescriptor(p);
        }
      }
      else if (tag.equals("rql-filter")) {
        // Only the first rql child is used as the filter; further ones are ignored.
        List<Element> rql = children(e, "rql");
        if (!rql.isEmpty())
          desc.setRqlFilterString(text(rql.get(0)).trim());
        List<Element> params = children(e, "param");
        if (!params.isEmpty()) {
          Object[] values = new Object[params.size()];
          for (int i = 0; i < values.length; i++) {
            String beanName = attr(params.get(i), "bean");
            // A bean parameter resolves to null when no such component or property exists;
            // otherwise the trimmed text is used.
            values[i] = (beanName != null) ? resolveBean(beanName) : text(params.get(i)).trim();
          }
          desc.setRqlFilterParameters(values);
        }
      }
      else if (tag.equals("named-query"))
        addNamedQuery(e, desc, pRepository, pContext);
    }
    // override properties are named by the derivations and looked up once all are read
    for (DerivedPropertyDescriptor dp : derived) {
      // parseDerivedProperty stores the override name as a value on the descriptor; it is resolved
      // here because the named property may be declared after the derived one.
      String over = (String) dp.getValue(Constants.OVERRIDE_PROPERTY_ATTRIBUTE);
      if (over == null)
        continue;
      RepositoryPropertyDescriptor op = desc.getPropertyDescriptor(over);
      if (op == null)
        throw new RepositoryException(pContext.getFileName() + ": property " + dp.getName() +
                                      ": unknown override-property " + over);
      dp.getDerivation().setOverrideProperty(op);
    }
    // The element is kept for finishItemDescriptors, which reads sub-type, display and content
    // attributes from it and removes it when done.
    pContext.getElements().put(desc, pElement);
    return desc;
  }

  /** Copies the tables and properties of another item descriptor (copy-from). */
  static void copyTables(GSAItemDescriptor pSource, GSAItemDescriptor pDesc) throws RepositoryException {
    try {
      // Each table and each of its properties is cloned and rebound to the new descriptor; the
      // primary table is recognised by identity with the source's primary table.
      for (Table src : pSource.getTables()) {
        Table t = (Table) src.clone();
        t.setItemDescriptor(pDesc);
        for (GSAPropertyDescriptor sp : src.getPropertyDescriptors()) {
          GSAPropertyDescriptor p = (GSAPropertyDescriptor) sp.clone();
          p.setItemDescriptor(pDesc);
          p.setTable(t);
          t.addPropertyDescriptor(p);
          pDesc.addPropertyDescriptor(p);
        }
        pDesc.addTable(t);
        if (src == pSource.getPrimaryTable())
          pDesc.setPrimaryTable(t);
      }
    }
    catch (CloneNotSupportedException exc) {
      // A table or property that refuses cloning fails the whole descriptor.
      throw new RepositoryException(exc.toString(), exc);
    }
  }

  /** Resolves a component name, or a component name followed by a property (/a/B.prop). */
  static Object resolveBean(String pName) {
    // Without a global Nucleus every name resolves to null, so bean parameters and repository
    // attributes find nothing.
    Nucleus n = Nucleus.getGlobalNucleus();
    if (n == null)
      return null;
    // The full name is tried first as a component. For "/a/B.prop" that fails, the last dot lies
    // after the last slash, so "/a/B" is resolved and its "prop" read; "/a.b/C" is not split
    // because its dot precedes the last slash.
    Object o = n.resolveName(pName);
    if (o == null) {
      int dot = pName.lastIndexOf('.');
      int slash = pName.lastIndexOf('/');
      if (dot > slash && dot > 0) {
        Object bean = n.resolveName(pName.substring(0, dot));
        if (bean != null) {
          try {
            o = atg.beans.DynamicBeans.getPropertyValue(bean, pName.substring(dot + 1));
          }
          catch (atg.beans.PropertyNotFoundException exc) {
            // A missing property yields null, like a missing component.
            o = null;
          }
        }
      }
    }
    return o;
  }

  /** Sets an attribute element on an item descriptor, table or property. */
  static void setAttribute(Object pTarget, Element pElement, ParserContext pContext) {
    String name = attr(pElement, "name");
    // A bean attribute replaces the value attribute, and its resolved object is never converted by
    // data-type.
    Object value = attr(pElement, "value");
    String bean = attr(pElement, "bean");
    if (bean != null)
      value = resolveBean(bean);
    String type = attr(pElement, "data-type");
    // Only string values are converted; NumberFormatException is an IllegalArgumentException, so
    // data-type="int" with value "x" keeps the text "x".
    if (type != null && value instanceof String) {
      String s = ((String) value).trim();
      try {
        if (type.equals("int")) value = Integer.valueOf(s);
        else if (type.equals("long")) value = Long.valueOf(s);
        else if (type.equals("short")) value = Short.valueOf(s);
        else if (type.equals("float")) value = Float.valueOf(s);
        else if (type.equals("double")) value = Double.valueOf(s);
        else if (type.equals("boolean")) value = Boolean.valueOf(s);
        else if (type.equals("date") || type.equals("timestamp")) value = DateDoodads.stringDate(s);
      }
      catch (IllegalArgumentException exc) {
        // kept as text
      }
    }
    // A target that is none of these three kinds is ignored without error.
    if (pTarget instanceof GSAItemDescriptor)
      ((GSAItemDescriptor) pTarget).setValue(name, value);
    else if (pTarget instanceof RepositoryPropertyDescriptor)
      ((RepositoryPropertyDescriptor) pTarget).setValue(name, value);
    else if (pTarget instanceof FeatureDescriptor)
      ((FeatureDescriptor) pTarget).setValue(name, value);
  }

  /** Adds a table element (with its properties) to the item descriptor. */
  static void parseTable(Element pElement, GSAItemDescriptor pDesc, GSARepository pRepository,
                         ParserContext pContext)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    // A table without a type attribute is auxiliary.
    String type = attr(pElement, "type");
    if (type == null)
      type = "auxiliary";
    // id-column-names wins over id-column-name when both are given.
    String[] idColumns = split(attr(pElement, "id-column-names"));
    if (idColumns == null && attr(pElement, "id-column-name") != null)
      idColumns = new String[] { attr(pElement, "id-column-name").trim() };

    // a table of the same name (inherited from the super-type) gets the new properties
    Table table = null;
    // Names match case-insensitively and the last match wins; a matched table keeps its own type
    // and id columns and only gains attributes and properties.
    for (Table t : pDesc.getTables()) {
      if (t.getName() != null && t.getName().equalsIgnoreCase(name))
        table = t;
    }
    if (table == null) {
      // A MapTable is created only for a multi table with at least one property of data-type map.
      boolean map = false;
      for (Element p : children(pElement, "property"))
        map |= "map".equals(attr(p, "data-type"));
      table = (type.equals("multi") && map) ? new MapTable() : new Table();
      table.setName(name);
      // Without id columns the table borrows the primary table's, or "id" when no primary exists
      // yet, so an auxiliary table written before the primary gets ["id"].
      if (idColumns == null) {
        Table primary = pDesc.getPrimaryTable();
        idColumns = (primary != null) ? primary.getIdColumnNames() : new String[] { "id" };
      }
      table.setIdColumnNames(idColumns);
      table.setType(type);
      table.setMultiColumnName(attr(pElement, "multi-column-name"));
      table.setItemDescriptor(pDesc);
      pDesc.addTable(table);
      // Only new primary tables are recorded; finishItemDescriptors falls back to the descriptor's
      // own primary table for the rest.
      if (type.equals("primary"))
        pContext.getPrimaryTables().put(pDesc, table);
    }
    for (Element e : children(pElement, "attribute"))
      setAttribute(table, e, pContext);
    for (Element e : children(pElement, "property")) {
      // A null result means a derived property inside the table or a property added by
      // addOtherProperty; neither joins the table.
      GSAPropertyDescriptor p = parseProperty(e, pDesc, table, pRepository, pContext);
      if (p == null)
        continue;
      // A property with an existing name in this table replaces the old one at the same position,
      // by identity, instead of being appended.
      GSAPropertyDescriptor old = table.getPropertyDescriptor(p.getName());
      if (old == null)
        table.addPropertyDescriptor(p);
      else
        replaceInTable(table, old, p);
      p.setTable(table);
      // The property is also registered on the descriptor, which binds the name to the new
      // descriptor for lookups.
      pDesc.addPropertyDescriptor(p);
      // a map property backs the dynamic properties added to the type (others are ignored;
      // an item reference has no type yet here)
      if (old == null && p.getPropertyType() != null)
        pDesc.addDynamicPropertyBackingMap(p);
    }
  }

  /** Replaces a property of a table by one of the same name. */
  static void replaceInTable(Table pTable, GSAPropertyDescriptor pOld, GSAPropertyDescriptor pNew) {
    // Matches the old descriptor by identity, not by name, and writes the new one into the array
    // the table returns.
    GSAPropertyDescriptor[] props = pTable.getPropertyDescriptors();
    for (int i = 0; i < props.length; i++) {
      if (props[i] == pOld)
        props[i] = pNew;
    }
  }

  /**
   * Creates the property descriptor of a property element (or, for a property that an earlier
   * file or the super-type defined, the descriptor that replaces it); null for a property left
   * out, or one of a property-type that addOtherProperty added.
   */
  static GSAPropertyDescriptor parseProperty(Element pElement, GSAItemDescriptor pDesc, Table pTable,
                                             GSARepository pRepository, ParserContext pContext)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    String dataType = attr(pElement, "data-type");
    String dataTypes = attr(pElement, "data-types");
    String itemType = attr(pElement, "item-type");
    String componentDataType = attr(pElement, "component-data-type");
    String componentItemType = attr(pElement, "component-item-type");
    String propertyType = attr(pElement, "property-type");

    // Derived properties must stand outside the tables; inside one they are dropped with a warning
    // and the table skips them.
    if (!children(pElement, "derivation").isEmpty()) {
      if (pRepository.isLoggingWarning())
        pRepository.logWarning(pContext.getFileName() + ": derived property " + pDesc.getItemDescriptorName() +
                               "." + name + " inside a table is not supported (derived properties stand outside the tables); left out");
      return null;
    }

    GSAPropertyDescriptor p = null;
    GSAPropertyDescriptor old = null;
    // An existing property comes from an earlier file, the super-type or copy-from; it decides
    // whether this element clones it and which column table it keeps.
    RepositoryPropertyDescriptor existing = pDesc.getPropertyDescriptor(name);
    if (existing instanceof GSAPropertyDescriptor)
      old = (GSAPropertyDescriptor) existing;

    // the descriptor class
    Class descClass = null;
    // property-type is looked up first as a registered name, then as a class name; an unknown name
    // fails the file.
    if (propertyType != null) {
      descClass = RepositoryPropertyDescriptor.getPropertyDescriptorClass(propertyType);
      if (descClass == null) {
        try {
          descClass = Class.forName(propertyType);
        }
        catch (ClassNotFoundException exc) {
          throw new RepositoryException(pContext.getFileName() + ": property " + name + ": unknown property-type " + propertyType);
        }
      }
      // A non-GSA property descriptor class is handed to addOtherProperty; any class outside
      // RepositoryPropertyDescriptor is ignored and data-type decides instead.
      if (RepositoryPropertyDescriptor.class.isAssignableFrom(descClass) &&
          !GSAPropertyDescriptor.class.isAssignableFrom(descClass)) {
        addOtherProperty(pElement, pDesc, descClass, pContext);
        return null;
      }
      if (!GSAPropertyDescriptor.class.isAssignableFrom(descClass))
        descClass = null;
    }
    if (descClass != null) {
      try {
        // The class needs a no-argument constructor; reflection failures are wrapped with the
        // property name.
        p = (GSAPropertyDescriptor) descClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException exc) {
        throw new RepositoryException(pContext.getFileName() + ": property " + name + ": " + exc, exc);
      }
    }
    else if ("enumerated".equals(dataType))
      p = new EnumPropertyDescriptor();
    else if ("enumerated String".equalsIgnoreCase(dataType) || "string enumerated".equalsIgnoreCase(dataType))
      p = new StringEnumPropertyDescriptor();
    else if ("date".equals(dataType) || "timestamp".equals(dataType))
      p = new DatePropertyDescriptor();
    else if (old != null && dataType == null && itemType == null && componentItemType == null) {
      try {
        // The existing property is cloned only when the element names no data type and no item
        // type, so an overriding file can change labels or flags without restating the type.
        p = (GSAPropertyDescriptor) old.clone();
      }
      catch (CloneNotSupportedException exc) {
        throw new RepositoryException(exc.toString(), exc);
      }
      // The clone is marked as declared here, not inherited from the super-type.
      p.setInherited(false);
    }
    else
      p = new GSAPropertyDescriptor();
    p.setName(name);
    p.setItemDescriptor(pDesc);

    // columns and types
    String[] columns = split(attr(pElement, "column-names"));
    // column-names wins over column-name. Inside a table with no column given and none from a
    // clone, the column is named after the property, so "title" maps to column "title"; outside a
    // table no column is assumed.
    if (columns == null && attr(pElement, "column-name") != null)
      columns = new String[] { attr(pElement, "column-name").trim() };
    if (columns == null && pTable != null && p.getColumnNames() == null)
      columns = new String[] { name };
    if (columns != null)
      p.setColumnNames(columns);

    if (p instanceof EnumPropertyDescriptor) {
      EnumPropertyDescriptor ep = (EnumPropertyDescriptor) p;
      // Option codes count on from the previous one, starting at 0: options A, B code="10", C give
      // 0, 10 and 11; a non-numeric code fails the property.
      int next = 0;
      for (Element opt : children(pElement, "option")) {
        String code = attr(opt, "code");
        int c = next;
        if (code != null) {
          try {
            c = Integer.parseInt(code.trim());
          }
          catch (NumberFormatException exc) {
            throw new RepositoryException(pContext.getFileName() + ": property " + name + ": bad option code " + code);
          }
        }
        next = c + 1;
        ep.addEnumeratedOption(attr(opt, "value"), c, attr(opt, "resource"));
      }
    }
    else if (dataTypes != null) {
      // Each name in data-types is converted to a code; the property type is the class of the
      // first code only.
      String[] names = split(dataTypes);
      int[] codes = new int[names.length];
      for (int i = 0; i < names.length; i++)
        codes[i] = dataTypeCode(names[i], name, pContext);
      p.setDataTypes(codes);
      p.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(codes[0]));
    }
    else if (dataType != null) {
      int code = dataTypeCode(dataType, name, pContext);
      // For a multi-valued code the component data type is optional. For an array with a component
      // class C, the property type becomes C[]; the other multi-valued kinds keep the collection
      // class of their code.
      if (GSAPropertyDescriptor.isMultiValuedDataType(code)) {
        p.setDataTypes(new int[] { code });
        if (componentDataType != null) {
          int cc = dataTypeCode(componentDataType, name, pContext);
          p.setComponentDataType(cc);
          p.setComponentPropertyType(GSAPropertyDescriptor.getDataTypeClass(cc));
        }
        Class type = GSAPropertyDescriptor.getDataTypeClass(code);
        if (code == GSAPropertyDescriptor.ARRAY && p.getComponentPropertyType() != null)
          type = java.lang.reflect.Array.newInstance(p.getComponentPropertyType(), 0).getClass();
        p.setPropertyType(type);
      }
      else {
        p.setDataTypes(new int[] { code });
        p.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(code));
      }
    }
    else if (p instanceof EnumPropertyDescriptor == false && old == null && itemType == null) {
      p.setDataTypes(new int[] { GSAPropertyDescriptor.STRING });
      p.setPropertyType(String.class);
    }
    // The type name follows data-type when given; otherwise a clone keeps its own and a new
    // descriptor gets null.
    if (p.getTypeName() == null || dataType != null)
      p.setTypeName(dataType);
    // References are queued with the optional repository name and resolved after the whole file is
    // read, since the target type may be declared later.
    if (itemType != null || componentItemType != null)
      pContext.getReferences().add(new Object[] { p, itemType, componentItemType, attr(pElement, "repository") });

    // settings
    String v;
    if ((v = attr(pElement, "display-name")) != null) p.setDisplayName(v);
    if ((v = attr(pElement, "description")) != null) p.setShortDescription(v);
    if ((v = attr(pElement, "category")) != null) p.setValue("category", v);
    if ((v = attr(pElement, "display-name-resource")) != null) p.setValue("displayNameResource", v);
    if ((v = attr(pElement, "description-resource")) != null) p.setValue("shortDescriptionResource", v);
    if ((v = attr(pElement, "category-resource")) != null) p.setValue("categoryResource", v);
    if ((v = attr(pElement, "group")) != null) p.setGroup(v);
    if ((v = attr(pElement, "sql-type")) != null) p.setValue("sqlType", v);
    if ((v = attr(pElement, "sql-types")) != null) p.setValue("sqlTypes", v);
    // Flags change only when their attribute is present, so a cloned property keeps the flags set
    // by the earlier definition.
    if (pElement.hasAttribute("required")) p.setRequired(attr(pElement, "required", false));
    if (pElement.hasAttribute("readable")) p.setReadable(attr(pElement, "readable", true));
    if (pElement.hasAttribute("writable")) p.setWritable(attr(pElement, "writable", true));
    if (pElement.hasAttribute("queryable")) p.setQueryable(attr(pElement, "queryable", true));
    if (pElement.hasAttribute("hidden")) p.setHidden(attr(pElement, "hidden", false));
    if (pElement.hasAttribute("expert")) p.setExpert(attr(pElement, "expert", false));
    // Only cache-mode "disabled" changes cacheability, and only to false.
    if ("disabled".equals(attr(pElement, "cache-mode"))) p.setCacheable(false);
    if ((v = attr(pElement, "cascade")) != null) {
      // Cascade tokens only turn flags on; unknown tokens are ignored, so "insert,foo" enables
      // insert alone.
      for (String c : split(v)) {
        if (c.equals("insert")) p.setCascadeInsert(true);
        else if (c.equals("update")) p.setCascadeUpdate(true);
        else if (c.equals("delete")) p.setCascadeDelete(true);
      }
    }
    if ((v = attr(pElement, "editor-class")) != null) {
      try {
        // The editor class must be loadable by name; otherwise the file fails.
        p.setPropertyEditorClass(Class.forName(v));
      }
      catch (ClassNotFoundException exc) {
        throw new RepositoryException(pContext.getFileName() + ": property " + name + ": unknown editor-class " + v);
      }
    }
    // Attribute elements run after the typed settings, and the enum check comes after them, so a
    // code-for-value setting made by an attribute still switches the type to Integer.
    for (Element e : children(pElement, "attribute"))
      setAttribute(p, e, pContext);
    if (p instanceof EnumPropertyDescriptor && ((EnumPropertyDescriptor) p).getUseCodeForValue())
      p.setPropertyType(Integer.class);
    // The default value is parsed last, against the final property type; an
    // IllegalArgumentException from parsing is wrapped with the property name.
    if ((v = attr(pElement, "default")) != null) {
      try {
        p.setDefaultValueString(v);
      }
      catch (IllegalArgumentException exc) {
        throw new RepositoryException(pContext.getFileName() + ": property " + name + ": " + exc.getMessage(), exc);
      }
    }
    // A property outside the tables that replaces a column property keeps that column's table, so
    // its value still maps to the column.
    if (pTable == null && old != null && old.getTable() != null) {
      // a property outside the tables replacing a column property keeps the column
      p.setTable(old.getTable());
    }
    return p;
  }

  /**
   * Adds the property of a property-type class that is not a GSAPropertyDescriptor to the item
   * descriptor, configured from its attributes: it has no column and gives the value itself
   * (getPropertyValue).
   */
  static void addOtherProperty(Element pElement, GSAItemDescriptor pDesc, Class pClass, ParserContext pContext)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    RepositoryPropertyDescriptor p;
    try {
      // The class needs a no-argument constructor; only display-name, description and attribute
      // children configure it, and no column or table is set.
      p = (RepositoryPropertyDescriptor) pClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException exc) {
      throw new RepositoryException(pContext.getFileName() + ": property " + name + ": " + exc, exc);
    }
    p.setName(name);
    p.setItemDescriptor(pDesc);
    String v;
    if ((v = attr(pElement, "display-name")) != null) p.setDisplayName(v);
    if ((v = attr(pElement, "description")) != null) p.setShortDescription(v);
    for (Element e : children(pElement, "attribute"))
      setAttribute(p, e, pContext);
    pDesc.addPropertyDescriptor(p);
  }

  /**
   * Creates the derived property of a property element with a derivation: its method (by the
   * name it is registered under, or a class name; firstNonNull by default), its expressions
   * (property paths from the item) and its type; the override property is set by the caller.
   */
  static DerivedPropertyDescriptor parseDerivedProperty(Element pElement, GSAItemDescriptor pDesc,
                                                        GSARepository pRepository, ParserContext pContext)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    // Only the first derivation child is read; the caller checks that at least one exists.
    Element de = children(pElement, "derivation").get(0);
    Derivation derivation = new Derivation();
    String method = attr(de, "method");
    // Without a method attribute the derivation takes firstNonNull.
    if (method == null)
      method = "firstNonNull";
    try {
      // A registered method name is stored as a name, anything else as a class name; setter
      // failures reported as IllegalArgumentException are wrapped.
      if (Derivation.getDerivationMethodClass(method) != null)
        derivation.setDerivationMethodName(method);
      else
        derivation.setDerivationMethodClassName(method);
    }
    catch (IllegalArgumentException exc) {
      throw new RepositoryException(pContext.getFileName() + ": property " + name + ": " + exc.getMessage(), exc);
    }
    for (Element e : children(de, "expression"))
      derivation.addExpression(derivation.createExpression(pDesc, text(e).trim()));
    DerivedPropertyDescriptor p = new DerivedPropertyDescriptor(derivation);
    p.setName(name);
    p.setItemDescriptor(pDesc);
    // The override name is stored as a plain string and resolved by parseItemDescriptor after all
    // its properties are read.
    if (attr(de, "override-property") != null)
      p.setValue(Constants.OVERRIDE_PROPERTY_ATTRIBUTE, attr(de, "override-property").trim());
    String dataType = attr(pElement, "data-type");
    String itemType = attr(pElement, "item-type");
    // data-type gives the class; otherwise item-type gives RepositoryItem, with its target set in
    // finishItemDescriptors, and without either the value is a String.
    if (dataType != null) {
      int code = dataTypeCode(dataType, name, pContext);
      p.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(code));
      p.setTypeName(dataType);
    }
    else if (itemType != null)
      p.setPropertyType(RepositoryItem.class); // the item type is set once all are read
    else
      p.setPropertyType(String.class);
    String v;
    if ((v = attr(pElement, "display-name")) != null) p.setDisplayName(v);
    if ((v = attr(pElement, "description")) != null) p.setShortDescription(v);
    if ((v = attr(pElement, "category")) != null) p.setValue("category", v);
    if (pElement.hasAttribute("writable")) p.setWritable(attr(pElement, "writable", true));
    if (pElement.hasAttribute("queryable")) p.setQueryable(attr(pElement, "queryable", true));
    for (Element e : children(pElement, "attribute"))
      setAttribute(p, e, pContext);
    // The derivation is validated after its expressions are added; only the first error is
    // reported.
    List errors = derivation.validate();
    if (!errors.isEmpty())
      throw new RepositoryException(pContext.getFileName() + ": property " + name + ": " + errors.get(0));
    return p;
  }

  /**
   * Keeps an rql-query named-query on the item type's view, where NamedQueryForEach and
   * getNamedQuery find it by name.
   */
  static void addNamedQuery(Element pElement, GSAItemDescriptor pDesc, GSARepository pRepository,
                            ParserContext pContext)
    throws RepositoryException
  {
    // Only rql-query definitions are kept; a named-query without one is dropped with a debug
    // message.
    List<Element> rql = children(pElement, "rql-query");
    if (rql.isEmpty()) {
      if (pRepository.isLoggingDebug())
        pRepository.logDebug(pContext.getFileName() + ": sql-query of " + pDesc.getItemDescriptorName() + " not kept");
      return;
    }
    // A missing query-name or rql child raises a runtime exception, which addToTemplate wraps as
    // it removes the file's new types.
    String queryName = text(children(rql.get(0), "query-name").get(0)).trim();
    String statement = text(children(rql.get(0), "rql").get(0)).trim();
    // Views that are not GSAView cannot hold named queries, so the query is skipped.
    if (!(pDesc.getRepositoryView() instanceof GSAView))
      return;
    ((GSAView) pDesc.getRepositoryView()).addNamedQuery(queryName, RqlStatement.parseRqlStatement(statement));
  }

  /** Returns the code of a data type name, or throws. */
  static int dataTypeCode(String pName, String pProperty, ParserContext pContext) throws RepositoryException {
    // A negative code marks an unknown name.
    int code = GSAPropertyDescriptor.getDataTypeByName(pName);
    if (code < 0)
      throw new RepositoryException(pContext.getFileName() + ": property " + pProperty + ": unknown data-type " + pName);
    return code;
  }

  /**
   * Completes the item descriptors read from one file: resolves the item types the properties
   * refer to, marks the id properties, sets the primary tables, sub-type properties and
   * values and the special properties named by attributes (parseItemDescriptor has already
   * added the item descriptors and their views to the repository).
   */
  static void finishItemDescriptors(GSARepository pRepository, List<GSAItemDescriptor> pAdded,
                                    ParserContext pContext)
    throws RepositoryException
  {
    // references
    for (Object[] ref : pContext.getReferences()) {
      // Each entry holds the property, the item-type name, the component-item-type name and the
      // repository component name; either type name may be null.
      GSAPropertyDescriptor p = (GSAPropertyDescriptor) ref[0];
      String repositoryName = (String) ref[3];
      GSARepository repository = pRepository;
      // A repository attribute names a component that must resolve to a GSARepository; without it
      // the type is looked up here.
      if (repositoryName != null) {
        Object o = resolveBean(repositoryName);
        if (!(o instanceof GSARepository))
          throw new RepositoryException(pContext.getFileName() + ": property " + p.getName() + ": unknown repository " + repositoryName);
        repository = (GSARepository) o;
      }
      // An item reference becomes RepositoryItem-typed and its data types are cleared, since the
      // value is an item rather than a column type.
      if (ref[1] != null) {
        RepositoryItemDescriptor target = repository.getItemDescriptor((String) ref[1]);
        if (target == null)
          throw new RepositoryException(pContext.getFileName() + ": property " + p.getName() + ": unknown item-type " + ref[1]);
        p.setPropertyItemDescriptor(target);
        p.setPropertyType(RepositoryItem.class);
        p.setDataTypes(null);
      }
      // For a component item type, an array property becomes RepositoryItem[]; other multi-valued
      // kinds keep the collection type already set.
      if (ref[2] != null) {
        RepositoryItemDescriptor target = repository.getItemDescriptor((String) ref[2]);
        if (target == null)
          throw new RepositoryException(pContext.getFileName() + ": property " + p.getName() + ": unknown component-item-type " + ref[2]);
        p.setComponentItemDescriptor(target);
        p.setComponentPropertyType(RepositoryItem.class);
        int[] types = p.getDataTypes();
        if (types != null && types.length > 0 && types[0] == GSAPropertyDescriptor.ARRAY)
          p.setPropertyType(RepositoryItem[].class);
      }
    }
    // Cleared so a reused context does not resolve these properties again for the next file.
    pContext.getReferences().clear();
    // the item types of derived properties, and the paths of the derivations, now that the
    // item types they cross are known
    for (GSAItemDescriptor desc : pAdded) {
      // Derived properties get their item types from this repository only, since no repository
      // attribute is read for them.
      Element element = pContext.getElements().get(desc);
      for (Element e : element == null ? new ArrayList<Element>() : children(element, "property")) {
        String itemType = attr(e, "item-type");
        RepositoryPropertyDescriptor p = desc.getPropertyDescriptor(attr(e, "name"));
        // Only derived properties with an item-type and no target yet are handled.
        if (itemType == null || !(p instanceof DerivedPropertyDescriptor) || p.getPropertyItemDescriptor() != null)
          continue;
        RepositoryItemDescriptor target = pRepository.getItemDescriptor(itemType);
        if (target == null)
          throw new RepositoryException(pContext.getFileName() + ": property " + p.getName() + ": unknown item-type " + itemType);
        p.setPropertyItemDescriptor(target);
      }
      // Property paths are resolved only after every reference above is set, because a path may
      // cross a property whose item type was only now assigned.
      for (Object o : desc.getPropertyDescriptors()) {
        if (!(o instanceof DerivedPropertyDescriptor) || ((DerivedPropertyDescriptor) o).getDerivation() == null)
          continue;
        for (Object e : ((DerivedPropertyDescriptor) o).getDerivation().getExpressionList()) {
          if (e instanceof atg.repository.dp.PropertyExpression)
            ((atg.repository.dp.PropertyExpression) e).resolve();
        }
      }
    }

    for (GSAItemDescriptor desc : pAdded) {
      // Sub-types first copy the parent's reference targets onto same-named properties that still
      // lack them, before id properties are chosen.
      Element element = pContext.getElements().get(desc);
      // the copies of the super-type's properties were made before its item types resolved
      if (desc.getParentDescriptor() != null)
        copyReferences(desc.getParentDescriptor(), desc);
      // id properties
      Table primary = pContext.getPrimaryTables().get(desc);
      // The primary table comes from this file's records, then from the descriptor itself, then
      // from a table whose name matches the parent's primary table case-insensitively.
      if (primary == null)
        primary = desc.getPrimaryTable();
      if (primary == null && desc.getParentDescriptor() != null) {
        // the copy of the super-type's primary table (which was not set when it was copied)
        GSAItemDescriptor parent = desc.getParentDescriptor();
        Table parentPrimary = pContext.getPrimaryTables().get(parent);
        if (parentPrimary == null)
          parentPrimary = parent.getPrimaryTable();
        for (Table t : desc.getTables()) {
          if (parentPrimary != null && t.getName().equalsIgnoreCase(parentPrimary.getName()))
            primary = t;
        }
        // The derived primary is recorded so a later sub-type of this type can find it the same
        // way.
        if (primary != null)
          pContext.getPrimaryTables().put(desc, primary);
      }
      if (primary != null) {
        String[] ids = primary.getIdColumnNames();
        boolean found = false;
        // Every property whose columns equal the id columns in order, case-insensitively, is
        // marked as id; "ID" matches a property on column "id", and more than one property may
        // match.
        for (GSAPropertyDescriptor p : primary.getPropertyDescriptors()) {
          String[] cols = p.getColumnNames();
          if (cols != null && ids != null && cols.length == ids.length && sameColumns(cols, ids)) {
            p.setIdProperty(true);
            found = true;
          }
        }
        // With one id column and no matching or same-named property, a String id property is
        // created; id column "product_id" gives property "product_id". Multi-column ids never get
        // one.
        if (!found && ids != null && ids.length == 1 && desc.getPropertyDescriptor(ids[0]) == null) {
          GSAPropertyDescriptor id = new GSAPropertyDescriptor(ids[0]);
          id.setColumnNames(new String[] { ids[0] });
          id.setDataTypes(new int[] { GSAPropertyDescriptor.STRING });
          id.setPropertyType(String.class);
          id.setIdProperty(true);
          id.setItemDescriptor(desc);
          id.setTable(primary);
          primary.addPropertyDescriptor(id);
          desc.addPropertyDescriptor(id);
        }
      }
      // Id part indices are computed for every table's properties only after id properties are
      // final.
      for (Table t : desc.getTables()) {
        for (GSAPropertyDescriptor p : t.getPropertyDescriptors())
          p.computeIdPartIndices();
      }
      if (primary != null)
        desc.setPrimaryTable(primary);

      if (element != null) {
        String v;
        // The sub-type property must be a column-backed property; sub-type-value is applied only
        // when a sub-type property is set, here or before.
        if ((v = attr(element, "sub-type-property")) != null) {
          RepositoryPropertyDescriptor p = desc.getPropertyDescriptor(v);
          if (!(p instanceof GSAPropertyDescriptor))
            throw new RepositoryException(pContext.getFileName() + ": item-descriptor " + desc.getItemDescriptorName() +
                                          ": unknown sub-type-property " + v);
          desc.setSubTypeProperty((GSAPropertyDescriptor) p);
        }
        if ((v = attr(element, "sub-type-value")) != null && desc.getSubTypeProperty() != null)
          desc.setSubTypeValueString(v);
        // An unknown property name passes null to these setters instead of failing.
        if ((v = attr(element, "display-property")) != null)
          desc.setDisplayNameProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "version-property")) != null)
          desc.setVersionProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "content-name-property")) != null)
          desc.setContentNameProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "content-path-property")) != null)
          desc.setContentPathProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "content-property")) != null)
          desc.setContentProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "content-length-property")) != null)
          desc.setContentLengthProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "last-modified-property")) != null)
          desc.setLastModifiedProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "folder-id-property")) != null)
          desc.setFolderIdProperty(desc.getPropertyDescriptor(v));
        if ((v = attr(element, "text-search-properties")) != null) {
          List<GSAPropertyDescriptor> l = new ArrayList<GSAPropertyDescriptor>();
          // Names that are not GSA properties are skipped, so the array may be shorter than the
          // list given.
          for (String n : split(v)) {
            if (desc.getPropertyDescriptor(n) instanceof GSAPropertyDescriptor)
              l.add((GSAPropertyDescriptor) desc.getPropertyDescriptor(n));
          }
          desc.setDefaultTextSearchProperties(l.toArray(new GSAPropertyDescriptor[l.size()]));
        }
      }
      // The first finished type becomes the default when none was set by default="true" or an
      // earlier file.
      if (pRepository.getDefaultItemDescriptor() == null)
        pRepository.setDefaultItemDescriptor(desc);
    }
    // updateItemDescriptor runs in a separate pass, after every new type is complete, so none is
    // updated while another is still half built.
    for (GSAItemDescriptor desc : pAdded)
      desc.updateItemDescriptor();
    // Only the elements are removed; primary tables stay in the context, so a sub-type read later
    // with the same context can still find them.
    for (GSAItemDescriptor desc : pAdded)
      pContext.getElements().remove(desc);
  }

  /**
   * Gives the properties a sub-type copied from its super-type the item types that the
   * super-type's properties refer to.
   */
  static void copyReferences(GSAItemDescriptor pParent, GSAItemDescriptor pDesc) {
    // Properties that already have a target are skipped; the parent's property with the same name
    // supplies the target and types.
    for (Object o : pDesc.getPropertyDescriptors()) {
      if (!(o instanceof GSAPropertyDescriptor))
        continue;
      GSAPropertyDescriptor p = (GSAPropertyDescriptor) o;
      if (p.getPropertyItemDescriptor() != null || p.getComponentItemDescriptor() != null)
        continue;
      RepositoryPropertyDescriptor pp = pParent.getPropertyDescriptor(p.getName());
      // The same descriptor object shared with the parent is skipped, since it already holds the
      // parent's targets.
      if (!(pp instanceof GSAPropertyDescriptor) || pp == p)
        continue;
      // An item reference copies target and type and clears the data types, as
      // finishItemDescriptors does for references it resolves.
      if (pp.getPropertyItemDescriptor() != null) {
        p.setPropertyItemDescriptor(pp.getPropertyItemDescriptor());
        p.setPropertyType(pp.getPropertyType());
        p.setDataTypes(null);
      }
      if (pp.getComponentItemDescriptor() != null) {
        p.setComponentItemDescriptor(pp.getComponentItemDescriptor());
        p.setComponentPropertyType(pp.getComponentPropertyType());
        p.setPropertyType(pp.getPropertyType());
      }
    }
  }

  /** True if the two column lists name the same columns. */
  static boolean sameColumns(String[] pA, String[] pB) {
    // Names compare case-insensitively; pB must be at least as long as pA, which the caller
    // ensures by comparing lengths first.
    for (int i = 0; i < pA.length; i++) {
      if (!pA[i].equalsIgnoreCase(pB[i]))
        return false;
    }
    return true;
  }

  //-------------------------------------
  // operations

  /**
   * Runs one operation in a transaction of its own (a transaction element runs its operations
   * in one).
   */
  static void runInTransaction(GSARepository pRepository, Element pOp, ParserContext pContext)
    throws RepositoryException
  {
    // REQUIRED joins a transaction that is already active instead of starting a new one.
    TransactionDemarcation td = new TransactionDemarcation();
    // The flag stays true until every step succeeds, so any exception leaves the transaction
    // rollback-only.
    boolean rollback = true;
    try {
      td.begin(pRepository.getTransactionManager(), TransactionDemarcation.REQUIRED);
      // In a transaction element, operations before rollback-transaction are undone and those
      // after it never run: add-item, rollback-transaction, add-item commits nothing.
      if (pOp.getTagName().equals("transaction")) {
        for (Element e : children(pOp, null)) {
          if (e.getTagName().equals("rollback-transaction"))
            throw new RollbackException();
          runOperation(pRepository, e, pContext);
        }
      }
      else
        runOperation(pRepository, pOp, pContext);
      rollback = false;
    }
    catch (RollbackException exc) {
      // rollback-transaction is not an error; the method returns normally after the rollback.
      rollback = true;
    }
    catch (TransactionDemarcationException exc) {
      throw new RepositoryException(exc.toString(), exc);
    }
    finally {
      try {
        // Rollback-only is set only while a transaction is active; a SystemException here still
        // lets td.end run.
        if (rollback && pRepository.getTransactionManager() != null &&
            pRepository.getTransactionManager().getTransaction() != null)
          pRepository.getTransactionManager().setRollbackOnly();
      }
      catch (javax.transaction.SystemException exc) {
        // ended below
      }
      try {
        td.end();
      }
      catch (TransactionDemarcationException exc) {
        // Errors while ending are dropped when rolling back, so the first exception is not masked.
        if (!rollback)
          throw new RepositoryException(exc.toString(), exc);
      }
    }
  }

  /** Thrown by rollback-transaction. */
  static class RollbackException extends RuntimeException {
  }

  /** Runs one operation element. */
  static void runOperation(GSARepository pRepository, Element pOp, ParserContext pContext)
    throws RepositoryException
  {
    String tag = pOp.getTagName();
    GSARepository repository = pRepository;
    // A repository attribute runs the operation against another GSARepository component.
    String repositoryName = attr(pOp, "repository");
    if (repositoryName != null) {
      Object o = resolveBean(repositoryName);
      if (!(o instanceof GSARepository))
        throw new RepositoryException("<" + tag + ">: unknown repository " + repositoryName);
      repository = (GSARepository) o;
    }
    PrintWriter out = pContext.getOut();
    if (tag.equals("add-item"))
      addItem(repository, pOp, pContext);
    else if (tag.equals("update-item"))
      updateItem(repository, pOp, pContext);
    else if (tag.equals("remove-item")) {
      String desc = attr(pOp, "item-descriptor");
      // remove-item takes an explicit id or the tag of an item added before.
      String id = resolveId(attr(pOp, "id"), attr(pOp, "tag"), pContext);
      // remove-references-to loads the item and removes it through Utils.removeItem; a missing
      // item is skipped without error.
      if (attr(pOp, "remove-references-to", false)) {
        RepositoryItem item = repository.getItem(id, desc);
        if (item != null)
          Utils.removeItem(item);
      }
      else
        repository.removeItem(id, desc);
      // The line is printed even when the id resolved to null.
      out.println("<remove-item item-descriptor=\"" + desc + "\" id=\"" + id + "\"/>");
    }
    else if (tag.equals("remove-all-items")) {
      String desc = attr(pOp, "item-descriptor");
      // Every item matched by ALL on the view is removed one by one.
      RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(repository.getView(desc), null);
      if (items != null) {
        for (RepositoryItem item : items)
          repository.removeItem(item.getRepositoryId(), desc);
      }
    }
    else if (tag.equals("query-items")) {
      String desc = attr(pOp, "item-descriptor");
      // The query attribute wins; otherwise the trimmed element text is the RQL.
      String rql = attr(pOp, "query");
      if (rql == null)
        rql = text(pOp).trim();
      RepositoryView view = repository.getView(desc);
      RepositoryItem[] items = RqlStatement.parseRqlStatement(rql).executeQuery(view, null);
      // The count comment is printed even with quiet, which only suppresses the items.
      int count = (items == null) ? 0 : items.length;
      out.println("<!-- " + desc + " " + rql + ": " + count + " item(s) -->");
      if (items != null && !attr(pOp, "quiet", false)) {
        for (RepositoryItem item : items) {
          // id-only prints bare ids instead of add-item elements.
          if (attr(pOp, "id-only", false))
            out.println(item.getRepositoryId());
          else
            printItem(item, out);
        }
      }
    }
    else if (tag.equals("print-item")) {
      String desc = attr(pOp, "item-descriptor");
      // print-item takes an id but no tag; without an id it looks up a folder by path, and without
      // a descriptor by id alone.
      String id = resolveId(attr(pOp, "id"), null, pContext);
      RepositoryItem item = null;
      if (id != null)
        item = (desc == null) ? repository.getItem(id) : repository.getItem(id, desc);
      else if (attr(pOp, "path") != null)
        item = (RepositoryItem) repository.getFolderByPath(attr(pOp, "path"));
      if (item == null)
        out.println("<!-- no item " + desc + " " + id + " -->");
      else
        printItem(item, out);
    }
    else if (tag.equals("export-items")) {
      // Without item-descriptors every type of the repository is exported.
      String[] names = split(attr(pOp, "item-descriptors"));
      if (names == null)
        names = repository.getItemDescriptorNames();
      ArrayList list = new ArrayList();
      for (String n : names)
        list.add(new GSAExportDescriptor(repository, n));
      // Unless skip-references is true, types other types refer to are exported first, so a reload
      // can resolve the references.
      list = sortExportList(repository, list, !attr(pOp, "skip-references", false));
      for (Object o : list) {
        GSAItemDescriptor desc = ((GSAExportDescriptor) o).getItemDescriptor();
        RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(desc.getRepositoryView(), null);
        if (items == null)
          continue;
        for (RepositoryItem item : items) {
          // Only items whose own descriptor is this one are printed, so a sub-type's items found
          // by the super-type's query are not written twice.
          if (item.getItemDescriptor() == desc)
            printItem(item, out);
        }
      }
    }
    else if (tag.equals("load-items")) {
      String desc = attr(pOp, "item-descriptor");
      // The ids come from the element text, comma separated; with load-all-items they are ignored.
      String[] ids = split(text(pOp));
      RepositoryItem[] items;
      if (attr(pOp, "load-all-items", false))
        items = RqlStatement.parseRqlStatement("ALL").executeQuery(repository.getView(desc), null);
      else
        items = (ids == null || ids.length == 0) ? new RepositoryItem[0] : repository.getItems(ids, desc);
      String props = attr(pOp, "properties");
      // Reading each listed property loads it; null entries for missing ids are skipped.
      if (items != null && props != null) {
        for (RepositoryItem item : items) {
          if (item == null)
            continue;
          for (String p : split(props))
            item.getPropertyValue(p);
        }
      }
      if (!attr(pOp, "quiet", false))
        out.println("<!-- loaded " + (items == null ? 0 : items.length) + " " + desc + " item(s) -->");
    }
    else if (tag.equals("print-ddl")) {
      out.println(repository.generateSQL());
    }
    else if (tag.equals("dump-caches")) {
      // With no names the list passed is empty; dump-type "queries" picks the reload form of the
      // dump.
      String[] names = split(attr(pOp, "item-descriptors"));
      List l = new ArrayList();
      if (names != null)
        l.addAll(java.util.Arrays.asList(names));
      if ("queries".equals(attr(pOp, "dump-type")))
        out.println(repository.dumpCachesForReload(l));
      else
        out.println(repository.dumpCaches(l));
    }
    else if (tag.equals("import-items")) {
      // import-items only logs a warning and changes nothing.
      if (repository.isLoggingWarning())
        repository.logWarning("<import-items> is not supported here; use the SQL importer");
    }
  }

  /** Returns the id given, or the id of the item added with the tag. */
  static String resolveId(String pId, String pTag, ParserContext pContext) {
    // An explicit id wins over a tag; an unknown tag yields null.
    if (pId != null)
      return pId;
    if (pTag != null)
      return pContext.getTags().get(pTag);
    return null;
  }

  /** add-item: creates the item with the properties set and adds it. */
  static void addItem(GSARepository pRepository, Element pOp, ParserContext pContext)
    throws RepositoryException
  {
    String desc = attr(pOp, "item-descriptor");
    String id = attr(pOp, "id");
    String tag = attr(pOp, "tag");
    if (pRepository.getItemDescriptor(desc) == null)
      throw new RepositoryException("<add-item>: unknown item-descriptor " + desc);
    // skip-add applies only with an explicit id; an existing item then records no tag and prints
    // nothing.
    if (attr(pOp, "skip-add", false) && id != null && pRepository.getItem(id, desc) != null)
      return;
    // Without an id the repository assigns one.
    MutableRepositoryItem item = (id == null) ? pRepository.createItem(desc) : pRepository.createItem(id, desc);
    setProperties(pRepository, item, desc, pOp, pContext);
    RepositoryItem added = pRepository.addItem(item);
    // The item returned by addItem may differ from the one passed; its id is the one recorded and
    // printed.
    String newId = (added != null) ? added.getRepositoryId() : item.getRepositoryId();
    // A repeated tag overwrites the earlier id, so later operations see the newest item.
    if (tag != null)
      pContext.getTags().put(tag, newId);
    pContext.getOut().println("<add-item item-descriptor=\"" + desc + "\" id=\"" + newId + "\"" +
                              (tag == null ? "" : " tag=\"" + tag + "\"") + "/>");
  }

  /** update-item: sets the properties of an item and updates it. */
  static void updateItem(GSARepository pRepository, Element pOp, ParserContext pContext)
    throws RepositoryException
  {
    String desc = attr(pOp, "item-descriptor");
    String id = resolveId(attr(pOp, "id"), attr(pOp, "tag"), pContext);
    // A missing item is an error unless skip-update is true.
    MutableRepositoryItem item = pRepository.getItemForUpdate(id, desc);
    if (item == null) {
      if (attr(pOp, "skip-update", false))
        return;
      throw new RepositoryException("<update-item>: no item " + desc + " " + id);
    }
    setProperties(pRepository, item, desc, pOp, pContext);
    pRepository.updateItem(item);
    pContext.getOut().println("<update-item item-descriptor=\"" + desc + "\" id=\"" + id + "\"/>");
  }

  /** Sets the set-property values of an operation on an item. */
  static void setProperties(GSARepository pRepository, MutableRepositoryItem pItem, String pDesc,
                            Element pOp, ParserContext pContext)
    throws RepositoryException
  {
    for (Element sp : children(pOp, "set-property")) {
      String name = attr(sp, "name");
      // A value attribute is taken untrimmed and even when empty; otherwise the element text is
      // trimmed.
      String text = sp.hasAttribute("value") ? sp.getAttribute("value") : text(sp).trim();
      // No extra tags are passed; an unknown property or a failed conversion sets the property to
      // null.
      Object value = convertStringToValue(pRepository, pContext, pDesc, name, text, null);
      boolean add = attr(sp, "add", false);
      boolean remove = attr(sp, "remove", false);
      // When both add and remove are true, combine receives pAdd true and adds.
      if (add || remove) {
        Object current = pItem.getPropertyValue(name);
        value = combine(current, value, add);
      }
      pItem.setPropertyValue(name, value);
    }
  }

  /** Adds or removes the elements of a multi-valued value to or from the current value. */
  static Object combine(Object pCurrent, Object pValue, boolean pAdd) {
    if (pValue instanceof Map) {
      // Maps are copied, never changed in place; removal goes by key only, so current {a=1,b=2}
      // minus {b=x} gives {a=1}.
      Map m = (pCurrent instanceof Map) ? new HashMap((Map) pCurrent) : new HashMap();
      if (pAdd)
        m.putAll((Map) pValue);
      else
        m.keySet().removeAll(((Map) pValue).keySet());
      return m;
    }
    Collection c;
    // A set on either side gives an ordered set; otherwise a list, which keeps duplicates when
    // adding and drops every equal element when removing: [x,y,x] minus [x] gives [y].
    if (pCurrent instanceof Set || pValue instanceof Set)
      c = new LinkedHashSet();
    else
      c = new ArrayList();
    if (pCurrent instanceof Collection)
      c.addAll((Collection) pCurrent);
    else if (pCurrent instanceof Object[])
      c.addAll(java.util.Arrays.asList((Object[]) pCurrent));
    List values = new ArrayList();
    if (pValue instanceof Collection)
      values.addAll((Collection) pValue);
    else if (pValue instanceof Object[])
      values.addAll(java.util.Arrays.asList((Object[]) pValue));
    else if (pValue != null)
      values.add(pValue);
    if (pAdd)
      c.addAll(values);
    else
      c.removeAll(values);
    // An array current value comes back as an array with the same component type.
    if (pCurrent instanceof Object[])
      return c.toArray((Object[]) java.lang.reflect.Array.newInstance(pCurrent.getClass().getComponentType(), c.size()));
    return c;
  }

  /**
   * Converts the text of a property value in a template to the property's value: items by id
   * (or by the tag of an item added before, when pTags is a ParserContext or a Map), lists of
   * values separated by commas, maps as key=value pairs, dates, numbers and booleans.
   *
   * @param pRepository the repository
   * @param pContext the parser context (whether item ids are resolved to items; the tags)
   * @param pDescName the item descriptor name
   * @param pPropertyName the property name
   * @param pText the text
   * @param pTags more tags (a Map of tag to id), or null
   * @return the value, or null if the property is unknown
   */
  public static Object convertStringToValue(GSARepository pRepository, ParserContext pContext,
                                            String pDescName, String pPropertyName, String pText,
                                            Object pTags)
  {
    RepositoryPropertyDescriptor p;
    try {
      // An unknown descriptor, a lookup failure, an unknown property or null text all give null
      // without logging.
      RepositoryItemDescriptor desc = pRepository.getItemDescriptor(pDescName);
      if (desc == null)
        return null;
      p = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor(pPropertyName);
    }
    catch (RepositoryException exc) {
      return null;
    }
    if (p == null || pText == null)
      return null;
    // The repository's null marker text stands for an explicit null value.
    if (pText.equals(Utils.NULL_STRING))
      return null;
    // A missing context resolves item ids and has no tags.
    ParserContext context = (pContext == null) ? new ParserContext() : pContext;
    // Only a Map is used as extra tags; any other object is ignored.
    Map tags = (pTags instanceof Map) ? (Map) pTags : null;
    Class type = p.getPropertyType();
    try {
      // Pairs split on commas and then at the first '='; pairs without '=' are dropped, so "a=1, b
      // = x=y" gives a to "1" and b to "x=y".
      if (type != null && Map.class.isAssignableFrom(type)) {
        Map m = new LinkedHashMap();
        for (String pair : split(pText)) {
          int eq = pair.indexOf('=');
          if (eq < 0)
            continue;
          m.put(pair.substring(0, eq).trim(),
                convertElement(pRepository, context, tags, p.getComponentItemDescriptor(),
                               p.getComponentPropertyType(), pair.substring(eq + 1).trim(), p));
        }
        return m;
      }
      // Arrays other than byte[] and collections split on commas; Set types keep first-seen order
      // and drop duplicates.
      if (type != null && (type.isArray() && type != byte[].class || Collection.class.isAssignableFrom(type))) {
        Collection c = Set.class.isAssignableFrom(type) ? new LinkedHashSet() : new ArrayList();
        for (String s : split(pText))
          c.add(convertElement(pRepository, context, tags, p.getComponentItemDescriptor(),
                               p.getComponentPropertyType(), s, p));
        // The array is created with the property's component class and filled from the collection.
        if (type.isArray()) {
          Class ct = type.getComponentType();
          Object[] array = (Object[]) java.lang.reflect.Array.newInstance(ct, c.size());
          return c.toArray(array);
        }
        return c;
      }
      return convertElement(pRepository, context, tags, p.getPropertyItemDescriptor(), type, pText, p);
    }
    catch (RepositoryException | IllegalArgumentException exc) {
      if (pRepository.isLoggingError())
        pRepository.logError(pDescName + "." + pPropertyName + ": can not convert \"" + pText + "\": " + exc);
      return null;
    }
  }

  /** Converts one value (an element of a collection). */
  static Object convertElement(GSARepository pRepository, ParserContext pContext, Map pTags,
                               RepositoryItemDescriptor pItemDesc, Class pType, String pText,
                               RepositoryPropertyDescriptor pProperty)
    throws RepositoryException
  {
    String text = pText;
    if (pItemDesc != null) {
      // An item reference is first looked up as a tag of this context, then of the extra tags;
      // otherwise the text is the id itself.
      String id = text.trim();
      if (pContext.getTags().containsKey(id))
        id = pContext.getTags().get(id);
      else if (pTags != null && pTags.containsKey(id))
        id = String.valueOf(pTags.get(id));
      // With id resolution off, the id string is returned in place of the item.
      if (!pContext.isResolveRepositoryIds())
        return id;
      // The item is fetched from the target descriptor's own repository; a missing one fails the
      // conversion.
      RepositoryItem item = pItemDesc.getRepository().getItem(id, pItemDesc.getItemDescriptorName());
      if (item == null)
        throw new RepositoryException("no item " + pItemDesc.getItemDescriptorName() + " " + id);
      return item;
    }
    // Enum values convert to their code when the property uses codes; otherwise the untrimmed text
    // is kept.
    if (pProperty instanceof EnumPropertyDescriptor && !(pType != null && Map.class.isAssignableFrom(pType))) {
      EnumPropertyDescriptor ep = (EnumPropertyDescriptor) pProperty;
      if (ep.getUseCodeForValue())
        return ep.convertValueToCode(text.trim());
      return text;
    }
    // String, Object and untyped values keep the text untrimmed.
    if (pType == null || pType == String.class || pType == Object.class)
      return text;
    String s = text.trim();
    if (pType == Integer.class || pType == Integer.TYPE) return Integer.valueOf(s);
    if (pType == Long.class || pType == Long.TYPE) return Long.valueOf(s);
    if (pType == Short.class || pType == Short.TYPE) return Short.valueOf(s);
    if (pType == Byte.class || pType == Byte.TYPE) return Byte.valueOf(s);
    if (pType == Float.class || pType == Float.TYPE) return Float.valueOf(s);
    if (pType == Double.class || pType == Double.TYPE) return Double.valueOf(s);
    if (pType == BigDecimal.class) return new BigDecimal(s);
    // Only "1" or "true" in any case gives true; "yes" gives false.
    if (pType == Boolean.class || pType == Boolean.TYPE)
      return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
    // Timestamp is tested before Date because it is a Date subclass.
    if (Timestamp.class.isAssignableFrom(pType))
      return new Timestamp(parseDate(s).getTime());
    if (Date.class.isAssignableFrom(pType))
      return parseDate(s);
    // getBytes uses the platform's default charset.
    if (pType == byte[].class)
      return text.getBytes();
    return text;
  }

  /** Parses a date: milliseconds or one of the forms of DateDoodads. */
  static Date parseDate(String pText) {
    try {
      // Digits are read as epoch milliseconds, so "0" is the epoch; anything else goes to
      // DateDoodads.
      return new Date(Long.parseLong(pText));
    }
    catch (NumberFormatException exc) {
      return DateDoodads.stringDate(pText);
    }
  }

  /** Prints an item as an add-item element. */
  static void printItem(RepositoryItem pItem, PrintWriter pOut) throws RepositoryException {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    // The descriptor name and id are written into the attributes as they are, without escaping.
    pOut.println("<add-item item-descriptor=\"" + desc.getItemDescriptorName() + "\" id=\"" +
                 pItem.getRepositoryId() + "\">");
    for (String name : desc.getPropertyNames()) {
      RepositoryPropertyDescriptor p = (RepositoryPropertyDescriptor) desc.getPropertyDescriptor(name);
      // Id properties, unreadable properties and null values are left out of the add-item element.
      if (p == null || p.isIdProperty() || !p.isReadable())
        continue;
      Object value = pItem.getPropertyValue(name);
      if (value == null)
        continue;
      // The value text is the form convertStringToValue reads back.
      pOut.println("  <set-property name=\"" + name + "\"><![CDATA[" + valueToText(value) + "]]></set-property>");
    }
    pOut.println("</add-item>");
  }

  /** The text of a value as set-property takes it. */
  static String valueToText(Object pValue) {
    // Items are written as their ids, the form convertElement accepts for references.
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem) pValue).getRepositoryId();
    if (pValue instanceof Map) {
      StringBuilder sb = new StringBuilder();
      for (Object o : ((Map) pValue).entrySet()) {
        Map.Entry e = (Map.Entry) o;
        if (sb.length() > 0)
          sb.append(',');
        // Map entries become key=value pairs joined by commas, with values converted recursively.
        sb.append(e.getKey()).append('=').append(valueToText(e.getValue()));
      }
      return sb.toString();
    }
    if (pValue instanceof Collection || pValue instanceof Object[]) {
      Collection c = (pValue instanceof Collection) ? (Collection) pValue : java.util.Arrays.asList((Object[]) pValue);
      StringBuilder sb = new StringBuilder();
      for (Object o : c) {
        if (sb.length() > 0)
          sb.append(',');
        sb.append(valueToText(o));
      }
      return sb.toString();
    }
    // Dates are written as epoch milliseconds, which parseDate reads back; Date(1000) gives
    // "1000".
    if (pValue instanceof Date)
      return String.valueOf(((Date) pValue).getTime());
    return String.valueOf(pValue);
  }

  //-------------------------------------
  // export order

  /**
   * Orders export descriptors so that the item types that others refer to come first (when
   * pFollowReferences is true; else the order is kept).
   */
  public static ArrayList sortExportList(GSARepository pRepository, ArrayList pList, boolean pFollowReferences) {
    // Without reference following, or for a null list, the same list object is returned unchanged.
    if (!pFollowReferences || pList == null)
      return pList;
    ArrayList sorted = new ArrayList(pList.size());
    Set<GSAItemDescriptor> done = new HashSet<GSAItemDescriptor>();
    // The linked map keeps list order among types unrelated by references; a descriptor listed
    // twice keeps its first position and its last export descriptor.
    Map<GSAItemDescriptor, Object> byDesc = new LinkedHashMap<GSAItemDescriptor, Object>();
    for (Object o : pList)
      byDesc.put(((GSAExportDescriptor) o).getItemDescriptor(), o);
    for (GSAItemDescriptor desc : byDesc.keySet())
      visit(desc, byDesc, done, new HashSet<GSAItemDescriptor>(), sorted);
    return sorted;
  }

  /** Adds the item types a type refers to before it (depth first; cycles end). */
  static void visit(GSAItemDescriptor pDesc, Map<GSAItemDescriptor, Object> pByDesc,
                    Set<GSAItemDescriptor> pDone, Set<GSAItemDescriptor> pVisiting, List pSorted) {
    // A type already added or already on the current path stops the descent; in a cycle A to B to
    // A, B is added before A.
    if (pDone.contains(pDesc) || !pVisiting.add(pDesc))
      return;
    for (Object o : pDesc.getPropertyDescriptors()) {
      if (!(o instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor p = (RepositoryPropertyDescriptor) o;
      // The property's item type is preferred; the component item type is used only when there is
      // none.
      RepositoryItemDescriptor ref = (p.getPropertyItemDescriptor() != null) ? p.getPropertyItemDescriptor()
        : p.getComponentItemDescriptor();
      // Only types in the export list are followed, and self references are ignored.
      if (ref instanceof GSAItemDescriptor && ref != pDesc && pByDesc.containsKey(ref))
        visit((GSAItemDescriptor) ref, pByDesc, pDone, pVisiting, pSorted);
    }
    // Types are added after everything they refer to, which puts referenced types first.
    pDone.add(pDesc);
    pSorted.add(pByDesc.get(pDesc));
  }
}
