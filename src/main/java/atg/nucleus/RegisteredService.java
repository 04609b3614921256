package atg.nucleus;

/**
 * A GenericService of which one instance serves the whole program, such as
 * the security domain of the components.
 */
public class RegisteredService extends GenericService {
}
