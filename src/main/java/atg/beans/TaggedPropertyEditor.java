package atg.beans;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;

/**
 *
 * A Property Editor for displaying values in a specified list.
 * <p>
 * This editor retains an arbitrary list of "tags" and a <i>values</i>
 * array. When set to A String S: the value at the same index in the
 * values array is retrieved. When retrieved as A String, the tag at
 * the same index in the tag array is retrieved.
 */

public class TaggedPropertyEditor extends PropertyEditorSupport {

  //-------------------------------------
  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/TaggedPropertyEditor.java#3 $$Change: 1174377 $";

  String[] mTags;
  /**
   * This array runs parallel to mTags: index i holds the value for mTags[i], and it must have at
   * least mTags.length elements. Array.get boxes primitive elements, so an int[] yields Integer
   * objects.
   */
  Object mTagValues;

  //-------------------------------------
  /**
   * Set tags to be used by this editor.
   *
   * @param pTags the tags.
   */
  public void setTags(String[] pTags) {
    mTags = pTags;
  }

  //-------------------------------------
  /**
   * Set the values to be returned by this editor.
   *
   * @param pTagValues a tag value array with indeces that correspond
   * with the tags. An Object *must* be passed in so that the editor
   * can work with object arrays and primitive arrays.
   */
  public void setTagValues(Object pTagValues) {
    mTagValues = pTagValues;
  }

  //-------------------------------------
  /**
   * Conveinience constructor.
   */
  public TaggedPropertyEditor (String pTags[], Object pTagValues)
  {
    mTags = pTags;
    mTagValues = pTagValues;
  }

  //-------------------------------------
  /**
   * Conveinience constructor which constructs tags and tags values
   * as the same thing.
   */
  public TaggedPropertyEditor (String pTags[])
  {
    // Tags double as values, so text round-trips unchanged.
    this (pTags, pTags);
  }

  //-------------------------------------
  /**
   * Return the tag at the index of the current value. If not found,
   * the result of supers getAsText() is returned.
   */
  public String getAsText() {
    Object val = getValue();
    if (val != null) {
      // The first matching index wins if values repeat. A boxed value matches only a value of the
      // same wrapper type; for example, Integer 1 does not equal Long 1.
      for (int i=0; i<mTags.length; i++) {
        if (Array.get(mTagValues, i).equals(val))
          return mTags[i];
      }
    }
    // PropertyEditorSupport returns value.toString(), or null when no value is set.
    return super.getAsText();
  }

  //-------------------------------------
  /**
   * Find the tag. If found, the appropriate tag value is set. If not
   * found, the string is passed to supers setAsText()
   * @param pText the text containing the tag.
   */
  public void setAsText(String pText) throws IllegalArgumentException {
    if (pText != null) {
        for (int i=0; i<mTags.length; i++) {
          // The match is exact and case-sensitive, and the first equal tag wins.
          if (mTags[i].equals(pText)) {
            setValue(Array.get(mTagValues, i));
            return;
          }
        }
    }
    // PropertyEditorSupport accepts unmatched text only when the current value is a String, and
    // throws IllegalArgumentException otherwise.
    super.setAsText(pText);
  }

  //-------------------------------------
  /**
   * Returns the mTags property, which are the choices
   * that could be part of the editor.
   */
  public String[] getTags() {
    return mTags;
  }
}
