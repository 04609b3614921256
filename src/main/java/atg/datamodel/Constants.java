package atg.datamodel;

/**
 * The messages of the data model classes, as MessageFormat patterns.
 */
class Constants
{
  /** {0} the name, {1} the class registered under it, {2} the class registering now */
  static final String DUPLICATE_HOMES_NAME =
    "A Homes named \"{0}\" is already registered ({1}); {2} cannot use that name";
  /** {0} the name, {1} the class of the home registered under it, {2} the new home's class */
  static final String DUPLICATE_HOME_NAME =
    "A home named \"{0}\" is already registered ({1}); {2} cannot use that name";
}
