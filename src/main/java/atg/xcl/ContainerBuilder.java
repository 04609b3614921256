package atg.xcl;

import org.w3c.dom.Element;

/**
 * Manages the process of building a container and adding elements to 
 * it. The container is first configured via configureContainer, and
 * each fully assembled child is then added via addToContainer.
 */
public interface ContainerBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/ContainerBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Invoked before any children are assigned to this container as
     * properties. This is useful for performing any container
     * initialization that doesn't have anything to do with children,
     * for example to assign initial values to attributes of the
     * container.
     *
     * @param pBuilder build context.
     * @param pContainer the container object.
     * @param pContainerElement DOM element representing the container.
     */
    public void configureContainer(ContextBuilder pBuilder,
                                   Object pContainer,
                                   Element pContainerElement)
        throws XclException;

    /**
     * Invoked when a particular child has been constructed and should
     * be added to this container.
     *
     * @param pBuilder build context.
     * @param pParent container object.
     * @param pObject fully assembled child object.
     * @param pObjectElement DOM element representing the child object.
     */
    public void addToContainer(ContextBuilder pBuilder,
                               Object pParent,
                               Object pObject,
                               Element pObjectElement)
        throws XclException;
}
