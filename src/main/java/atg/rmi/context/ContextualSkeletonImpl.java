/*
 * Serves the receiving end of a contextual call. It takes a method key, arguments and a calling
 * context, looks the key up in a per-class table of Remote interface methods, and then passes the
 * call to the skeleton handler or invokes it reflectively. ContextualStub computes keys with the
 * same getMethodKey, so both ends agree on them. Both static caches are WeakHashMaps keyed by
 * Class or Method, and each is guarded by synchronizing on the map itself.
 */
package atg.rmi.context;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class implements the ContextualSkeleton generic interface on behalf of a target
 * object which extends the Remote interface.
 */

public class ContextualSkeletonImpl
  extends RegisteringUnicastRemoteObject
  implements ContextualSkeleton, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualSkeletonImpl.java#3 $$Change: 1174377 $";

  private Object mTarget;
  /**
   * When null, invoke calls the method directly and ignores the calling context.
   */
  private ContextualSkeletonHandler mHandler;

  public ContextualSkeletonImpl(Object pTarget, ContextualSkeletonHandler pHandler)
    throws RemoteException
  {
    mTarget = pTarget;
    mHandler = pHandler;
  }

  /**
   * An unknown key raises RemoteException. A RemoteException thrown by the handler or the target
   * passes through unchanged. Any other Throwable is wrapped once in an InvocationTargetException,
   * which ContextualStub.invokeSkeleton unwraps again.
   */
  public Object invoke (String methodKey, Object[] args, Object context)
    throws InvocationTargetException, RemoteException
  {
    try {
      Method method = (Method) getMethodTable(mTarget.getClass()).get(methodKey);
      if (method == null) {
        throw new RemoteException("No method found for method key " + methodKey);
      }
      
      if (mHandler != null) {
        return mHandler.invoke(mTarget, method, args, context);
      } else {
        try {
          return method.invoke(mTarget, args);
        }
        catch (InvocationTargetException exc) {
          // Unwrapping here lets the outer catch wrap the original cause once, instead of nesting
          // two InvocationTargetExceptions.
          throw exc.getTargetException();
        }
      }
    } 
    catch (RemoteException re) {
      throw re;
    } 
    catch (Throwable t) {
      throw new InvocationTargetException(t);
    }
  }

  //--------------------------------------------------
  // Methods to maintain the method hash tables
  //--------------------------------------------------

  private static Map sMethodTableCache = new WeakHashMap(11);
  
  private static Map sMethodKeyCache = new WeakHashMap(11);
  
  private static Map getMethodTable(Class pClass)
  {
    synchronized (sMethodTableCache) {
      HashMap table = (HashMap) sMethodTableCache.get(pClass);

      if (table == null) {
        table = new HashMap(11);
        // Walks up the superclass chain so that Remote interfaces declared on parent classes are
        // included too. getMethods on an interface also returns methods from its superinterfaces.
        for (Class cl = pClass; cl != null; cl = cl.getSuperclass()) {
          Class[] interfaces = cl.getInterfaces();
          for (int i = 0; i < interfaces.length; i++) {
            // Only methods of Remote-assignable interfaces get keys. A call to any other method
            // fails with "No method found".
            if (Remote.class.isAssignableFrom(interfaces[i])) {
              try {
                Method[] methods = interfaces[i].getMethods();
                for (int j = 0; j < methods.length; j++) {
                  Method m = methods[j];
                  // If two interfaces declare the same signature, the later put overwrites the
                  // earlier one under the identical key.
                  table.put(getMethodKey(m), m);
                }
              } 
              catch (SecurityException exc) {
                // ignore inaccessible methods
              }
            }
          }
        }

        sMethodTableCache.put(pClass, table);
      }

      return table;
    }
  }

  //--------------------------------------------------

  /**
   * Builds a key from the method name and the type descriptors of its
   * parameters, caching the result per method.
   */

  static String getMethodKey(Method method)
  {
    synchronized (sMethodKeyCache) {
      String key = (String) sMethodKeyCache.get(method);
      
      if (key == null) {
        // The key is the method name followed by its parameter descriptors; the return type is
        // left out. For example, foo(int, String[]) yields "foo(I[Ljava/lang/String;)".
        StringBuffer sb = new StringBuffer(method.getName());
        sb.append('(');
        Class[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
          sb.append(getTypeDescriptor(params[i]));
        }
        sb.append(')');
        key = sb.toString();
        sMethodKeyCache.put(method, key);
      }

      return key;
    }
  }

  private static String getTypeDescriptor(Class pClass)
  {
    if (pClass.isPrimitive()) {
      if (pClass == Integer.TYPE) {
        return "I";
      } else if (pClass == Boolean.TYPE) {
        return "Z";
      } else if (pClass == Byte.TYPE) {
        return "B";
      } else if (pClass == Character.TYPE) {
        return "C";
      } else if (pClass == Short.TYPE) {
        return "S";
      } else if (pClass == Long.TYPE) {
        return "J";
      } else if (pClass == Float.TYPE) {
        return "F";
      } else if (pClass == Double.TYPE) {
        return "D";
      } else if (pClass == Void.TYPE) {
        return "V";
      } else {
        throw new Error("unrecognized primitive type: " + pClass);
      }
    } else if (pClass.isArray()) {
      // Arrays recurse on the component type, so int[][] becomes "[[I".
      return "[" + getTypeDescriptor(pClass.getComponentType());
    } else {
      // Only dots are replaced, so a nested class keeps its '$', as in "Ljava/util/Map$Entry;".
      return "L" + pClass.getName().replace('.', '/') + ";";
    }
  }
}
