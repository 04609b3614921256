package atg.impression.tracking.event;

/**
 * The message sent (as a JMS object message) when an impression is clicked: who saw it
 * (profile and session), which impression, and when.
 */
public class ImpressionClickedMessage extends ImpressionMessage
{
  private static final long serialVersionUID = 1L;
}
