package atg.service.popclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a data object class that encapsulates an e-mail message.
 * It is simply a wrapper around the headers and body of an e-mail message.
 */
public class Email {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/popclient/Email.java#3 $$Change: 1174377 $";



  public static final String HEADER_FROM = "From";
  public static final String HEADER_SUBJECT = "Subject";

  Dictionary mHeaders;
  String mBody;


  /**
   * Basic constructor for a new mail message. All headers are set from the dictionary that is passed in.
   * The message body is set to the string passed in.
   */
  public Email (Dictionary pHeaders, String pBody) {
    mHeaders = pHeaders;
    mBody = pBody;
  }

  /**
   * Constructs a new mail message from the given raw mail message. The headers and the body of the message
   * are parsed appropriately.
   */
  public Email (String pRawEmail) {
    // Each char is copied as its low eight bits only, so every char becomes exactly one byte and
    // the array length equals the string length.
    byte[] emailBytes = new byte[pRawEmail.length()];
    pRawEmail.getBytes(0, pRawEmail.length(), emailBytes, 0);
    
    ByteArrayInputStream bin = new ByteArrayInputStream(emailBytes);
    DataInputStream din = new DataInputStream(bin);
    mHeaders = new Hashtable();
    mBody = "";

    try {
      while (true) {
        // readLine ends a line at "\n", "\r" or "\r\n" and drops the terminator; null means the
        // input is used up.
        String str = din.readLine();
        if (str == null)
          break;
        // The first blank or whitespace-only line ends the headers; everything after it is the
        // body.
        if ("".equals(str.trim()))
          break;

        // Only lines holding ": " with at least one character after it are kept, so "Subject: Hi"
        // gives "Subject" -> "Hi", while "X-Empty: " and folded continuation lines are skipped. A
        // repeated name keeps its last value.
        int ix = str.indexOf(": ");
        if (ix >= 0 && ix+2 < str.length()) {
          String headerName = str.substring(0, ix);
          String headerValue = str.substring(ix+2);
          mHeaders.put(headerName, headerValue);
        }
      }

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int numread;
      while ((numread = din.read(buf)) >= 0)
        bout.write(buf, 0, numread);

      buf = bout.toByteArray();
      // High byte 0 turns each byte back into a char from 0 to 255, the reverse of the getBytes
      // call above.
      mBody = new String(buf, 0);
    } catch (IOException exc) {
    
    }
  }

  /**
   * Returns an enumeration of all the header names.
   */
  public Enumeration getHeaderNames () {
    return mHeaders.keys();
  }

  /**
   * Returns the value of the header with the given name. The string representation of the given value is
   * returned.
   */
  public String getHeader (String pHeaderName) {
    // Values can be any object when the headers came from the other constructor, hence toString.
    Object obj = mHeaders.get(pHeaderName);
    return obj == null ? null : obj.toString();
  }

  /**
   * Returns the message body.
   */
  public String getBody () {
    return mBody;
  }

  /**
   * Shortcut for retrieving the value of the "Subject" header. 
   */
  public String getSubject () {
    return getHeader(HEADER_SUBJECT);
  }

  /**
   * Shortcut for retrieving the value of the "From" header.
   */
  public String getFrom () {
    return getHeader(HEADER_FROM);
  }

  /**
   * Returns the string representation of this e-mail message. The headers are listed first, one per line
   * in the form of "name: value". Following the headers is the body of the message.
   */
  public String toString () {
    StringBuffer buf = new StringBuffer();
    buf.append("Headers:\n");
    
    Enumeration e = getHeaderNames();
    while (e.hasMoreElements()) {
      String headerName = (String)e.nextElement();
      String headerValue = getHeader(headerName);
      buf.append("  " + headerName + ": " + headerValue + '\n');
    }

    buf.append("Body:\n");
    buf.append(getBody());

    return buf.toString();
  }

}
