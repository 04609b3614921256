/*
 * Sets the level of a log4j logger purely through reflection, so this code loads without log4j on
 * the classpath. An entry point takes a logger name or a class and resolves a class loader. From
 * that loader it loads the log4j Logger and Level classes, fetches the logger, translates the
 * java.util.logging level into a log4j Level constant and calls setLevel. A missing log4j class
 * gives false, and other reflection failures become ReflectionException.
 */
package atg.common.logging;

import atg.core.exception.ReflectionException;
import atg.core.reflect.MethodUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class Log4jUtils {
  public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/11.2/Java/atg/common/logging/Log4jUtils.java#1 $";

  static final ApplicationLogging sLogger = 
    ClassLoggingFactory.getFactory().getLoggerForClass(Log4jUtils.class);
  
  private static Set<Object> sLoggers = new HashSet<Object>();
  
  /**
   * Loads a class by name, replacing a null loader with the thread context loader and then with
   * this class's own loader. It is package-visible so that Slf4jUtils can reuse it.
   */
  static Class<?> getClass(ClassLoader pClassLoader, String pName) 
    throws ClassNotFoundException, IllegalAccessException {
    ClassLoader cl = pClassLoader;
    if (cl == null)
      cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = Log4jUtils.class.getClassLoader();
    return cl.loadClass(pName);
  }
  private static Class<?> getLoggerClass(ClassLoader pClassLoader) 
    throws ClassNotFoundException, IllegalAccessException 
  {
    return getClass(pClassLoader, "org.apache.log4j.Logger");
  }
  private static Class<?> getLevelClass(ClassLoader pClassLoader) 
    throws ClassNotFoundException, IllegalAccessException 
  {
    return getClass(pClassLoader, "org.apache.log4j.Level");
  }
  public static boolean setLogLevelOfLogger(Class<?> pClass, ClassLoader pClassLoader, 
                                            Level pLogLevel) 
    throws ReflectionException
{
    return setLogLevelOfLoggerInner(pClass, pClassLoader, pLogLevel);
  }
  public static boolean setLogLevelOfLogger(String pLoggerName, ClassLoader pClassLoader, 
                                            java.util.logging.Level pLogLevel) 
    throws ReflectionException
{
    return setLogLevelOfLoggerInner(pLoggerName, pClassLoader, pLogLevel);
      }
  private static Object getLog4jLevel(ClassLoader pClassLoader, String pLevelName) 
    throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
    Class<?> classLevel = getLevelClass(pClassLoader);
    // getField finds only public fields, such as the static constant named "WARN". get(null) works
    // because the field is static, and an unknown name raises NoSuchFieldException.
    Field field = classLevel.getField(pLevelName);
    return field.get(null);
  }
  
  private static boolean setLogLevelOfLoggerInner(Object pStringOrClass, ClassLoader pClassLoader, 
                                                  Level pLogLevel) 
    throws ReflectionException {
      // The loader is chosen in this order: the explicit loader, then the loader of the class
      // argument when a class was given, then the thread context loader, then this class's loader.
      ClassLoader cl = pClassLoader;
      if (cl == null && pStringOrClass instanceof Class)
        cl = ((Class) pStringOrClass).getClassLoader();
      if (cl == null)
        cl = Thread.currentThread().getContextClassLoader();
      if (cl == null)
        cl = Log4jUtils.class.getClassLoader();
      
      try {
        Class<?> classLogger = getLoggerClass(cl);
        Class<?> classLevel = getLevelClass(cl);
        
        if (classLogger == null) {
          if (sLogger.isLoggingDebug())
            sLogger.logDebug("Failed to find logger class.");
          return false;
        }
        
        // The argument's runtime class, String or Class, selects the getLogger(String) or
        // getLogger(Class) overload. The target is null because getLogger is static.
        Object objLogger = 
          MethodUtils.invokeMethod(classLogger, "getLogger", null,  
                                   new Class[]{pStringOrClass.getClass()},
                                   new Object[]{pStringOrClass});

        if (objLogger == null) {
          if (sLogger.isLoggingDebug())
            sLogger.logDebug("Failed to find logger for " + pStringOrClass);
          return false;
        }
        
        // The Level is loaded through the same loader as Logger, so its class matches the
        // parameter type that setLevel expects. A null level yields null, and setLevel then
        // receives null.
        Object objLogLevel = getLog4jLevel(cl, pLogLevel);
        
        if (sLogger.isLoggingDebug())
          sLogger.logDebug("Setting log4j level of " + pStringOrClass + 
                           " to " + objLogLevel);
        MethodUtils.invokeMethod(classLogger, "setLevel", objLogger, 
                                 new Class[]{classLevel},new Object[]{objLogLevel});
        //Keep a hard reference to the logger to prevent garbage collection
        synchronized (sLoggers) {
          sLoggers.add(objLogger);
        }
        return true;
      } catch (ClassNotFoundException e) {
        // A missing class means log4j is not reachable from the chosen loader, and this is
        // reported as false rather than as an error.
        return false;
      } catch (NoSuchMethodException e) {
        throw new ReflectionException(e);
      } catch (IllegalAccessException e) {
        throw new ReflectionException(e);
      } catch (InvocationTargetException e) {
        throw new ReflectionException(e);
      } catch (NoSuchFieldException e) {
        throw new ReflectionException(e);
      }
  }
  
  /**
   * Mapping: SEVERE to ERROR, WARNING to WARN, INFO and CONFIG to INFO, FINE to DEBUG, OFF to OFF. Every other
   * non-null level, for example FINER or FINEST, maps to TRACE.
   */
  private static Object getLog4jLevel(ClassLoader pClassLoader, Level pLevel) 
    throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
    // Level.equals compares the integer value, so a custom level with value 1000 maps like SEVERE
    // to ERROR. A value between the standard ones, such as 850, falls through to TRACE.
    if (pLevel == null)
      return null;
    if (Level.SEVERE.equals(pLevel))
      return getLog4jLevel(pClassLoader, "ERROR");
    if (Level.WARNING.equals(pLevel))
      return getLog4jLevel(pClassLoader, "WARN");
    if (Level.INFO.equals(pLevel))
      return getLog4jLevel(pClassLoader, "INFO");
    if (Level.CONFIG.equals(pLevel))
      return getLog4jLevel(pClassLoader, "INFO");
    if (Level.FINE.equals(pLevel))
      return getLog4jLevel(pClassLoader, "DEBUG");
    if (Level.OFF.equals(pLevel))
      return getLog4jLevel(pClassLoader, "OFF");
    return getLog4jLevel(pClassLoader, "TRACE");
  }
}
