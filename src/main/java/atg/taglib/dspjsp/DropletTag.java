package atg.taglib.dspjsp;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

/**
 * Runs a droplet (a DynamoServlet component) in a page:
 * <pre>
 * &lt;dsp:droplet name="/atg/dynamo/droplet/URLArgument"&gt;
 *   &lt;dsp:tagAttribute name="url" value="/page.jsp"/&gt;
 *   &lt;dsp:oparam name="output"&gt;... ${url} ...&lt;/dsp:oparam&gt;
 * &lt;/dsp:droplet&gt;
 * </pre>
 * The tagAttribute tags inside give the droplet its parameters; the oparam tags give its
 * open parameters, which the droplet renders (with serviceParameter or
 * serviceLocalParameter) as often as it likes. While an open parameter renders, the
 * parameters set on the request are page attributes, so the page reads them as ${name}.
 * The droplet's own output goes into the page at its place.
 */
public class DropletTag extends GenericTag implements TagAttributable
{
  private static final long serialVersionUID = 1L;

  String mName;
  final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();

  /** Sets the Nucleus name of the droplet */
  public void setName(String pName) {
    mName = pName;
  }

  /** Returns the Nucleus name of the droplet */
  public String getName() {
    return mName;
  }

  /** Adds a parameter of the droplet (from a nested tagAttribute tag) */
  @Override
  public void addTagAttribute(String pAttrName, Object pAttrValue) {
    mParameters.put(pAttrName, pAttrValue);
  }

  /** Adds an open parameter of the droplet (from a nested oparam tag) */
  public void addOpenParameter(String pName, JspFragment pFragment) {
    mParameters.put(pName, new OpenParameter(pFragment, getPageContext()));
  }

  //-------------------------------------
  @Override
  public int doStartTag() throws JspException {
    mParameters.clear();
    return EVAL_BODY_INCLUDE;
  }

  @Override
  public int doEndTag() throws JspException {
    PageContext page = getPageContext();
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(page.getRequest());
    if (request == null)
      request = ServletUtil.getCurrentRequest();
    if (request == null)
      throw new JspException("The droplet " + mName + " runs only in a request of the pipeline");
    Object droplet = request.resolveName(mName);
    if (!(droplet instanceof Servlet))
      throw new JspException("No droplet " + mName);

    // The droplet writes into the page at this place: its response sends its output to the
    // page's writer (whose flush is left to the page, so nothing is committed early).
    final JspWriter out = page.getOut();
    DynamoHttpServletResponse response = new DynamoHttpServletResponse((HttpServletResponse) page.getResponse());
    response.setRequest(request);
    response.setOutputStream(new JspWriterOutputStream(out));
    response.setWriter(new PrintWriter(new FilterWriter(out) {
        @Override
        public void flush() {
        }
      }));
    DynamoHttpServletResponse oldResponse = request.getResponse();
    request.setResponse(response);
    request.pushFrame();
    try {
      for (Map.Entry<String, Object> e : mParameters.entrySet())
        request.setParameter(e.getKey(), e.getValue());
      ((Servlet) droplet).service(request, response);
    }
    catch (ServletException | IOException e) {
      throw new JspException("The droplet " + mName + " failed: " + e, e);
    }
    finally {
      request.popFrame();
      request.setResponse(oldResponse);
      mParameters.clear();
    }
    return EVAL_PAGE;
  }

  @Override
  public void release() {
    super.release();
    mName = null;
    mParameters.clear();
  }

  //-------------------------------------
  /**
   * An open parameter: renders the oparam's body with the request's parameters as page
   * attributes.
   */
  static class OpenParameter implements Servlet {
    final JspFragment mFragment;
    final PageContext mPage;

    OpenParameter(JspFragment pFragment, PageContext pPage) {
      mFragment = pFragment;
      mPage = pPage;
    }

    @Override
    public void service(javax.servlet.ServletRequest pRequest, javax.servlet.ServletResponse pResponse)
      throws ServletException, IOException
    {
      DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);
      pResponse.getWriter().flush();
      Map<String, Object> saved = new HashMap<String, Object>();
      Map<String, Object> params = (request == null) ? new HashMap<String, Object>()
                                                     : request.getSetParameters();
      for (Map.Entry<String, Object> e : params.entrySet()) {
        if (e.getValue() instanceof OpenParameter)
          continue;
        saved.put(e.getKey(), mPage.getAttribute(e.getKey()));
        if (e.getValue() == null)
          mPage.removeAttribute(e.getKey(), PageContext.PAGE_SCOPE);
        else
          mPage.setAttribute(e.getKey(), e.getValue());
      }
      try {
        mFragment.invoke(null);
      }
      catch (JspException e) {
        throw new ServletException(e);
      }
      finally {
        for (Map.Entry<String, Object> e : saved.entrySet()) {
          if (e.getValue() == null)
            mPage.removeAttribute(e.getKey(), PageContext.PAGE_SCOPE);
          else
            mPage.setAttribute(e.getKey(), e.getValue());
        }
      }
    }

    @Override
    public void init(javax.servlet.ServletConfig pConfig) {
    }

    @Override
    public javax.servlet.ServletConfig getServletConfig() {
      return null;
    }

    @Override
    public String getServletInfo() {
      return "open parameter";
    }

    @Override
    public void destroy() {
    }
  }

  //-------------------------------------
  /** A ServletOutputStream that writes (ISO-8859-1) bytes into the page */
  static class JspWriterOutputStream extends ServletOutputStream {
    final JspWriter mOut;

    JspWriterOutputStream(JspWriter pOut) {
      mOut = pOut;
    }

    @Override
    public void write(int pByte) throws IOException {
      mOut.write((char) (pByte & 0xFF));
    }

    @Override
    public boolean isReady() {
      return true;
    }

    @Override
    public void setWriteListener(WriteListener pListener) {
      try {
        pListener.onWritePossible();
      }
      catch (IOException e) {
        pListener.onError(e);
      }
    }
  }
}
