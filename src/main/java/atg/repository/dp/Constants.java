package atg.repository.dp;

/**
 * Names shared by the derived property classes.
 */
public interface Constants
{
  /** the attribute of a property definition naming its derivation method */
  public static final String DERIVATION_METHOD_ATTRIBUTE = "derivation";
  /** the attribute of a property definition naming its override property */
  public static final String OVERRIDE_PROPERTY_ATTRIBUTE = "override-property";
}
