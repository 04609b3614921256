package atg.service.email.examiner;

import atg.nucleus.GenericService;
import atg.service.email.EmailException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Examines a bounced e-mail for the headers of the message that bounced. A bounce (a delivery
 * status notification) carries the original message, or its headers, as a message/rfc822 or
 * text/rfc822-headers part, or quotes them in its text. The examiner finds the original
 * Message-ID there, followed by the values of the additional headers (by default the
 * Return-Path, which carries the envelope sender that a mail session's mail.from property
 * sets), separated by spaces.
 */
public class AdditionalHeadersEmailExaminer extends GenericService {

  //-------------------------------------
  // property: originalMessageIdHeader
  private String mOriginalMessageIdHeader = "Message-ID";

  /**
   * Sets the header that holds the original message's id.
   * @param pHeader the header name
   */
  public void setOriginalMessageIdHeader(String pHeader) { mOriginalMessageIdHeader = pHeader; }

  /** @return the header that holds the original message's id */
  public String getOriginalMessageIdHeader() { return mOriginalMessageIdHeader; }

  //-------------------------------------
  // property: additionalHeaderNames
  private String[] mAdditionalHeaderNames = { "Return-Path" };

  /**
   * Sets the headers of the original whose values follow its Message-ID.
   * @param pNames the header names
   */
  public void setAdditionalHeaderNames(String[] pNames) { mAdditionalHeaderNames = pNames; }

  /** @return the headers of the original whose values follow its Message-ID */
  public String[] getAdditionalHeaderNames() { return mAdditionalHeaderNames; }

  /** @return the original Message-ID header and the additional headers, in that order */
  private String[] headerNames() {
    String[] extra = mAdditionalHeaderNames == null ? new String[0] : mAdditionalHeaderNames;
    String[] names = new String[extra.length + 1];
    names[0] = getOriginalMessageIdHeader();
    System.arraycopy(extra, 0, names, 1, extra.length);
    return names;
  }

  /** Joins the values found, in header order, with spaces; null if none. */
  private static String join(String[] pValues) {
    StringBuilder out = new StringBuilder();
    for (String value : pValues) {
      if (value == null)
        continue;
      if (out.length() > 0)
        out.append(' ');
      out.append(value);
    }
    return out.length() == 0 ? null : out.toString();
  }

  /**
   * Finds the Message-ID of the message that bounced, followed by its additional headers.
   * @param pMessage the bounce
   * @return the original message id, or null if the bounce does not carry it
   * @exception EmailException if the bounce cannot be read
   */
  public String getOriginalMessageID(Message pMessage) throws EmailException {
    try {
      return findInPart(pMessage, true);
    }
    catch (MessagingException exc) {
      throw new EmailException(exc);
    }
    catch (IOException exc) {
      throw new EmailException(exc);
    }
  }

  private String findInPart(Part pPart, boolean pTop) throws MessagingException, IOException {
    if (pPart.isMimeType("multipart/*")) {
      Multipart multi = (Multipart) pPart.getContent();
      // the original is usually in the last parts
      for (int i = multi.getCount() - 1; i >= 0; i--) {
        BodyPart part = multi.getBodyPart(i);
        String id = findInPart(part, false);
        if (id != null)
          return id;
      }
      return null;
    }
    if (pPart.isMimeType("message/rfc822")) {
      Object content = pPart.getContent();
      if (content instanceof Message) {
        String[] names = headerNames();
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
          String[] found = ((Message) content).getHeader(names[i]);
          values[i] = found != null && found.length > 0 ? found[0].trim() : null;
        }
        return values[0] == null ? null : join(values);
      }
      else if (content instanceof InputStream)
        return findInText(read((InputStream) content));
      return null;
    }
    if (pPart.isMimeType("text/*") || pPart.isMimeType("text/rfc822-headers")) {
      Object content = pPart.getContent();
      String text = content instanceof String ? (String) content
        : content instanceof InputStream ? read((InputStream) content) : null;
      return text == null ? null : findInText(text);
    }
    if (!pTop) {
      Object content = pPart.getContent();
      if (content instanceof InputStream)
        return findInText(read((InputStream) content));
    }
    return null;
  }

  /** Finds the headers in quoted header text; a folded value is joined. */
  private String findInText(String pText) throws IOException {
    String[] names = headerNames();
    String[] values = new String[names.length];
    BufferedReader reader = new BufferedReader(new StringReader(pText));
    String line = reader.readLine();
    while (line != null) {
      String next = reader.readLine();
      String trimmed = line.trim();
      for (int i = 0; i < names.length; i++) {
        String prefix = names[i].toLowerCase() + ":";
        if (values[i] == null && trimmed.toLowerCase().startsWith(prefix)) {
          StringBuilder value = new StringBuilder(trimmed.substring(prefix.length()).trim());
          while (next != null && next.length() > 0 && Character.isWhitespace(next.charAt(0))) {
            value.append(next.trim());
            next = reader.readLine();
          }
          if (value.length() > 0)
            values[i] = value.toString();
        }
      }
      line = next;
    }
    return values[0] == null ? null : join(values);
  }

  private static String read(InputStream pIn) throws IOException {
    StringBuilder out = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(pIn, "ISO-8859-1"));
    char[] buf = new char[4096];
    int n;
    while ((n = reader.read(buf)) > 0)
      out.append(buf, 0, n);
    return out.toString();
  }
}
