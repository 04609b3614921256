package atg.repository.dp.graph;

/**
 * An Edge describes the relationship between two vertices on a
 * directed graph. It is oriented by being between V1 and V2, where
 * V1 is "on the left" (earlier or less than) and V2 is "on the
 * right" (later or greater than).  
 */
public class Edge
  extends AbstractGraphObject
{
  //-------------------------------------
  // class members
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/graph/Edge.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // instance members
  //-------------------------------------

  Vertex mV1;
  Vertex mV2;

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------
  // v1
  //-------------------

  /**
   * Return V1.
   */
  public Vertex getV1()
  {
    return mV1;
  }

  //-------------------
  // v2
  //-------------------

  /**
   * Return V2.
   */
  public Vertex getV2()
  {
    return mV2;
  }
  
  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public Edge() {
    mId = nextId();
  }

  public Edge(Vertex pV1, Vertex pV2)
  {
    this();
    // A self-loop is rejected, since both ends would be the same vertex.
    if (pV1.equals(pV2))
      throw new IllegalArgumentException(pV1.toString() + " = " +
        pV2.toString());
    // The ends must be set before addEdge, because addEdge finds this vertex's side by comparing
    // getV1() and getV2().
    mV1 = pV1;
    mV2 = pV2;
    // The edge is registered on both vertices even if it is never added to a Digraph.
    pV1.addEdge(this);
    pV2.addEdge(this);
  }

  public Edge(Vertex pV1, Vertex pV2, Object pWeight) {
    this(pV1, pV2);
    // The weight is set only after registration, so it is still null while addEdge runs.
    mWeight = pWeight;
  }

  //-------------------------------------
  // Object overrides
  //-------------------------------------

  public String toString() 
  {
    StringBuffer b = new StringBuffer();
    b.append(getLabel()).append('(');
    b.append(getV1());
    b.append("->");
    b.append(getV2());
    b.append(')');
    return b.toString();
  }
  
}
