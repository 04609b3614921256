package atg.xml;

/**
 * A transformation the XML combiner applies to the combined tag tree.
 */
public interface ApplyTransform
{
  /**
   * Transforms a combined tree.
   * @param pTag the root tag
   * @return the transformed root tag
   */
  public ParsedTag applyTransform(ParsedTag pTag);
}
