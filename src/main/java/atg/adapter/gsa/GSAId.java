package atg.adapter.gsa;

import java.io.Serializable;

import atg.repository.CompositeKey;

/**
 * The id of an item of the SQL repository: the values of the id columns of its
 * item descriptor's primary table, one value ({@link SingleValueGSAId}) or
 * several ({@link DoubleValueGSAId}, {@link TripleValueGSAId},
 * {@link MultiValueGSAId}). Its string form joins the values with the item
 * descriptor's id separator. {@link GSAItemDescriptor#generateGSAId(Object[])}
 * picks the class by the number of values.
 */
public interface GSAId extends CompositeKey, Comparable, Serializable {

  /**
   * Returns the item descriptor of the item's actual type, when it is known.
   */
  public GSAItemDescriptor getGSAItemDescriptor();

  /**
   * Returns the character that separates the values in the string form.
   */
  public char getIdSeparator();
}
