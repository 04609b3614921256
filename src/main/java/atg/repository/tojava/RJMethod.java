package atg.repository.tojava;

/**
 * A method added to an interface of an item descriptor: its inputs, output and exceptions.
 */
public abstract class RJMethod extends RJNamed
{
  RJInput[] mInputs;
  RJImplicitInput[] mImplicitInputs;
  RJOutput mOutput;
  RJException[] mExceptions;

  /** Returns the inputs. */
  public RJInput[] getInputs() {
    return mInputs;
  }

  /** Sets the inputs. */
  public void setInputs(RJInput[] pInputs) {
    mInputs = pInputs;
  }

  /** Returns the implicitInputs. */
  public RJImplicitInput[] getImplicitInputs() {
    return mImplicitInputs;
  }

  /** Sets the implicitInputs. */
  public void setImplicitInputs(RJImplicitInput[] pImplicitInputs) {
    mImplicitInputs = pImplicitInputs;
  }

  /** Returns the output. */
  public RJOutput getOutput() {
    return mOutput;
  }

  /** Sets the output. */
  public void setOutput(RJOutput pOutput) {
    mOutput = pOutput;
  }

  /** Returns the exceptions. */
  public RJException[] getExceptions() {
    return mExceptions;
  }

  /** Sets the exceptions. */
  public void setExceptions(RJException[] pExceptions) {
    mExceptions = pExceptions;
  }
}
