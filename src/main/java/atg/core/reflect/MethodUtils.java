package atg.core.reflect;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by reflection.
 */
public class MethodUtils
{
  /** Not instantiated. */
  private MethodUtils() {}

  /**
   * Calls a public method of a class: the one with exactly the given parameter types, else the
   * first whose parameters accept arguments of those types.
   * @param pClass the class
   * @param pName the method name
   * @param pTarget the object to call it on, null for a static method
   * @param pTypes the parameter types
   * @param pArgs the arguments
   * @return what the method returns
   * @throws NoSuchMethodException if there is no such method
   * @throws IllegalAccessException if it cannot be called
   * @throws InvocationTargetException if it throws
   */
  public static Object invokeMethod(Class<?> pClass, String pName, Object pTarget,
                                    Class<?>[] pTypes, Object[] pArgs)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    return findMethod(pClass, pName, pTypes).invoke(pTarget, pArgs);
  }

  /**
   * Finds a public method as {@link #invokeMethod} does.
   * @param pClass the class
   * @param pName the method name
   * @param pTypes the argument types
   * @return the method
   * @throws NoSuchMethodException if there is none
   */
  public static Method findMethod(Class<?> pClass, String pName, Class<?>[] pTypes)
    throws NoSuchMethodException
  {
    try {
      return pClass.getMethod(pName, pTypes);
    }
    catch (NoSuchMethodException exc) {
      for (Method m : pClass.getMethods()) {
        if (!m.getName().equals(pName) || m.getParameterCount() != pTypes.length) continue;
        Class<?>[] params = m.getParameterTypes();
        boolean ok = true;
        for (int i = 0; i < params.length && ok; i++)
          ok = pTypes[i] == null ? !params[i].isPrimitive() : params[i].isAssignableFrom(pTypes[i])
            || MethodType.methodType(params[i]).wrap().returnType() == pTypes[i];
        if (ok) return m;
      }
      throw exc;
    }
  }
}
