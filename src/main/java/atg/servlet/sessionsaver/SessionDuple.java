package atg.servlet.sessionsaver;

import java.io.Serializable;

/**
 *  this is a pair of matching SessionIdNode's.
 *  each points to the other so the session can migrate between the 2 servers if necessary.
 *  if it can't migrate, then the dictionary server can be used to negotiate the session.
 *  if the dictionary server is lost, and can't migrate, the session ceases to exist (sorry!)
 **/
public class SessionDuple implements Serializable {

  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SessionDuple.java#3 $$Change: 1174377 $";
  
  
  SessionIdNode mFirstNode;
  public void    setFirstNode(SessionIdNode pNode)  { mFirstNode = pNode; }
  public SessionIdNode getFirstNode() { return mFirstNode; }

  SessionIdNode mSecondNode;
  public void    setSecondNode(SessionIdNode pNode) { mSecondNode = pNode; }
  public SessionIdNode getSecondNode() { return mSecondNode; }

  /**
   *  create a pair of nodes.
   */
  public SessionDuple( SessionIdNode pFirstNode, SessionIdNode pSecondNode )
  {
    mFirstNode = pFirstNode;
    mSecondNode = pSecondNode;
  }

  /** 
   * if comparison is with another sessiondule that has equivalent members (order is not important,
   * then they are considered equal.)
   */
  public boolean
  equals( Object object )
  {
    // Order is ignored: a duple of (A, B) equals one of (B, A).
    if (!(object instanceof SessionDuple))
      return false;

    SessionDuple duple = (SessionDuple)object;

    if (contains(duple.getFirstNode()) && contains(duple.getSecondNode()))
      return true;
    else
      return false;
  }

  public boolean
  contains( SessionIdNode pNode )
  {
    // Both nodes must be non-null, or this throws NullPointerException. Matching uses
    // SessionIdNode.equals.
    if (mFirstNode.equals( pNode ))
      return true;

    if (mSecondNode.equals( pNode ))
      return true;

    return false;
  }
  
  public SessionIdNode
  nodeForHostAddress( String pHostAddress )
  {
    // The first node is checked first, so it wins when both nodes share the host address.
    // pHostAddress must be non-null.
    if (pHostAddress.equals( mFirstNode.getHostIpAddress()))
      return mFirstNode;

    if (pHostAddress.equals( mSecondNode.getHostIpAddress()))
      return mSecondNode;

    return null;
  }
  
  public SessionIdNode
  nodeForHostAddressAndPort( String pHostAddress, int pPort )
  {
    // Both port and address must match. The first node wins when both nodes match.
    if ((pPort == mFirstNode.getHostPort())  && (pHostAddress.equals( mFirstNode.getHostIpAddress() )))
      return mFirstNode;

    if ((pPort == mSecondNode.getHostPort())  && ( pHostAddress.equals( mSecondNode.getHostIpAddress() )))
      return mSecondNode;

    return null;
  }

  public SessionIdNode
  nodeForDomainAddress( String pDomain )
  {
    if (mFirstNode.getHostIpAddress().lastIndexOf( pDomain ) > -1)
      return mFirstNode;

    if (mSecondNode.getHostIpAddress().lastIndexOf( pDomain ) > -1)
      return mSecondNode;

    return null;  
  }

  public void
  p (String msg)
  {
    System.out.println(msg);
  }

  public String
  toString()
  {
    String fnode = null;
    String snode = null;
    // Unlike contains, toString tolerates null nodes.
    if (mFirstNode == null)
      fnode = "empty";
    else
      fnode = mFirstNode.toString();
    if (mSecondNode == null)
      snode = "empty";
    else
      snode = mSecondNode.toString();
    
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName());
    sb.append("\n  node1: ");
    sb.append(fnode);
    sb.append("\n  node2: ");
    sb.append(snode);
    sb.append('\n');
    return sb.toString();
  }
};
