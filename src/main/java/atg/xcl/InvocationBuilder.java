package atg.xcl;

import atg.naming.NameResolver;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * Invokes a method on a component.
 * 
 */
public class InvocationBuilder
        implements FunctionBuilder, Function
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/InvocationBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Returns the function we build. The function element is just the
     * invocation itself, no children to process.
     *
     * @param pBuilder the context builder to use.
     * @param pElement the XML element that defines this function.
     */
    public Function buildFunction(ContextBuilder pBuilder,
                                  Element pElement)
        throws XclException
    {
        // The same stateless instance serves as both builder and function.
        return this;
    }

    /**
     * Applies this function.
     *
     * @param pBuilder the build context.
     * @param pArguments the function's arguments.
     * @param pElement XML element defining this invocation.
     */
    public Object apply(ContextBuilder pBuilder,
                        XclValue[] pArguments,
                        Element pElement)
        throws XclException
    {
        // The argument types feed an exact getMethod lookup. A wrapper type will not match a
        // primitive parameter, or the reverse.
        Class[] types = new Class[pArguments.length];
        Object[] values = new Object[pArguments.length];

        for (int i = 0; i < pArguments.length; i++)
        {
            types[i] = pArguments[i].type;
            values[i] = pArguments[i].value;
        }

        // Nothing is invoked yet. The caller gets an action that runs the method later on the
        // target named by the "target" attribute.
        return new Invocation(pBuilder.getContext(),
                              pElement.getAttribute("method"), //$NON-NLS-1$
                              pElement.getAttribute("target"), //$NON-NLS-1$
                              types, values);
    }

    static class Invocation
            implements XclAction, Serializable
    {
        XclContext mCtx;
        String mMethodName, mTargetName;
        Class[] mParamTypes;
        Object[] mParamValues;

        transient Method mMethod;
        transient Object mTarget;

        Invocation(XclContext pCtx,
                   String pMethodName,
                   String pTargetName,
                   Class[] pParamTypes,
                   Object[] pParamValues)
        {
            mCtx = pCtx;
            mMethodName = pMethodName;
            mTargetName = pTargetName;
            mParamTypes = pParamTypes;
            mParamValues = pParamValues;
        }

        public void doAction(NameResolver pResolver)
        {
            try
            {
                // The target is looked up by name on every run, because the context may hold a
                // different object by then.
                Object target = mCtx.getElement(mTargetName);

                // The method is resolved again only when the target object changes, so repeated
                // runs on the same target reuse the cached Method.
                if ((target != null) && (target != mTarget))
                {
                    mTarget = target;
                    mMethod = target.getClass().getMethod(mMethodName,
                                                          mParamTypes);
                }

                // doAction declares no exceptions, so XclException is unchecked. This one is also
                // caught below and wrapped again.
                if (target == null)
                    throw new XclException("No invocation target: " + mTargetName);
                else
                    mMethod.invoke(mTarget, mParamValues);
            }
            catch (InvocationTargetException t)
            {
                // The wrapper is unwrapped so the reported cause is the invoked method's own
                // exception.
                t.getTargetException().printStackTrace();
                throw new XclException("Unable to invoke " + mMethodName, t.getTargetException());
            }
            catch (Throwable t)
            {
                throw new XclException("Unable to invoke " + mMethodName, t);
            }
        }
    }
}
