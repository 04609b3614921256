package atg.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element as a tree: its name, its attributes in document order, and its content
 * elements in order, each a String (text) or a ParsedTag (child element).
 */
public class ParsedTag
{
  final String mName;
  final LinkedHashMap<String, String> mAttributes = new LinkedHashMap<>();
  final List<Object> mContent = new ArrayList<>();

  /**
   * @param pName the element name
   */
  public ParsedTag(String pName) {
    mName = pName;
  }

  /** @return the element name */
  public String getName() {
    return mName;
  }

  /**
   * @param pName an attribute name
   * @return its value, or null
   */
  public String getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  /**
   * Sets an attribute; a null value removes it.
   * @param pName the name
   * @param pValue the value
   */
  public void setAttribute(String pName, String pValue) {
    if (pValue == null) mAttributes.remove(pName);
    else mAttributes.put(pName, pValue);
  }

  /** @return the attributes by name, in document order (a live view) */
  public Map<String, String> getAttributes() {
    return mAttributes;
  }

  /** @return the number of content elements */
  public int getContentElementCount() {
    return mContent.size();
  }

  /**
   * @param pIndex the index
   * @return the content element: a String or a ParsedTag
   */
  public Object getContentElement(int pIndex) {
    return mContent.get(pIndex);
  }

  /**
   * Adds a content element at the end; text next to text is joined.
   * @param pElement a String or a ParsedTag
   */
  public void addContentElement(Object pElement) {
    if (pElement instanceof String && !mContent.isEmpty() &&
        mContent.get(mContent.size() - 1) instanceof String)
      mContent.set(mContent.size() - 1, mContent.get(mContent.size() - 1) + (String) pElement);
    else
      mContent.add(pElement);
  }

  /**
   * Inserts a content element.
   * @param pIndex the index
   * @param pElement a String or a ParsedTag
   */
  public void insertContentElement(int pIndex, Object pElement) {
    mContent.add(pIndex, pElement);
  }

  /**
   * Replaces a content element.
   * @param pIndex the index
   * @param pElement a String or a ParsedTag
   */
  public void setContentElement(int pIndex, Object pElement) {
    mContent.set(pIndex, pElement);
  }

  /**
   * Removes a content element.
   * @param pIndex the index
   */
  public void removeContentElement(int pIndex) {
    mContent.remove(pIndex);
  }

  /** @return the child elements, without the text */
  public List<ParsedTag> getChildTags() {
    List<ParsedTag> l = new ArrayList<>();
    for (Object o : mContent) {
      if (o instanceof ParsedTag) l.add((ParsedTag) o);
    }
    return l;
  }

  /** @return the text content, trimmed, if the element holds no child elements; else null */
  public String getText() {
    StringBuilder b = new StringBuilder();
    for (Object o : mContent) {
      if (o instanceof ParsedTag) return null;
      b.append(o);
    }
    return b.toString().trim();
  }

  /** @return a deep copy */
  public ParsedTag copy() {
    ParsedTag t = new ParsedTag(mName);
    t.mAttributes.putAll(mAttributes);
    for (Object o : mContent) t.mContent.add(o instanceof ParsedTag ? ((ParsedTag) o).copy() : o);
    return t;
  }

  /**
   * Returns true if the other tag has the same name, attributes and content, where text is
   * compared trimmed and whitespace-only text is ignored.
   * @param pOther the other tag
   * @return true if equal
   */
  public boolean sameAs(ParsedTag pOther) {
    if (pOther == null || !mName.equals(pOther.mName) || !mAttributes.equals(pOther.mAttributes))
      return false;
    List<Object> a = significant(), b = pOther.significant();
    if (a.size() != b.size()) return false;
    for (int i = 0; i < a.size(); i++) {
      Object x = a.get(i), y = b.get(i);
      if (x instanceof ParsedTag) {
        if (!(y instanceof ParsedTag) || !((ParsedTag) x).sameAs((ParsedTag) y)) return false;
      }
      else if (!(y instanceof String) || !((String) x).trim().equals(((String) y).trim()))
        return false;
    }
    return true;
  }

  List<Object> significant() {
    List<Object> l = new ArrayList<>();
    for (Object o : mContent) {
      if (o instanceof String && ((String) o).trim().length() == 0) continue;
      l.add(o);
    }
    return l;
  }

  public String toString() {
    return "<" + mName + (mAttributes.isEmpty() ? "" : " " + mAttributes) + ">";
  }
}
