package atg.servlet.sessionsaver;

import atg.nucleus.GenericService;

import java.util.Hashtable;

/**
 *  collects Federations for one or more sites as a mechanism for determining if a sessionid is valid.
 *  unless the sessionid node is part of a Federation list in this conglomeration, it's not recognized for backup.
 *  if there are sessionidnodes that have no federation yet, they won't be recognized by this
 *  conglomeration.  Unknown session ids are then assumed to be transient.
 *  (the collection strategy is to title a Federation for looking up each sessionid node in the federation)
 */
public class FederationConglomeration extends GenericService {
  
  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/FederationConglomeration.java#3 $$Change: 1174377 $";
  
  
  ///////////////////////////
  // Properties:
  //////////////////////////

  Hashtable mConglomeration;

  //-------------------------------------
  // property: InitialCapacity
  int mInitialCapacity = -1;

  /**
   * Set the initial capacity of the conglomeration table. A negative
   * value means the default capacity is used.
   */
  public void 
  setInitialCapacity(int pInitialCapacity)
  {
    mInitialCapacity = pInitialCapacity;
  }

  public int 
  getInitialCapacity()
  {
    return mInitialCapacity;
  }

  //-------------------------------------
  // property: LoadFactor
  float mLoadFactor = (float)-0.10;
  public void 
  setLoadFactor(float pLoadFactor)
  {
    mLoadFactor = pLoadFactor;
  }

  public float 
  getLoadFactor()
  {
    return mLoadFactor;
  }

  static public final int DEFAULT_CAPACITY = 67;

  public void
  doStartService ()
  {
    // A negative capacity uses DEFAULT_CAPACITY and ignores the load factor. A negative load
    // factor, including the default, uses Hashtable's own. A load factor of exactly 0 reaches the
    // two-argument constructor, which Hashtable rejects.
    if (mInitialCapacity < 0)
      mConglomeration = new Hashtable(DEFAULT_CAPACITY);
    else if (mLoadFactor < 0)
      mConglomeration = new Hashtable(mInitialCapacity);
    else 
      mConglomeration = new Hashtable(mInitialCapacity, mLoadFactor);
  }

  ////////////////////////
  // Methods:
  ////////////////////////

  public int 
  size()
  {
    // Counts node keys, not federations, and is only valid after doStartService.
    return mConglomeration.size();
  }

  /** 
   * Add the Federation to this conglomeration, indexed by all the member sessionid nodes.
   * Note that the members are accessed by reference, so they will always be current.
   * @param pFederation 
   */
  public void 
  addFederation( Federation pFederation )
  {
    // Each member node becomes a key to the same Federation. For example, two duples with four
    // distinct nodes add four entries.
    int numDuples = pFederation.size();
    SessionDuple duple = null;
    SessionIdNode first = null;
    SessionIdNode second = null;
    for (int i = 0; i < numDuples; i++) {
      duple = pFederation.get(i);
      first = duple.getFirstNode();
      second = duple.getSecondNode();
      // The first federation registered for a node wins, and later federations holding that node
      // do not replace it. A null node throws, because Hashtable refuses null keys.
      if (mConglomeration.get(first) == null)
        mConglomeration.put (first, pFederation);
      if (mConglomeration.get(second) == null)
        mConglomeration.put (second, pFederation);
    }
  }

  /** 
   * find the federation for the pNode (if any.) 
   * if null is returned, then the session is not part of a checkpointed federation.
   * @param pNode is the sessionid we want to look up.
   * @return the federation for that sessionid 
   */
  public Federation 
  federationForNode( SessionIdNode pNode )
  {
    // Null means the node is in no registered federation and is treated as transient.
    Federation existingFeder = (Federation)mConglomeration.get(pNode);
    return existingFeder;
  }

  public String 
  toString ()
  {
    StringBuffer buf = new StringBuffer ();
    buf.append (getClass().getName());

    buf.append ("[size:");
    buf.append (mConglomeration.size());
    buf.append ("]");
    return buf.toString();
  }
}
