package atg.nucleus;

/**
 * Handed to an InstanceFactory, which may use it to decide the class of the
 * instance it makes; Nucleus hands in none (null).
 */
public interface SubClasser {
}
