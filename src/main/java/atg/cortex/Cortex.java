package atg.cortex;

/**
 * The object that manages the database mapping of one bean class. A CortexIntrospector finds
 * it for a class: registered explicitly, created by the class itself when the class is a
 * CortexFactory, or an instance of the class named after it with "Cortex" appended.
 */
public interface Cortex {
}
