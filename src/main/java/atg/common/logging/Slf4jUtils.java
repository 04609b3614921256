/*
 * Sets the level behind an SLF4J logger by reflection, for a logger name or a class. It gets the
 * logger from LoggerFactory and reads the adapter's field named logger to reach the wrapped
 * backend logger. A java.util.logging backend has its level set directly, and a log4j backend is
 * handed to Log4jUtils. Loader fallbacks and error handling follow Log4jUtils, and handled loggers
 * are kept in a shared static set.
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
import java.util.logging.Logger;

public class Slf4jUtils {
  public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/11.2/Java/atg/common/logging/Slf4jUtils.java#1 $";

  static final Set<Object> sLoggers = new HashSet<Object>();
  static final ApplicationLogging sLogger = 
    ClassLoggingFactory.getFactory().getLoggerForClass(Slf4jUtils.class);
  private static Class<?> getLoggerClass(ClassLoader pClassLoader) 
    throws ClassNotFoundException, IllegalAccessException 
  {
    return Log4jUtils.getClass(pClassLoader, "org.slf4j.Logger");
      }
  private static Class<?> getLoggerFactoryClass(ClassLoader pClassLoader) 
    throws ClassNotFoundException, IllegalAccessException 
  {
    return Log4jUtils.getClass(pClassLoader, "org.slf4j.LoggerFactory");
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

  private static boolean setLogLevelOfLoggerInner(Object pClassOrString, 
                                            ClassLoader pClassLoader, Level pLogLevel) 
    throws ReflectionException
  {
    try {
      // The loader order matches Log4jUtils: the explicit loader, then the class argument's
      // loader, then the thread context loader, then this class's loader.
      ClassLoader cl = pClassLoader;
      if (cl == null && pClassOrString instanceof Class)
        cl = ((Class) pClassOrString).getClassLoader();
      if (cl == null)
        cl = Thread.currentThread().getContextClassLoader();
      if (cl == null)
        cl = Slf4jUtils.class.getClassLoader();

      Class<?> classLogger = getLoggerClass(cl);
      Class<?> classFactory = getLoggerFactoryClass(cl);
      
      if (classLogger == null) {
        if (sLogger.isLoggingDebug())
          sLogger.logDebug("Failed to find logger class.");
        return false;
      }
      if (classFactory == null) {
        if (sLogger.isLoggingDebug())
          sLogger.logDebug("Failed to find factory class.");
        return false;
      }

      // The argument's runtime class selects the LoggerFactory.getLogger(String) or
      // getLogger(Class) overload. The call is static, so no target is passed.
      Object objLogger = MethodUtils.invokeMethod(classFactory, "getLogger", null,
                                                  new Class[]{pClassOrString.getClass()},
                                                  new Object[]{pClassOrString});
      if (objLogger == null) {
        if (sLogger.isLoggingDebug())
          sLogger.logDebug("Failed to find logger for " + pClassOrString);
        return false;
      }

      Field fieldLogger;
      try {
        // getDeclaredField searches only the adapter's own class, not its superclasses. An adapter
        // that keeps its backend under another name, or in a superclass, ends in
        // NoSuchFieldException.
        fieldLogger = objLogger.getClass().getDeclaredField("logger");
      }
      catch (NoSuchFieldException e) {
        // The declared field names are joined for the error message; for example, fields a and b
        // give "a, b, " with a trailing separator. The exception is then rethrown and becomes a
        // ReflectionException below.
        StringBuilder strbuf = new StringBuilder();
        Field[] fields = objLogger.getClass().getDeclaredFields();
        for (Field field : fields) {
          strbuf.append(field.getName()).append(", ");
        }
        if (sLogger.isLoggingError())
          sLogger.logError("Did not find field \"logger\" in fields of " + 
                           objLogger.getClass().getName() + ": " + strbuf);
        throw e;
      }

      // A non-public field must be made accessible first, or get raises IllegalAccessException.
      if (!fieldLogger.isAccessible())
        fieldLogger.setAccessible(true);
      Object objInnerLogger = fieldLogger.get(objLogger);
      
      // A null backend skips level setting entirely, but the logger is still recorded and true is
      // returned.
      if (objInnerLogger != null) {
        String strClass = objInnerLogger.getClass().getName();
        if (objInnerLogger instanceof Logger) {
          if (sLogger.isLoggingDebug())
            sLogger.logDebug("Setting java.util.logging level of " + 
                             pClassOrString + " to " + pLogLevel);
          ((Logger) objInnerLogger).setLevel(pLogLevel);
        }
        else if (strClass.startsWith("org.apache.log4j.")) {
          // This passes the caller's pClassLoader, not the resolved cl, so Log4jUtils applies its
          // own fallback order. A false from it ends this call with false.
          if (pClassOrString instanceof Class) {
            if (!Log4jUtils.setLogLevelOfLogger((Class) pClassOrString, 
                                                pClassLoader, pLogLevel))
              return false;
          } else if (!Log4jUtils.setLogLevelOfLogger((String) pClassOrString, 
                                                     pClassLoader, pLogLevel))
            return false;
        } else {
          // An unrecognised backend produces only a warning; the method still records the logger
          // and returns true.
          if (sLogger.isLoggingWarning()) 
            sLogger.logWarning("Don't know how to set log level of " + 
                               objInnerLogger + ". So log level for " + 
                               pClassOrString + " will not be adjusted.");
        }
      }

      //Keep a hard reference to the logger to prevent garbage collection
      synchronized (sLoggers) {
        sLoggers.add(objLogger);
      }

      return true;
    } catch (ClassNotFoundException e) {
      // SLF4J being unreachable from the chosen loader is reported as false. Other reflection
      // failures, including the rethrown missing field, surface as ReflectionException.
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
}
