package atg.repository.dp.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A directed, weighted graph.
 */
public class Digraph
  extends AbstractGraphObject
{
  //-------------------------------------
  // class members
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/graph/Digraph.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // instance members
  //-------------------------------------

  SortedSet mEdges;
  /**
   * Both sets are ordered by id, so iteration and dump() list objects in creation order.
   */
  SortedSet mVertices;
  Vertex mStartingVertex;

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------
  // startingVertex
  //-------------------

  /**
   * Set an vertex from which other vertices on this graph are
   * reachable via edges.
   */
  public void setStartingVertex(Vertex pStartingVertex)
  {
    // The starting vertex must already belong to the graph. A null argument fails here as well.
    if (!mVertices.contains(pStartingVertex))
      throw new IllegalArgumentException(pStartingVertex.toString());
    mStartingVertex = pStartingVertex;
  }
  
  /**
   * Return an starting vertex.
   */
  public Vertex getStartingVertex()
  {
    return mStartingVertex;
  }
  
  //-------------------
  // edgeCount
  //-------------------

  public int getEdgeCount()
  {
    return mEdges.size();
  }

  //-------------------
  // vertexCount
  //-------------------

  public int getVertexCount()
  {
    return mVertices.size();
  }

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public Digraph() 
  {
    mId = nextId();
    mEdges = new TreeSet();
    mVertices = new TreeSet();
  }

  //--------------------------------------------------
  // instance methods
  //--------------------------------------------------

  /**
   * Add vertex to this graph.
   */
  public synchronized void add(Vertex pVertex)
  {
    // The first vertex ever added becomes the starting vertex.
    if (mVertices.add(pVertex)) {
      if (getStartingVertex() == null)
        setStartingVertex(pVertex);
    }
  }

  /**
   * Add edge, V1, & V2 to this graph.
   *
   *@param pEdge An edge between two vertices.
   */
  public synchronized void add(Edge pEdge)
  {
    // The endpoints are added only when the edge is new. The vertices are already linked by the
    // Edge constructor.
    if (mEdges.add(pEdge)) {
      add(pEdge.getV1());
      add(pEdge.getV2());
    }
  }

  /**
   * Remove vertex v don't change mStartingVertex.
   */
  public synchronized void remove(Vertex pVertex)
  {
    // This vertex's own edge and neighbour lists are cleared and its edges leave mEdges. The lists
    // of the other endpoints are left as they are.
    for (Iterator i = mEdges.iterator(); i.hasNext(); ) {
      Edge edge = (Edge)i.next();
      if (edge.getV1() == pVertex || edge.getV2() == pVertex)
        i.remove();
    }
    pVertex.removeAllEdges();
    mVertices.remove(pVertex);
  }

  /**
   * Clear all vertices not connected to the starting vertex.
   */
  public synchronized void removeUnconnectedVertices()
  {
    // The vertices are copied first because remove() changes mVertices, which cannot be modified
    // while it is being iterated.
    List candidates = new ArrayList(getVertexCount());
    for (Iterator i = mVertices.iterator(); i.hasNext(); )
      candidates.add(i.next());
    List keepers = getDepthFirstVertexList();
    // Anything not reachable from the starting vertex is removed.
    candidates.removeAll(keepers);
    for (Iterator i = candidates.iterator(); i.hasNext(); )
      remove((Vertex)i.next());
  }
  
  /**
   * Return a list of all reachable vertices from the specified
   * vertex.
   */
  public synchronized List getDepthFirstVertexList(Vertex pVertex)
  {
    List list = new ArrayList(getVertexCount());
    // pVertex must not be null. An empty graph has no starting vertex. The start is listed first
    // so traversal does not add it again.
    list.add(pVertex);
    pVertex.getDepthFirstVertexList(list);
    return list;
  }
  
  /**
   * Return a list of all reachable vertices from the starting
   * vertex.
   */
  public List getDepthFirstVertexList()
  {
    Vertex start = getStartingVertex();
    if (start == null)
      return new ArrayList();
    return getDepthFirstVertexList(start);
  }
  
  /**
   * Dump digraph to a StringBuffer.
   */
  public synchronized void dump(StringBuffer pBuffer) 
  {
    pBuffer.append("[digraph:").append(getLabel()).append("]\n");
    pBuffer.append(" weight: ").append(getWeight()).append('\n');
    pBuffer.append(" vertices: ").append(mVertices).append('\n');
    pBuffer.append(" edges: ").append(mEdges).append('\n');
  }

  //--------------------------------------------
  // Main - test method
  //--------------------------------------------
  
  public static void main(String[] argv)
  {
    Digraph g = new Digraph();
    Vertex a = new Vertex("a");
    Vertex b = new Vertex("b");
    Vertex c = new Vertex("c");
    // d has no weight, so its label falls back to "V" plus its id, "V5" when it is the fifth
    // object created.
    Vertex d = new Vertex();
    Edge e1 = new Edge(a, b);
    Edge e2 = new Edge(a, c);
    Edge e3 = new Edge(b, d);
    g.add(e1);
    g.add(e2);
    g.add(e3);
    g.add(new Edge(c, d, "foo"));
    StringBuffer buf = new StringBuffer();
    g.dump(buf);
    System.out.println(buf);
    System.out.println("depth first");
    // Prints [a, b, d, c]: b's branch reaches d before c is visited.
    System.out.println(g.getDepthFirstVertexList());
  }
}
