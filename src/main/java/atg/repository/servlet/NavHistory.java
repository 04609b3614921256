/*
 * Keeps an ordered trail of visited items, oldest first and newest last, plus a counter for
 * spotting requests from older pages. navigate is the entry point: a "jump" action clears the
 * trail, an empty trail is first replaced by getDefaultHistory, and then the item is either popped
 * back to (for "pop") or pushed. push and popTo call each other so that an item is stored at most
 * once, and pushing an item already present trims everything after it. checkBackButton is meant to
 * run before navigate for each request.
 */
package atg.repository.servlet;

import atg.nucleus.logging.ApplicationLoggingImpl;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class NavHistory extends ApplicationLoggingImpl 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/servlet/NavHistory.java#4 $$Change: 1179550 $";
  
  /**
   * Guards the structural changes in setNavHistory, popTo and push, including the contains check
   * in push; getNavHistory and toString read without it.
   */
  private Object navHistoryLock = new Object();
  
  /**
   * Oldest entry first, newest last. setNavHistory can set it to null, and getNavHistory then
   * replaces it with a new empty list.
   */
  LinkedList mNavHistory = new LinkedList();
  
  public void setNavHistory(LinkedList pNavHistory) {

    synchronized (navHistoryLock) {
      mNavHistory = pNavHistory;
    }
  }

  public LinkedList getNavHistory() {
    if (mNavHistory == null) {
        mNavHistory = new LinkedList();      
    }
    return mNavHistory;
  }
  
  /**
   * Counts calls to checkBackButton and is compared there with the count that each request
   * carries.
   */
  int mNavCount = 0;
  
  public void setNavCount(int pNavCount) {
    mNavCount = pNavCount;
  }

  public int getNavCount() {
    return mNavCount;
  }
  
  public void incrementNavCount() {
    mNavCount++;
  }
  
  /**
   * Removes entries from the end, up to and including the first one equal to pDestination, then
   * appends pDestination again so it ends up last. Example: [A, B, C] popped to B removes C and B,
   * and the push then leaves [A, B]. If pDestination is absent, the list empties, removeLast
   * throws NoSuchElementException, and the push leaves [pDestination].
   */
  void popTo(Object  pDestination) {
      if (isLoggingDebug())
        logDebug("in popto");

      try {
          while(true) {
            // The lock is taken for each removal, so another thread can change the list between
            // passes.
            synchronized(navHistoryLock) {
              Object popped = getNavHistory().removeLast();
              if (isLoggingDebug())
                logDebug("removed : "  + popped);
              if (pDestination.equals(popped)) {
                break;
              }
            }
          }
      }

      catch (IndexOutOfBoundsException e) {
        if (isLoggingDebug())
          logDebug("Tried to pop to current location, but current location is not in nav history");

        // no big deal.
      }

      catch (NoSuchElementException e) {
        if (isLoggingDebug())
          logDebug("Tried to pop to current location, but current location is not in nav history");
        
        // no big deal.
      }


      push(pDestination);
  }

  
  void push(Object pObj) {

    synchronized(navHistoryLock) {
    // A duplicate goes to popTo, which removes the existing entry and calls push again. By then
    // the entry is gone, so that nested call takes the add branch. Java locks are reentrant, so
    // the nested synchronized blocks do not block this thread.
    if (getNavHistory().contains(pObj)) {
      if (isLoggingDebug()) 
        logDebug("nav history already contains pObj that i am trying to push. obj = " + pObj.toString());
      popTo(pObj);
    } else {
      
      synchronized(navHistoryLock) {
          if (isLoggingDebug())       
              logDebug("push : " + pObj);
          getNavHistory().add(pObj);
        }
    }  
    }
  }

  
  public void resetHistory() {
    setNavHistory(new LinkedList());
  }
  

  public boolean navigate(Object pItem, String pNavAction)
  {
    boolean filled = false;

    // A "jump" starts a fresh trail, so the fill step that follows always sees an empty list.
    if (pNavAction != null && pNavAction.equals("jump")) {
        resetHistory();
    }
    
    // fill in the nav history with a default if it is empty
    
    filled = fillInNavHistory(pItem);
    if (isLoggingDebug()) 
    {
      logDebug("just returned from fillInNavHistory now NavHistory is  :\n " + toString());
    }

    // If the trail was just filled, a "pop" becomes a push, so the item goes after the default
    // entries.
    if (!filled && pNavAction != null && pNavAction.equals("pop") ) 
    {
      popTo(pItem);
    }
    else 
    {
      push(pItem);
    }
    
    if (isLoggingDebug()) 
    {
      logDebug("returning from handleNavAction now NavHistory is  :\n " + toString());
    }
    
    return true;
  }
    

  /**
   * Returns true only when the list was empty and has been replaced by getDefaultHistory. This
   * class's getDefaultHistory returns an empty list, so the trail stays empty until navigate
   * pushes the item.
   */
  boolean fillInNavHistory(Object pItem) {
    // nothing has been initialized

    if (getNavHistory().size() == 0) 
    {
      if (isLoggingDebug())
        logDebug("the navHistory size is 0, so i will fill it in");
      setNavHistory(getDefaultHistory(pItem));
      return true;
    }
    return false;
    
  }
  
  
  // Resets the history when the incoming count is behind ours (back button
  // was used), then bumps the count.
  void checkBackButton(String pCountStr) {
    int count = 0;
    if (pCountStr != null) {
      // A null count is treated as 0. A non-numeric count makes Integer.parseInt throw
      // NumberFormatException to the caller.
      count = Integer.parseInt(pCountStr);
    }
    
    if (isLoggingDebug())
      logDebug("checking  for back button.  incoming request has: " + count + ".  history has: " + getNavCount());

    // Example: with a stored count of 5, an incoming "3" shows an older page was submitted, so the
    // trail is cleared and the count becomes 6. An incoming "5" or higher leaves the trail alone.
    // The incoming value is never stored.
    if (getNavCount() > count) {
      resetHistory();
    }      
    
    incrementNavCount();
    
  }
  

  /**
   * Supplies the starting trail used by fillInNavHistory. This version returns an empty list.
   */
  public LinkedList getDefaultHistory(Object pItem) {
    return new LinkedList();  
  }

  public String toString() {
    if (getNavHistory() == null) 
      return "empty";

    StringBuffer buf = new StringBuffer();
    
    for(int ii = 0 ; ii < getNavHistory().size() ; ii++) {
        Object item = getNavHistory().get(ii);
        if (item == null)  {
          buf.append("null item");
          buf.append("\n");
        }
        
        else  {
          buf.append(item.toString());
          buf.append("\n");
        }
    } 

    return buf.toString(); 
    
  }



  
}
