package atg.core.exception;

import atg.core.util.BeanUtils;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.transaction.xa.XAException;

import org.xml.sax.SAXException;

/**
 * 
 * This class contains various exception/stack trace related utilities
 *
 */

public class StackTraceUtils {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/StackTraceUtils.java#3 $$Change: 1174377 $";


  /**
   * Cropping splits only on '\n', so with a "\r\n" separator each kept line still carries its
   * '\r'.
   */
  static private final String LS = System.getProperty("line.separator");

  // -------------------------------------
  /**
   * Given a throwable, this will get the stack trace and
   * return it as one string.
   *
   * @param pThrowable The throwable that contains the call stack
   * that you wish to have printed out.
   *
   * @return The call stack for the exception.
   */

  public static String getStackTrace(Throwable pThrowable) {
    // A size of -1 means no line limit, and a depth of 0 means causes are not followed, so only
    // this throwable is printed.
    return getStackTrace(pThrowable, -1, 0);
  }
  // ------------------------------------

  /**
   * Given a throwable, this will get the stack trace and
   * return it as one string.
   *
   * @param pThrowable The throwable that contains the call stack
   * that you wish to have printed out.
   *
   * @param pMaxStackSize Maximum number of lines to output in a stack trace
   *
   * @param pMaxStackDepth Maximum number of nested stack traces to print
   *
   * @return The call stack for the exception.
   */

  public static String getStackTrace(Throwable pThrowable,
                                     int pMaxStackSize,
                                     int pMaxStackDepth) {
    StringBuffer strbuf = null;
    // Any failure, including one from a throwable's own toString, is returned as text and
    // discarded output is lost, so logging an error never raises a second one.
    try {
      strbuf = new StringBuffer();
      buildCroppedStackTrace(pThrowable, strbuf, pMaxStackSize, pMaxStackDepth);
      return strbuf.toString();
    } catch (Throwable e) {
      e.printStackTrace();
      return  "failed to get stack trace: " + e;
    }
  } // getStackTrace(Throwable, int, int)

  // -------------------------------------

  /**
   * Given a throwable, this will build a cropped stack trace and
   * place it in the StringBuffer
   * that you pass
   *
   * @param pThrowable The throwable that contains the call stack
   * that you wish to have printed out.
   *
   * @param pBuffer The buffer that will receive the stack trace information.
   *
   * @param pMaxStackSize Maximum number of lines to output in a stack trace
   *
   * @param pMaxStackDepth Maximum number of nested stack traces to print
   *
   */

  public static void buildCroppedStackTrace(Throwable pThrowable,
                                            StringBuffer pBuffer,
                                            int pMaxStackSize,
                                            int pMaxStackDepth)
  {
    // Level 0 keeps the top throwable free of a "Caused by" prefix.
    buildCroppedStackTrace(pThrowable, pBuffer, pMaxStackSize, 0, pMaxStackDepth);
  }

  // -------------------------------------

  /**
   * Given a throwable, this will build a cropped stack trace and
   * place it in the StringBuffer
   * that you pass
   *
   * @param pThrowable The throwable that contains the call stack
   * that you wish to have printed out.
   *
   * @param pBuffer The buffer that will receive the stack trace information.
   *
   * @param pMaxStackSize Maximum number of lines to output in a stack trace
   *
   * @param pCurrentStackLevel Current stack level
   *
   * @param pMaxStackDepth Maximum number of nested stack traces to print
   *
   */
  static void buildCroppedStackTrace(Throwable pThrowable,
                                    StringBuffer pBuffer,
                                    int pMaxStackSize,
                                    int pCurrentStackLevel,
                                    int pMaxStackDepth) {
    if (pThrowable == null) {
      return;
    }
    Throwable container = pThrowable;

    // With a negative depth every cause is followed. Otherwise, depth 2 prints the top throwable
    // plus at most two causes.
    if (pMaxStackDepth < 0 || pCurrentStackLevel < pMaxStackDepth) {
      try {
        container = getSourceException (pThrowable);
      } catch (Throwable t) {
        //If looking up the contained exception fails, we ignore it
        //since it doesn't really affect the stacktrace generating functionality.
      }
    }
    
    PrintWriter printer = null;

    // No newline follows this prefix, so it joins the first trace line, as in "Caused by :" at
    // level 1 or "Caused by (#2):" at level 2.
    if (pCurrentStackLevel > 0) {
      pBuffer.append("Caused by ");
      if (pCurrentStackLevel > 1) {
        pBuffer.append("(#").append(pCurrentStackLevel).append(")");
      }
      pBuffer.append(":");
    }

    StringBuffer strbufStackTrace = null;
    try {
      strbufStackTrace = new StringBuffer();
      // This line precedes the trace and counts toward the line limit.
      if (pThrowable instanceof XAException) {
        strbufStackTrace.append(getXAExceptionString((XAException)pThrowable)).append(LS);
      }
      appendStackTrace(strbufStackTrace, pThrowable, pMaxStackSize);
    }
    catch (NullPointerException npe) {
      // Any text appended before the failure stays in the buffer.
      strbufStackTrace.append("!!!Caught NullPointerException while generating stacktrace." +
                              " Probable cause is that getMessage() on the exception" +
                              " returned null!!!");
    }
    catch (Throwable t) {
      // The failure's own trace is appended after any partial output, under the same frame limit.
      appendStackTrace(strbufStackTrace, t, pMaxStackSize);
      if (printer != null) {
        pThrowable.printStackTrace(printer);
      }
    }

    // The limit applies twice. For example, a limit of 3 keeps 3 frames, then cuts the text to the
    // header plus 2 frames and adds the CROPPED note.
    if (pMaxStackSize > 0) {      // some size limit for stack trace
      StringTokenizer traceLines = new StringTokenizer(strbufStackTrace.toString(), "\n");
      // bound the stack trace lines in an inner loop
      int numTraceLines = 0;
      while (traceLines.hasMoreTokens() && numTraceLines < pMaxStackSize) {
        try {
          // StringTokenizer skips empty tokens, so blank lines vanish and a multi-line message
          // uses several of the allowed lines.
          pBuffer.append(traceLines.nextToken()).append('\n');
          numTraceLines++;
        } catch (NoSuchElementException e) {
          // really shouldn't happen
        }
      }
      // if we cropped the stack trace, say so
      if (traceLines.hasMoreTokens()) {
        pBuffer.append("....stack trace CROPPED after ").append(numTraceLines).append(" lines."  + LS );
      }
    } else {
      // Just push it all out
      pBuffer.append( strbufStackTrace.toString() );
    }

    // Only a throwable that names itself stops here, so with a negative depth the chain of sources
    // must end.
    if (container != null && container != pThrowable) {
      // do the next level of the stack trace...
      buildCroppedStackTrace(container, pBuffer, pMaxStackSize, pCurrentStackLevel + 1, pMaxStackDepth);
    }
  } // buildCroppedStackTrace()

  private static void appendStackTrace(StringBuffer pBuffer, Throwable pThrowable, int pMaxStackSize) {
    if (pThrowable == null)
      return;

    pBuffer.append(pThrowable).append(LS);
    StackTraceElement[] stes = pThrowable.getStackTrace();

    int max;
    // Zero or a negative limit keeps every frame.
    if (pMaxStackSize <= 0) {
      max = stes.length;
    }
    else {
      max = Math.min(pMaxStackSize, stes.length);
    }

    for (int i = 0; i < max; i++)
      pBuffer.append("\tat ").append(stes[i]).append(LS);
  }

  /**
   * pThrowable must be non-null. The first matching source wins, so a non-null getCause() hides
   * SQLException's next-exception chain, for example. Returns null when nothing is found.
   */
  public static Throwable getSourceException(Throwable pThrowable) {
    //WE assume here that no exception will contain another exception
    //as it's source exception, otherwise we'd have to do recursion
    //here instead of applying the following priority resolution
    Throwable exceptionRoot = null;

    //Look for an exception in the order of following priorities
    if (pThrowable.getCause() != null) {
      exceptionRoot = pThrowable.getCause();
    } else if (pThrowable instanceof ContainableException ) {
      exceptionRoot = ((ContainableException) pThrowable).getSourceException();
    } else if (pThrowable instanceof SAXException) {
      exceptionRoot = ((SAXException) pThrowable).getException();
    } else if (pThrowable instanceof SQLException) {
      exceptionRoot = ((SQLException) pThrowable).getNextException();
    } else if (pThrowable instanceof NamingException) {
      exceptionRoot = ((NamingException) pThrowable).getRootCause();
    } else if (pThrowable instanceof EJBException) {
      exceptionRoot = ((EJBException) pThrowable).getCausedByException();
    } else if (pThrowable instanceof InvocationTargetException) {
      exceptionRoot = ((InvocationTargetException) pThrowable).getTargetException();
    } else if (pThrowable instanceof ServletException) {
      exceptionRoot = ((ServletException) pThrowable).getRootCause();
    } else if (pThrowable instanceof RemoteException) {
      exceptionRoot = ((RemoteException) pThrowable).detail;
    } else { //Try reflection as last resort
      boolean tryNext;

      tryNext = true;
      try {
        // A getter returning a non-Throwable throws ClassCastException out of this method, which
        // buildCroppedStackTrace swallows.
        exceptionRoot = (Throwable)readProperty(pThrowable, "exception");
        // Once getException has been read, its result stands even if null, and getRootCause is
        // tried only when that read fails.
        tryNext = false;
      } catch (ItemNotFoundException e) {
      } catch (NoSuchMethodError e) {}

      if (tryNext) {
        try {
          exceptionRoot = (Throwable)readProperty(pThrowable, "rootCause");
        } catch (ItemNotFoundException e) {
        } catch (NoSuchMethodError e) {}
      }
    }

    return exceptionRoot;
  }

  // ------------------------------------

  public static String getXAExceptionString(XAException xae) {
    String strResult = "(unknown)";

    // XA_RBBASE and XA_RBEND share values with XA_RBROLLBACK and XA_RBTRANSIENT, hence the
    // "Either" texts. Unknown codes print as numbers.
    switch (xae.errorCode) {
    case XAException.XA_RDONLY:
      strResult  = "XA_RDONLY: The transaction branch has been read-only and has been committed. ";
      break;
    case XAException.XA_RBROLLBACK:
      strResult  = "Either XA_RBBASE: The inclusive lower bound oof the rollback codes, or";
      strResult += "XA_RBROLLBACK: Rollback was caused by unspecified reason. ";
      break;
    case XAException.XA_RBCOMMFAIL:
      strResult  = "XA_RBCOMMFAIL: Rollback was caused by communication failure. ";
      break;
    case XAException.XA_RBDEADLOCK:
      strResult  = "XA_RBDEADLOCK: A deadlock was detected. ";
      break;
    case XAException.XA_RBINTEGRITY:
      strResult  = "XA_RBINTEGRITY: A condition that violates the integrity of the resource was detected. ";
      break;
    case XAException.XA_RBOTHER:
      strResult  = "XA_RBOTHER: The resource manager rolled back the transaction branch for a reason not on this list. ";
      break;
    case XAException.XA_RBPROTO:
      strResult  = "XA_RBPROTO: A protocol error occured in the resource manager. ";
      break;
    case XAException.XA_RBTIMEOUT:
      strResult  = "XA_RBTIMEOUT: A transaction branch took too long. ";
      break;
    case XAException.XA_RBTRANSIENT:
      strResult  = "Either XA_RBEND: The inclusive upper bound of the rollback error code, or ";
      strResult += "XA_RBTRANSIENT: May retry the transaction branch. ";
      break;
    case XAException.XA_NOMIGRATE:
      strResult  = "XA_NOMIGRATE: Resumption must occur where suspension occured. ";
      break;
    case XAException.XA_HEURMIX :
      strResult  = "XA_HEURMIX: The transaction branch has been heuristically committed and rolled back. ";
      break;
    case XAException.XA_HEURRB:
      strResult  = "XA_HEURRB: The transaction branch has been heuristically rolled back. ";
      break;
    case XAException.XA_HEURCOM:
      strResult  = "XA_HEURCOM: The transaction branch has been heuristically committed. ";
      break;
    case XAException.XA_HEURHAZ:
      strResult  = "XA_HEURHAZ: The transaction branch may have been heuristically completed. ";
      break;
    case XAException.XA_RETRY:
      strResult  = "XA_RETRY: Routine strResult =ed with no effect and may be reissued. ";
      break;
    case XAException.XAER_RMERR:
      strResult  = "XAER_RMERR: A resource manager error has occured in the transaction branch. ";
      break;
    case XAException.XAER_INVAL:
      strResult  = "XAER_INVAL: Invalid arguments were given. ";
      break;
    case XAException.XAER_PROTO:
      strResult  = "XAER_PROTO: Routine was invoked in an inproper context. ";
      break;
    case XAException.XAER_NOTA:
      strResult  = "XAER_NOTA: The XID is not valid. ";
      break;
    case XAException.XAER_ASYNC:
      strResult  = "XAER_ASYNC: Asynchronous operation already outstanding. ";
      break;
    case XAException.XAER_RMFAIL:
      strResult  = "XAER_RMFAIL: Resource manager is unavailable. ";
      break;
    case XAException.XAER_DUPID:
      strResult  = "XAER_DUPID: The XID already exists. ";
      break;
    case XAException.XAER_OUTSIDE :
      strResult  = "XAER_OUTSIDE: The resource manager is doing work outside global transaction. ";
      break;
    default:
      strResult = xae.errorCode + "";
      break;
    }
    // Class.toString gives "class " followed by the full name.
    return  xae.getClass() + " " + strResult;
  }

  public static  Object readProperty(Object pObject, String pPropertyName)
       throws ItemNotFoundException {
    try {
      // Only public no-argument methods are found, inherited ones included.
      String strMethod = "get" + BeanUtils.capitalize(pPropertyName);
      Method method = pObject.getClass().getMethod(strMethod);
      return method.invoke(pObject);
    }
    catch (NoSuchMethodException e) {
      throw new ItemNotFoundException(e);
    }
    catch (IllegalAccessException e) {
      throw new ItemNotFoundException(e);
    }
    catch (InvocationTargetException e) {
      // An exception thrown by the getter itself is also reported as not found.
      throw new ItemNotFoundException(e);
    }
  } // readProperty()

} // StackTraceUtils
