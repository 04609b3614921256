package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import javax.servlet.ServletException;

/**
 * Sends the event a form element stands for (such as setting a property or calling a
 * handler) when the form is submitted.
 */
public interface EventSender
{
  /**
   * Sends the event for a submitted request.
   */
  public void sendEvent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException;
}
