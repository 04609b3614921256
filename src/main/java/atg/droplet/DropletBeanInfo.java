package atg.droplet;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The base of droplets' BeanInfo classes: builds a bean descriptor that carries the
 * droplet's parameters and its categories.
 */
public class DropletBeanInfo extends SimpleBeanInfo
{
  /** The descriptor attribute holding the ParamDescriptor[] */
  public static final String PARAM_DESCRIPTORS = "paramDescriptors";
  /** The descriptor attribute holding the functional category */
  public static final String FUNCTIONAL_COMPONENT_CATEGORY = "functionalComponentCategory";
  /** The descriptor attribute holding the feature category */
  public static final String FEATURE_COMPONENT_CATEGORY = "featureComponentCategory";

  /**
   * Builds the bean descriptor of a droplet.
   * @param pBeanClass the droplet's class
   * @param pCustomizerClass its customizer class, or null
   * @param pDescription what the droplet does
   * @param pParamDescriptors its parameters
   * @param pFunctionalCategory its functional category
   * @param pFeatureCategory its feature category
   */
  public static BeanDescriptor createBeanDescriptor(Class pBeanClass, Class pCustomizerClass,
                                                    String pDescription,
                                                    ParamDescriptor[] pParamDescriptors,
                                                    String pFunctionalCategory,
                                                    String pFeatureCategory) {
    BeanDescriptor bd = new BeanDescriptor(pBeanClass, pCustomizerClass);
    bd.setShortDescription(pDescription);
    bd.setValue(PARAM_DESCRIPTORS, pParamDescriptors);
    bd.setValue(FUNCTIONAL_COMPONENT_CATEGORY, pFunctionalCategory);
    bd.setValue(FEATURE_COMPONENT_CATEGORY, pFeatureCategory);
    return bd;
  }
}
