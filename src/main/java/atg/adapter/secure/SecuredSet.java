package atg.adapter.secure;

import atg.security.RuntimeSecurityException;
import atg.security.StandardAccessRights;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//------------------------------------------------------------------------------
/**
 * SecuredSet wraps the value of a set-valued item-property.  The security of a
 * SecuredSet is the same as the security of a SecuredRepositoryProperty, with
 * each element of a SecuredSet assuming the ACLs of the property.
 **/

class SecuredSet extends AbstractSet implements Serializable {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredSet.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  //-------------------------------------
  GenericSecuredRepository mRepository;
  /**
   * Every element is checked against this one property's ACL.
   */
  SecuredRepositoryProperty mProperty;
  /**
   * Holds unwrapped values. add() unwraps on the way in, and the iterator wraps on the way out.
   */
  Set                       mOriginalSet;

  //-----------------------------------
  /** 
   * Constructs an instance of SecuredSet
   */
  SecuredSet (GenericSecuredRepository pRepository, 
              SecuredRepositoryProperty pProperty,
              Set pSet) {
    mRepository  = pRepository;
    mProperty    = pProperty;
    mOriginalSet = pSet;
  }

  /**
   * Gives the backing set without any access check.
   */
  Set getOriginalSet() {
    return mOriginalSet;
  }
  
  //----------------------------------------
  /**
   * The method adds the unwrapped version of the given element to the set
   * represented by this SecuredSet.
   * 
   * @throws RuntimeSecurityException 
   * When the user does not have WRITE access to the property
   **/
  public boolean add (Object pElement) {
    try {
      mProperty.checkAccess (StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // The check runs before unwrapping, so a denied add leaves the set untouched.
    return mOriginalSet.add (mRepository.unwrapValue(pElement));
  }

  //----------------------------------------
  /**
   * The method removes all of the elements from the set represented by
   * this SecuredSet.
   * 
   * @throws RuntimeSecurityException 
   * When the user does not have WRITE access to the property
   **/
  public void clear() {
    try {
      mProperty.checkAccess (StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // AbstractCollection.clear goes through iterator() and its remove(). Clearing a non-empty set
    // therefore needs READ as well as WRITE.
    super.clear();
  }
  
  //----------------------------------------
  /**
   * The method returns true if the given element is in this SecuredSet. 
   * 
   * @throws RuntimeSecurityException 
   * When the user does not have READ access to the property
   **/
  public boolean contains (Object pElement) {
    try {
      mProperty.checkAccess (StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // AbstractCollection.contains walks iterator(), which checks READ again and compares pElement
    // against wrapped values, not the raw backing values.
    return super.contains(pElement);
  }
  
  //----------------------------------------
  /**
   * The method returns true if the set does not contain any elements
   * 
   * @throws RuntimeSecurityException
   * When the user does not have READ access to the property
   **/
  public boolean isEmpty() {
    try {
      mProperty.checkAccess (StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // AbstractCollection.isEmpty calls size(), which repeats the READ check.
    return super.isEmpty();
  }
  
  //----------------------------------------
  /**
   * Returns an iterator over the wrapped values contained in this SecuredSet.
   **/
  public Iterator iterator() {
    try {
      mProperty.checkAccess (StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // READ is checked once, when the iterator is created, not for each element.
    return new Iterator() {
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredSet.java#3 $$Change: 1174377 $"; //$NON-NLS-1$
        Iterator mOrigIterator = mOriginalSet.iterator();
        public boolean hasNext() {
          return mOrigIterator.hasNext();
        }
        public Object next() {
          Object value = mOrigIterator.next();
          return mRepository.wrapValue (value, mProperty);
        }
        public void remove() {
          // WRITE is checked on every removal, even when the iterator was obtained with READ only.
          try {
            mProperty.checkAccess (StandardAccessRights.WRITE);
          }
          catch (atg.security.SecurityException e) {
            throw new RuntimeSecurityException (e);
          }
          mOrigIterator.remove();
        }
      };
  }
  
  //----------------------------------------
  /**
   * The method removes the given element from the set
   * represented by this SecuredSet.
   * 
   * @throws RuntimeSecurityException 
   * When the user does not have WRITE access to the property
   **/
  public boolean remove (Object pElement) {
    try {
      mProperty.checkAccess (StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // AbstractCollection.remove finds the element through iterator(), which needs READ and
    // compares against wrapped values. It then removes through the iterator, which checks WRITE
    // again.
    return super.remove(pElement);
  }
  
  //----------------------------------------
  /**
   * The method returns count of unwrapped elements.
   * 
   * @throws RuntimeSecurityException 
   * When the user does not have READ access to the property
   **/
  public int size() {
    try {
      mProperty.checkAccess (StandardAccessRights.READ);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException (e);
    }
    // Counts the backing set directly, so the size matches the number of unwrapped values.
    return mOriginalSet.size();
  }
  
  //----------------------------------------
  /**
   * The method returns a plain HashSet copy of this set for serialization.
   **/
  private Object writeReplace() {
    // Built through iterator(), so serializing needs READ access, and the copy holds wrapped
    // values rather than the backing set.
    Set replacementSet = new HashSet();
    Iterator iter = iterator();
    while (iter.hasNext())
      replacementSet.add(iter.next());
    return replacementSet;
  }
}
