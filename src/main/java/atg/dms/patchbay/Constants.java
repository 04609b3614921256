package atg.dms.patchbay;

/**
 * The messages the patch bay logs, as java.text.MessageFormat patterns.
 */
class Constants {

  /** {0} port, {1} destination, {2} sink component, {3} cause */
  static final String CANT_CREATE_CONSUMER =
    "Cannot create a consumer for input port {0} on destination {1} of message sink {2}: {3}";
  /** {0} port, {1} destination, {2} sink component */
  static final String ERROR_DELIVERING_MESSAGE =
    "Error delivering a message from destination {1} to input port {0} of message sink {2}";
  /** {0} port, {1} destination, {2} sink component */
  static final String CANT_ENLIST_RESOURCE =
    "Cannot enlist the JMS session of input port {0} on destination {1} of message sink {2} in the transaction";
  /** {0} port, {1} destination, {2} sink component */
  static final String ERROR_COMMIT_SESSION =
    "Error committing the JMS session of input port {0} on destination {1} of message sink {2}";
  /** {0} port, {1} destination, {2} sink component */
  static final String ERROR_ROLLBACK_SESSION =
    "Error rolling back the JMS session of input port {0} on destination {1} of message sink {2}";
  static final String MESSAGE_OBJECT_NOT_SUPPLIED =
    "No object was supplied to send as a message";
  static final String PORT_NAME_NOT_FOUND =
    "No output port is configured for the class of the object to send";
  static final String JMS_TYPE_NOT_FOUND =
    "No JMS type is configured for the class of the object to send";
}
