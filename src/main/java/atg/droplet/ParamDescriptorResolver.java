package atg.droplet;

/**
 * <strong>Component:</strong> droplet resolver (atg.droplet.ParamDescriptorResolver)
 * <br/>
 * Implemented by nucleus components that can resolve a type name to
 * some information about that type.
 */
public interface ParamDescriptorResolver {
	/**
	 * Interface fields are implicitly final, so this string is a constant shared by every
	 * implementing class. No resolver method depends on it.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/droplet/ParamDescriptorResolver.java#3 $$Change: 1174377 $";

	/**
	 * @return the parameter information for <i>pParameterName</i> or
	 * null if the information could not be found
	 */
	public ObjectTypeInfo getParamInfo(String pParameterName);

	/**
	 * @return the bean information for <i>pBeanName</i> or
	 * null if the information could not be found
	 */
	public ObjectTypeInfo getBeanInfo(String pBeanName);

	/**
	 * @return the bean information for <i>pParameterTypeInfo</i> or
	 * null if the information could not be found
	 */
	public ObjectTypeInfo getBeanInfoFromType(String pParameterTypeInfo);

	/**
	 * @return the parameter information for <i>pParameterTypeInfo</i> or
	 * null if the information could not be found
	 */
	public ObjectTypeInfo getParamInfoFromType(String pParameterTypeInfo);
}
