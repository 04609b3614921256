package atg.taglib.dspjsp;

/**
 * Marks a tag whose attributes are set with typed values (objects, and booleans given as
 * text) rather than only strings.
 */
public interface TagAttributeTypes
{
}
