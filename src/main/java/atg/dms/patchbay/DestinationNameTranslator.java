package atg.dms.patchbay;

/**
 * Turns the destination names of the messaging configuration into the names a JMS provider
 * knows them by (its JNDI names), for providers that name destinations their own way.
 */
public interface DestinationNameTranslator {

  /**
   * @param pDestinationName the name in the messaging configuration
   * @return the provider's name for it
   */
  public String translateDestinationName(String pDestinationName);
}
