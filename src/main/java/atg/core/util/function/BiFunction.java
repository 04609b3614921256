package atg.core.util.function;

/**
 * This class represents a function that will take two values as inputs and optionally return a single value. It
 * is functionally equivalent to the <code>java.util.function.BiFunction</code> applied to java versions prior to java 8.
 */
@SuppressWarnings("squid:S1610")
public interface BiFunction<T, U, R> {
    /** The version of this class */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/BiFunction.java#3 $$Change: 1174377 $";

    /**
     * Applies the bi-function to the provided inputs, possibly returning a value, or void.
     *
     * @param input1 first input to the function.
     * @param input2 second input to the function.
     *
     * @return the return value of the function, or null.
     */
    public R apply(T input1, U input2);
}
