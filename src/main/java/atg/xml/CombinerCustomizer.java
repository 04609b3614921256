package atg.xml;

/**
 * Tells the XML combiner how to combine the tags of one name: how two tags are matched, how a
 * matched pair is combined, and in which order child tags go.
 */
public interface CombinerCustomizer
{
  /** The later tag replaces the earlier one. */
  public static final int COMBINE_REPLACE = 1;
  /** The earlier tag is removed. */
  public static final int COMBINE_REMOVE = 2;
  /** The tags' children are combined, new ones going last. */
  public static final int COMBINE_APPEND = 3;
  /** The later tag's children are added last, without matching. */
  public static final int COMBINE_APPEND_WITHOUT_MATCHING = 4;
  /** The tags' children are combined, new ones going first. */
  public static final int COMBINE_PREPEND = 5;
  /** The later tag's children are added first, without matching. */
  public static final int COMBINE_PREPEND_WITHOUT_MATCHING = 6;

  /** @return whether {@link #getCombineMode} decides the combine mode */
  public boolean shouldUseGetCombineMode();

  /**
   * @param pTag1 the earlier tag
   * @param pTag2 the later tag
   * @return the combine mode, one of the COMBINE_ constants
   */
  public int getCombineMode(ParsedTag pTag1, ParsedTag pTag2);

  /** @return whether {@link #isMatch} decides which tags match */
  public boolean shouldUseIsMatch();

  /**
   * @param pTag1 the earlier tag
   * @param pTag2 the later tag
   * @return whether they are the same tag, to be combined
   */
  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2);

  /** @return the names of the child tags in the order they must come in, or null */
  public String[] getChildTagOrder();

  /** @return whether the tag is combined as a whole (replaced), never child by child */
  public boolean isAtomic();
}
