package atg.deployment.repository.custom;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Map;

/**
 * Computes the value of a map of references that a repository deployment writes into a
 * destination item. A property names its processor class in its
 * <code>customDeployProcessor</code> attribute; the deployment creates one with the no-argument
 * constructor and uses the value it returns in place of its own element-by-element copy.
 */
public interface CustomDeployProcessor
{
  /**
   * Returns the value to set on the destination item's property.
   * @param pSrcItem the source item
   * @param pDestItem the destination item being deployed
   * @param pPropertyName the name of the property
   * @param pDestPropDesc the property's descriptor in the destination repository
   * @param pSrcValue the property's value in the source item
   * @return the value for the destination item
   * @throws RepositoryException if the destination items cannot be read
   */
  public Object processValue(RepositoryItem pSrcItem, MutableRepositoryItem pDestItem,
                             String pPropertyName, RepositoryPropertyDescriptor pDestPropDesc,
                             Map pSrcValue)
    throws RepositoryException;
}
