package atg.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Works out the difference of two XML documents as a third, the delta: a document that,
 * combined over the original as a later configuration layer (see {@link XMLFile}), gives the
 * modified one. Tags of the modified document that the original lacks are in the delta as
 * they are; tags of the original that the modified one lacks are in it with
 * xml-combine="remove"; matching tags that differ in their text are in it whole (they
 * replace), and those that differ in attributes or children are in it with the changed
 * attributes and the delta of their children.
 */
public class CombinerReverserBase
{
  /** The customizers used when none are given. */
  CombinerCustomizers mCombinerCustomizers = new CombinerCustomizersImpl();

  /** @param pCustomizers the customizers used by {@link #diffTags(byte[], byte[])} */
  public void setCombinerCustomizers(CombinerCustomizers pCustomizers) {
    mCombinerCustomizers = pCustomizers;
  }

  /** @return the customizers used by {@link #diffTags(byte[], byte[])} */
  public CombinerCustomizers getCombinerCustomizers() {
    return mCombinerCustomizers;
  }

  /**
   * Returns the delta of two tag trees.
   * @param pOrigTag the original
   * @param pModifiedTag the modified tree
   * @param pCustomizers the customizers matching tags, or null
   * @return the delta's root tag, with no children if the trees are the same
   */
  public ParsedTag diffTags(ParsedTag pOrigTag, ParsedTag pModifiedTag,
                            CombinerCustomizers pCustomizers) {
    if (!pOrigTag.getName().equals(pModifiedTag.getName())) {
      ParsedTag t = pModifiedTag.copy();
      t.setAttribute(XMLFile.COMBINE_ATTRIBUTE, "replace");
      return t;
    }
    ParsedTag delta = diffMatched(pOrigTag, pModifiedTag, pCustomizers);
    return delta != null ? delta : new ParsedTag(pModifiedTag.getName());
  }

  /** The delta of two matching tags, or null if they are the same. */
  ParsedTag diffMatched(ParsedTag pOrig, ParsedTag pMod, CombinerCustomizers pCustomizers) {
    if (pOrig.sameAs(pMod)) return null;
    int mode = XMLFile.getCombineMode(pOrig, pMod, pCustomizers);
    if (mode == CombinerCustomizer.COMBINE_REPLACE) return pMod.copy();
    if (textDiffers(pOrig, pMod)) {
      ParsedTag t = pMod.copy();
      t.setAttribute(XMLFile.COMBINE_ATTRIBUTE, "replace");
      return t;
    }
    ParsedTag delta = new ParsedTag(pMod.getName());
    for (String key : new String[] { "id", "name" }) {
      if (pMod.getAttribute(key) != null) delta.setAttribute(key, pMod.getAttribute(key));
    }
    for (Map.Entry<String, String> a : pMod.getAttributes().entrySet()) {
      if (!a.getValue().equals(pOrig.getAttribute(a.getKey())))
        delta.setAttribute(a.getKey(), a.getValue());
    }
    List<ParsedTag> origChildren = new ArrayList<>(pOrig.getChildTags());
    for (ParsedTag mc : pMod.getChildTags()) {
      ParsedTag match = null;
      for (ParsedTag oc : origChildren) {
        if (XMLFile.isMatch(oc, mc, pCustomizers)) {
          match = oc;
          break;
        }
      }
      if (match == null) delta.addContentElement(mc.copy());
      else {
        origChildren.remove(match);
        ParsedTag d = diffMatched(match, mc, pCustomizers);
        if (d != null) delta.addContentElement(d);
      }
    }
    for (ParsedTag removed : origChildren) {
      ParsedTag r = new ParsedTag(removed.getName());
      r.getAttributes().putAll(removed.getAttributes());
      if (pCustomizers != null && pCustomizers.getCustomizer(removed.getName()) != null &&
          pCustomizers.getCustomizer(removed.getName()).shouldUseIsMatch())
        r = removed.copy();
      r.setAttribute(XMLFile.COMBINE_ATTRIBUTE, "remove");
      delta.addContentElement(r);
    }
    return delta;
  }

  /**
   * Returns the delta of two XML documents as an XML document.
   * @param pOriginalXML the original
   * @param pModifiedXML the modified document
   * @return the delta document
   * @throws IOException if reading fails
   * @throws SAXException if a document is not well-formed
   * @throws XMLFileException never here; kept for subclasses that read layered files
   */
  public byte[] diffTags(byte[] pOriginalXML, byte[] pModifiedXML)
    throws IOException, SAXException, XMLFileException
  {
    XMLTreeParser p1 = new XMLTreeParser();
    ParsedTag orig = (ParsedTag) p1.parse(reader(), new ByteArrayInputStream(pOriginalXML), null);
    XMLTreeParser p2 = new XMLTreeParser();
    ParsedTag mod = (ParsedTag) p2.parse(reader(), new ByteArrayInputStream(pModifiedXML), null);
    ParsedTag delta = diffTags(orig, mod, mCombinerCustomizers);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLTreePrinter.printFile(delta, 2, p2.getPublicId(), p2.getSystemId(),
                             new PrintStream(out, true, "UTF-8"));
    return out.toByteArray();
  }

  /** True if two leaf tags differ in something other than their attributes, i.e. their text. */
  private static boolean textDiffers(ParsedTag pOrig, ParsedTag pMod) {
    if (!pOrig.getChildTags().isEmpty() || !pMod.getChildTags().isEmpty()) return false;
    ParsedTag o = pOrig.copy();
    o.getAttributes().clear();
    o.getAttributes().putAll(pMod.getAttributes());
    return !o.sameAs(pMod);
  }

  static XMLReader reader() throws SAXException {
    try {
      XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      r.setEntityResolver((pub, sys) -> new InputSource(new StringReader("")));
      return r;
    }
    catch (ParserConfigurationException exc) {
      throw new SAXException(exc);
    }
  }
}
