package atg.servlet;

import atg.nucleus.GenericService;

import javax.servlet.ServletException;

//------------------------------------------
/**
 * This is a static utilities class for adding and removing the page substituter from
 * the request scope. 
 *
 */
  
public class SubstituterUtils 
  extends GenericService 
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/SubstituterUtils.java#3 $$Change: 1174377 $"; 
    
  //-----------------------------------
  // MEMBERS
  //-----------------------------------      
  static boolean sSubstitutionEnabled = false;

  //------------------------------------
  /**
   * Returns whether page substitution is enabled
   */ 
  public static boolean isSubstitutionEnabled() {
    return sSubstitutionEnabled;
  }
  
  //------------------------------------
  /**
   * Sets whether page substitution is enabled
   */ 
  public static void setSubstitutionEnabled(boolean pSubstitutionEnabled) {
    // This flag is shared by all requests in the JVM. Adding any substituter turns it on, and
    // nothing in this class turns it off again when substituters are removed.
    sSubstitutionEnabled = pSubstitutionEnabled;
  }
  
  //------------------------------------
  /** Stores the given fragment substituter.*/
  public static void setPageFragmentSubstituter(DynamoHttpServletRequest pRequest, 
                                                PageFragmentSubstituter pSubstituter) {
    sSubstitutionEnabled = true;                                         
    // Setting is the same as adding at the end of any existing chain.
    addPageFragmentSubstituter(pRequest, pSubstituter, true);                
  }
  
  //------------------------------------  
  /** Stores the given fragment substituter.*/
  public static void addPageFragmentSubstituter(DynamoHttpServletRequest pRequest, 
                                                PageFragmentSubstituter pSubstituter,
                                                boolean pAtEnd) {
    sSubstitutionEnabled = true;                                               
                                             
    // look up the old substituter
    PageFragmentSubstituter oldSubstituter = (PageFragmentSubstituter) pRequest.getAttribute("atg.page.substituter");
    // With no substituter stored yet, the given one is stored directly, without a MultiSubstituter
    // around it.
    PageFragmentSubstituter newSubstituter = pSubstituter;
    
    // Example: A is stored and B is added with pAtEnd false. The result is a MultiSubstituter of
    // [B, A], so B runs first.
    if (oldSubstituter != null) {
      if (oldSubstituter instanceof MultiSubstituter) {
        // The stored MultiSubstituter is never changed in place. A new one replaces it in the
        // attribute, so anyone holding the old instance keeps the old list.
        newSubstituter = ((MultiSubstituter)oldSubstituter).createNewAddingSubstituter(pSubstituter, pAtEnd);
      } 
      else {
        // create the multi-substituter instance and add both to it as sub-substituters                           
        if (pAtEnd)
          newSubstituter = new MultiSubstituter(new PageFragmentSubstituter[] {oldSubstituter, pSubstituter});
        else
          newSubstituter = new MultiSubstituter(new PageFragmentSubstituter[] {pSubstituter, oldSubstituter});
      }
    }
    
    // set the new substituter
    pRequest.setAttribute("atg.page.substituter", newSubstituter);  
  }

  
  //------------------------------------  
  /** Removes the given fragment substituter.*/
  public static void removePageFragmentSubstituter(DynamoHttpServletRequest pRequest, 
                                                   PageFragmentSubstituter pSubstituter) {                                              
    // look up the old substituter
    PageFragmentSubstituter substituter = (PageFragmentSubstituter) pRequest.getAttribute("atg.page.substituter");
        
    // Identity test: this branch applies only when the given substituter was stored on its own. A
    // different single substituter is left untouched.
    if (substituter == pSubstituter) {
      // set the new substituter
      pRequest.setAttribute("atg.page.substituter", null);  
    }
    else
    if (substituter instanceof MultiSubstituter){ 
      MultiSubstituter multi = ((MultiSubstituter)substituter);
           
      // otherwise search for the requested substituter and remove it
      if (multi.contains(pSubstituter)) {
        // we found the requested substituter
        
        // if multi substituter has 1 item, then just remove the multi-substituter
        if (multi.getNumSubstituters() <= 1) {
          // A count of one means the match was the only member, so the attribute is cleared
          // instead of storing an empty chain.
          pRequest.setAttribute("atg.page.substituter", null);
        } 
        else {
          // add the new multi-substituter without the given substituter back to the request
          pRequest.setAttribute("atg.page.substituter", multi.createNewRemovingSubstituter(pSubstituter));
        }        
      }
    }
  }

  // --------------------------------------
  public static class MultiSubstituter implements PageFragmentSubstituter {
  
    //-----------------------------------
    // MEMBERS
    //-----------------------------------      
    PageFragmentSubstituter[] mSubstituters;
    
    //-------------------------------------  
    /**
     * Construct a substituter that applies the given substituters in order.
     */
    public MultiSubstituter(PageFragmentSubstituter[] pSubstituters) {
      // The array is stored without copying, and derived instances may share it, so it must not be
      // changed after construction.
      mSubstituters = pSubstituters;
    }
    
    //--------------------------------------     
    public int getNumSubstituters() {
      // A null array counts as an empty chain.
      if (mSubstituters == null) return 0;
            
      return mSubstituters.length;
    }
    
    //--------------------------------------     
    public boolean contains(PageFragmentSubstituter pSubstituter) {
      if (mSubstituters == null) return false;
      
      // Membership uses equals on the given substituter, so it must not be null.
      for (int i = 0; i < mSubstituters.length; i++) 
        if (pSubstituter.equals(mSubstituters[i])) return true;
      return false;
    }
    
    /**
     * Adding a substituter that is already present returns a new instance over the same array, so
     * no substituter runs twice.
     */
    public MultiSubstituter createNewAddingSubstituter(PageFragmentSubstituter pSubstituter, boolean pAddAtEnd) {
      // If it is already in here then no need to duplicate processing of the same substituter.
      if (contains(pSubstituter))
        return new MultiSubstituter(mSubstituters);

      // Example: two entries give a new array of 3; a null array gives 1.
      int lenNew = (mSubstituters == null) ? 1 : mSubstituters.length + 1;
      PageFragmentSubstituter[] subsNew = new PageFragmentSubstituter[lenNew];
      int idxCur = 0;
      // Adding at the front shifts every old entry one place to the right.
      if (!pAddAtEnd) subsNew[idxCur++] = pSubstituter;
      
      if (mSubstituters != null)
        for (int i = 0; i < mSubstituters.length; i++) // copy the old list into the new list
          subsNew[idxCur++] = mSubstituters[i];
                     
      if (pAddAtEnd) subsNew[idxCur++] = pSubstituter;
          
      return new MultiSubstituter(subsNew);
    }
    
    public MultiSubstituter createNewRemovingSubstituter(PageFragmentSubstituter pSubstituter) {
      if (!contains(pSubstituter))
        return new MultiSubstituter(mSubstituters); // the substituter is not present, so duplicate the list

      // Example: three entries give a new array of 2. This relies on contains having found a
      // match.
      int lenNew = mSubstituters.length - 1;
      PageFragmentSubstituter[] subsNew = new PageFragmentSubstituter[lenNew];
      int idxCur = 0;
      for (int i = 0; i < mSubstituters.length; i++) {// copy the old list into the new list
        if (mSubstituters[i] != pSubstituter) // ensure identical objects
          subsNew[idxCur++] = mSubstituters[i];
      }          
            
      return new MultiSubstituter(subsNew);
    }
        
    //-------------------------------------  
    /**
     * Perform page substitutions on the dynamic page. 
     *
     * @param pPath The dynamic page (absolute path relative to web app root)
     * (eg: "/checkout/shipping.jsp").
     * @return the substituted page path 
     */
    @Override
    public String performPageSubstitution(DynamoHttpServletRequest pRequest, String pPath, String pContextRoot) throws ServletException {
      // With no substituters the path is returned unchanged.
      if (mSubstituters == null) return pPath;
            
      String strPath = pPath;   
      // Each result feeds the next substituter, so order matters. If the first maps "/a.jsp" to
      // "/b.jsp", the second sees "/b.jsp", not the original path.
      for (int i = 0; i < mSubstituters.length; i++)
        strPath = mSubstituters[i].performPageSubstitution(pRequest, strPath, pContextRoot);
       
      return strPath;
    }  
  }
}
