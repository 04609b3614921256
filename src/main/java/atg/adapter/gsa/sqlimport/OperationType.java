package atg.adapter.gsa.sqlimport;

/**
 * What an import does with an item: add it, update it or remove it.
 */
public enum OperationType {
  /** The item is added */
  ADD,
  /** The item is updated */
  UPDATE,
  /** The item is removed */
  REMOVE
}
