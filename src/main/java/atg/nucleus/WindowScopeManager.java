package atg.nucleus;

/**
 * The container of the window-scoped components: one context per browser
 * window of a session.  The ComponentRegistry registers its children only
 * when asked to register window components.
 */
public class WindowScopeManager extends GenericContext {
}
