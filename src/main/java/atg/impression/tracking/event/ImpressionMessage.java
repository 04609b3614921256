package atg.impression.tracking.event;

import atg.impression.tracking.Impression;

import java.io.Serializable;

/**
 * What the impression messages carry (sent as JMS object messages): who saw the impression
 * (profile and session), which impression, and when it was made or clicked.
 */
public abstract class ImpressionMessage implements Serializable
{
  private static final long serialVersionUID = 1L;

  String mProfileId;
  String mSessionId;
  Long mImpressionId;
  Impression mImpression;
  long mTimestamp;

  /** Returns the id of the profile the impression belongs to */
  public String getProfileId() { return mProfileId; }
  /** Sets the id of the profile the impression belongs to */
  public void setProfileId(String pProfileId) { mProfileId = pProfileId; }

  /** Returns the id of the session the impression belongs to */
  public String getSessionId() { return mSessionId; }
  /** Sets the id of the session the impression belongs to */
  public void setSessionId(String pSessionId) { mSessionId = pSessionId; }

  /** Returns the id of the impression */
  public Long getImpressionId() { return mImpressionId; }
  /** Sets the id of the impression */
  public void setImpressionId(Long pImpressionId) { mImpressionId = pImpressionId; }

  /** Returns the impression */
  public Impression getImpression() { return mImpression; }
  /** Sets the impression */
  public void setImpression(Impression pImpression) { mImpression = pImpression; }

  /** Returns when it happened (milliseconds since 1970) */
  public long getTimestamp() { return mTimestamp; }
  /** Sets when it happened */
  public void setTimestamp(long pTimestamp) { mTimestamp = pTimestamp; }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[impression=" + mImpressionId + ", profile=" + mProfileId +
      ", session=" + mSessionId + ", at " + mTimestamp + "]";
  }
}
