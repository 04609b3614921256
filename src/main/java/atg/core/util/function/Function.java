package atg.core.util.function;

/**
 * This class represents a function that takes pInput from one context, and returns an
 * output in another, i.e. maps one input to another output.
 *
 */
@SuppressWarnings("squid:S1610")
public interface Function<T, R> {
    /** The version of this class */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/Function.java#3 $$Change: 1174377 $";

    /**
     * Implementations decide how a null input or output is handled; this interface states no rule.
     */
    public R apply(T pInput);
}
