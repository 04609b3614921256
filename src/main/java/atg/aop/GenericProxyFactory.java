package atg.aop;

/**
 * P carries the parameters, and T is both the configuration type and the type of the proxy
 * returned.
 */
public interface GenericProxyFactory <P, T> {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/GenericProxyFactory.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Returns a proxy based on the parameters
   */
  public T getProxy(P pParams, T pConfig);
  
  
}
