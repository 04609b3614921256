package atg.core.util.function;

/**
 * This interface represents an objects that supplies or provides values.
 * 
 * @param <T> The object type for which the supplier generates a new instance.
 */
public interface Supplier<T> {
    /**
     * Revision string only; nothing in this interface enforces that get returns a new instance per
     * call.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/Supplier.java#1 $";

    /**
     * This method supplies a object instance of type <code>T</code>
     * 
     * @return a new instance of type <code>T</code>
     */
    public T get();
}
