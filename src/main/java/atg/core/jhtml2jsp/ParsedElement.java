package atg.core.jhtml2jsp;

/**
 * An element of a parsed page: the base of the text and tag elements.
 */
public abstract class ParsedElement
{
}
