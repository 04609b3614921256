package atg.repository.tojava.runtime;

/**
 * The message patterns (java.text.MessageFormat) of the repository-to-java runtime wrappers.
 */
public interface Constants
{
  /** {0}: class of the value given, {1}: the item interface the map holds. */
  public static final String BAD_MAP_VALUE =
    "A value of class {0} cannot be stored in a map of {1}";

  /** {0}: class of the value given. */
  public static final String MAP_VALUE_NOT_REPOSITORY =
    "A value of class {0} does not wrap a repository item and cannot be stored in the map";

  /** {0}: class of the element given, {1}: the class the set holds. */
  public static final String BAD_MAP_ENTRY_ELEMENT =
    "An element of class {0} cannot be used in a set of {1} entries";

  /** {0}: class of the element given, {1}: kind of collection, {2}: the item interface it holds. */
  public static final String BAD_COLLECTION_ELEMENT =
    "An element of class {0} cannot be stored in a {1} of {2}";

  /** {0}: class of the element given, {1}: kind of collection. */
  public static final String COLLECTION_ELEMENT_NOT_REPOSITORY =
    "An element of class {0} does not wrap a repository item and cannot be stored in the {1}";

  /** {0}: bundle name, {1}: property name, {2}: bean class. */
  public static final String NO_SUCH_RESOURCE_BUNDLE_FOR_PROPERTY =
    "Resource bundle {0} of property {1} of class {2} was not found";

  /** {0}: resource key, {1}: bundle name, {2}: property name, {3}: bean class. */
  public static final String NO_SUCH_RESOURCE_FOR_PROPERTY =
    "Resource {0} was not found in bundle {1} for property {2} of class {3}";
}
