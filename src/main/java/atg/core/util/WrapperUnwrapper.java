package atg.core.util;

/**
 * Wraps an object, similar to a very simple pervasive decorator.
 */
public interface WrapperUnwrapper<T, W> {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/WrapperUnwrapper.java#3 $$Change: 1174377 $";

	/**
	 * Wrap the object as internal.
	 * 
	 * @param pValue internal object
	 * @return external wrapped object
	 */
	public T wrap(W pValue);

	/**
	 * Unwrap the wrapped object as internal.
	 * 
	 * @param pWrapped external wrapped object
	 * @return internal object
	 */
	public W unwrap(Object pWrapped);

	/**
	 * One shared, stateless instance serves all types, and its type arguments are unchecked.
	 */
	public static WrapperUnwrapper<?, ?> IDENTITY_WRAPPER_UNWRAPPER = new IdentityWrapperUnwrapper();

	public static class IdentityWrapperUnwrapper<T> implements
			WrapperUnwrapper<T, T> {
		public T wrap(T pValue) {
			return pValue;
		}

		/**
		 * Unchecked cast: a value of the wrong type is returned as is and fails only where the
		 * caller uses it as T.
		 */
		public T unwrap(Object pWrapped) {
			return (T) pWrapped;
		}
	}

	/**
	 * There are times when a wrapped value may require a reference to the key
	 * used to define it.
	 */
	public static interface ValueWithKeyWrapperUnwrapper<V, UV> {

		/**
		 * Wrap the object as internal.
		 * 
		 * @param pKey key reference
		 * @param pValue internal object
		 * @return external wrapped object
		 */
		public V wrap(Object pKey, UV pValue);

		/**
		 * Unwrap the wrapped object as internal.
		 * 
		 * @param pKey key reference
		 * @param pWrapped external wrapped object
		 * @return internal object
		 */
		public UV unwrap(Object pKey, Object pWrapped);
	}
}
