package atg.dms.patchbay.test;

import java.io.Serializable;

/**
 * The body of the test messages that TestSource1 sends: who sent it and an amount.
 */
public class TestMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private String mUserName;
  private int mAmount;

  /**
   * Creates a test message body.
   * @param pUserName who sends it
   * @param pAmount an amount
   */
  public TestMessage(String pUserName, int pAmount) {
    mUserName = pUserName;
    mAmount = pAmount;
  }

  /** @return who sends it */
  public String getUserName() { return mUserName; }

  /** @return the amount */
  public int getAmount() { return mAmount; }

  @Override
  public String toString() {
    return "TestMessage[userName=" + mUserName + ", amount=" + mAmount + "]";
  }
}
