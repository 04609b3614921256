package atg.impression.tracking.event;

import atg.impression.tracking.Impression;

import java.io.Serializable;

/**
 * The message sent (as a JMS object message) when an impression is clicked: who saw it
 * (profile and session), which impression, and when.
 */
public class ImpressionClickedMessage implements Serializable
{
  private static final long serialVersionUID = 1L;

  String mProfileId;
  String mSessionId;
  Long mImpressionId;
  Impression mImpression;
  long mTimestamp;

  /** Returns the id of the profile the impression was clicked for */
  public String getProfileId() { return mProfileId; }
  /** Sets the id of the profile the impression was clicked for */
  public void setProfileId(String pProfileId) { mProfileId = pProfileId; }

  /** Returns the id of the session the impression was clicked in */
  public String getSessionId() { return mSessionId; }
  /** Sets the id of the session the impression was clicked in */
  public void setSessionId(String pSessionId) { mSessionId = pSessionId; }

  /** Returns the id of the impression */
  public Long getImpressionId() { return mImpressionId; }
  /** Sets the id of the impression */
  public void setImpressionId(Long pImpressionId) { mImpressionId = pImpressionId; }

  /** Returns the impression */
  public Impression getImpression() { return mImpression; }
  /** Sets the impression */
  public void setImpression(Impression pImpression) { mImpression = pImpression; }

  /** Returns when the impression was clicked (milliseconds since 1970) */
  public long getTimestamp() { return mTimestamp; }
  /** Sets when the impression was clicked */
  public void setTimestamp(long pTimestamp) { mTimestamp = pTimestamp; }

  @Override
  public String toString() {
    return "ImpressionClickedMessage[impression=" + mImpressionId + ", profile=" + mProfileId +
      ", session=" + mSessionId + ", at " + mTimestamp + "]";
  }
}
