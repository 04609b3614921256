package atg.impression.tracking.event;

/**
 * The message sent (as a JMS object message) when an impression is made: who saw it
 * (profile and session), which impression, and when.
 */
public class ImpressionMadeMessage extends ImpressionMessage
{
  private static final long serialVersionUID = 1L;
}
