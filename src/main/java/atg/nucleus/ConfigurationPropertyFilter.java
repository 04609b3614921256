/*
 * Declares one test of whether a named property of a given bean should be filtered.
 */
package atg.nucleus;

public interface ConfigurationPropertyFilter
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationPropertyFilter.java#3 $$Change: 1174377 $";

  public boolean shouldFilterProperty(Object pBean, String pPropertyName); 
}
