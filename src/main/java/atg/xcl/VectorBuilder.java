package atg.xcl;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Builds a Vector containing all children.
 * 
 */
public class VectorBuilder
        implements ObjectBuilder, ContainerBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/VectorBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Builds a Vector object.
     *
     * @param pBuilder the build context.
     * @param pElement the XML element defining this object.
     */
    public Object buildObject(ContextBuilder pBuilder, Element pElement)
    {
        // Each element gets a new empty Vector. Children are appended later in the order they are
        // added, with duplicates and nulls kept. addToContainer casts the parent, so it must be a
        // Vector, such as the one made here.
        return new Vector();
    }

    /**
     * Configures a container.
     *
     * @param pBuilder the build context.
     * @param pParent the object representing this container.
     * @param pContainerElement the XML element defining this object.
     */
    public void configureContainer(ContextBuilder pBuilder,
                                   Object pParent,
                                   Element pContainerElement)
    {
    }

    /**
     * Adds an object to the container.
     *
     * @param pBuilder context builder.
     * @param pParent object that is the container.
     * @param pChild object this method will add to the container.
     * @param pChildElement the XML element defining this object.
     */
    public void addToContainer(ContextBuilder pBuilder,
                               Object pParent,
                               Object pChild,
                               Element pChildElement)
    {
        ((Vector) pParent).addElement(pChild);
    }

}
