package atg.repository.dp.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A Vertex in a weighted directed graph.
 */
public class Vertex
  extends AbstractGraphObject
{
  //-------------------------------------
  // class members
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/graph/Vertex.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // instance members
  //-------------------------------------

  /**
   * Edges directed toward this vertex.
   */
  Set mIncidentEdges;

  /**
   * Edges directed away from this vertex.
   */
  List mEmanatingEdges;

  /**
   * Predecessor vertices, i.e. vertices of mIncidentEdges.
   */
  Set mPredecessors;
  
  /**
   * Successor vertices, i.e. vertices of mEmanatingEdges.
   */
  List mSuccessors;

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------
  // incidentEdges
  //-------------------

  /**
   * Return a set of Edges leading to this vertex.
   */
  public Set getIncidentEdges() 
  {
    return Collections.unmodifiableSet(mIncidentEdges);
  }
  
  //-------------------
  // emanatingEdges
  //-------------------

  /**
   * Return a List of Edges leading toward other vertices, i.e. off
   * the "right side".
   */
  public List getEmanatingEdges() 
  {
    return Collections.unmodifiableList(mEmanatingEdges);
  }

  //-------------------
  // inDegree
  //-------------------

  /**
   * Return the count of Edges leading to this vertex.
   */
  public int getInDegree() 
  {
    return mIncidentEdges.size();
  }
  
  //-------------------
  // outDegree
  //-------------------

  /**
   * Return the count of Edges leading toward other vertices, i.e. off
   * the "right side".
   */
  public int getOutDegree() 
  {
    return mEmanatingEdges.size();
  }

  //-------------------
  // predecessors
  //-------------------

  /**
   * Return a set of vertices leading to this vertex.
   */
  public Set getPredecessors() 
  {
    return Collections.unmodifiableSet(mPredecessors);
  }
  
  //-------------------
  // successors
  //-------------------

  /**
   * Return a list of vertices, always "to the right" of this
   * vertex.
   */
  public List getSuccessors() 
  {
    return Collections.unmodifiableList(mSuccessors);
  }

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public Vertex() {
    // Incident edges and predecessors are id-ordered sets, so duplicates collapse. Emanating edges
    // and successors are lists kept index-aligned: the i-th successor is V2 of the i-th emanating
    // edge.
    mId = nextId();
    mIncidentEdges = new TreeSet();
    mEmanatingEdges = new ArrayList(3);
    mPredecessors = new TreeSet();
    mSuccessors = new ArrayList(3);
  }

  public Vertex(Object pWeight) {
    this();
    setWeight(pWeight);
  }

  //--------------------------------------------------
  // instance methods
  //--------------------------------------------------

  /**
   * Associate this vertex with another based on an Edge.
   *
   *@param pEdge An edge between another pair of vertices that
   * includes this vertex
   *@exception IllegalArgumentException if this vertex is on neither
   * right nor left of the Edge.
   */
  public void addEdge(Edge pEdge)
    throws IllegalArgumentException
  {
    // The vertex's side is found by reference (==), not by id equality.
    if (pEdge.getV1() == this) {
      mEmanatingEdges.add(pEdge);
      // Two edges to the same vertex leave it twice in mSuccessors but once in mPredecessors.
      mSuccessors.add(pEdge.getV2());
    } else if (pEdge.getV2() == this) {
      mIncidentEdges.add(pEdge);
      mPredecessors.add(pEdge.getV1());
    } else
      throw new IllegalArgumentException(pEdge.toString());
  }
  

  /**
   * Establish this vertex to another based on an Edge at a specified
   * index. If an edge with a different starting(ending) node is
   * already at this index, the entire list of edges will be shifted.
   *
   * @param pIndex The position of the edge
   * @param pEdge An edge between this vertex and another.
   *
   * @exception IllegalArgumentException if this vertex is on neither
   * right or left side of the Edge's vertex pair.
   */
  public void addEdge(int pIndex, Edge pEdge)
    throws IllegalArgumentException
  {
    if (pEdge.getV1() == this) {
      // pIndex must be between 0 and the current out-degree, or IndexOutOfBoundsException is
      // thrown. The same index is used in both lists to keep them aligned.
      mEmanatingEdges.add(pIndex, pEdge);
      mSuccessors.add(pIndex, pEdge.getV2());
    } else if (pEdge.getV2() == this) {
      // On the incoming side pIndex is ignored, because the sets order by id.
      mIncidentEdges.add(pEdge);
      mPredecessors.add(pEdge.getV1());
    } else
      throw new IllegalArgumentException(pEdge.toString());
  }
  
  /**
   * Disconnect an edge (and consequent vertices) from this
   * vertex.
   */
  public void removeEdge(Edge pEdge)
  {
    // V2 is tested first, so an edge ending here is treated as incoming.
    if (pEdge.getV2() == this) {
      mIncidentEdges.remove(pEdge);
      Vertex other = pEdge.getV1();
      boolean stillLinked = false;
      for (Iterator i = mIncidentEdges.iterator(); i.hasNext(); ) {
        if (((Edge)i.next()).getV1() == other)
          stillLinked = true;
      }
      if (!stillLinked)
        mPredecessors.remove(other);
    } else if (pEdge.getV1() == this) {
      mEmanatingEdges.remove(pEdge);
      // List.remove drops only the first matching entry.
      mSuccessors.remove(pEdge.getV2());
    } else
      throw new IllegalArgumentException(pEdge.toString());
  }
  
  /**
   * Disconnect all edges and consequent vertices from this
   * vertex.
   */
  public void removeAllEdges()
  {
    // Only this vertex is changed. Neighbours still list their edges to it.
    mIncidentEdges.clear();
    mEmanatingEdges.clear();
    mPredecessors.clear();
    mSuccessors.clear();
  }
  

  /**
   * Populate the list with all reachable vertices.
   */
  void getDepthFirstVertexList(List pList)
  {
    // This is a recursive preorder walk over successors in insertion order. Visited vertices are
    // skipped, so cycles end. The contains check is linear, and the recursion depth grows with the
    // longest path.
    for (Iterator i = mSuccessors.iterator(); i.hasNext(); ) {
      Vertex v = (Vertex)i.next();
      if (!pList.contains(v)) {
        pList.add(v);
        v.getDepthFirstVertexList(pList);
      }
    }
  }

}
