/*
 * Proxies two small targets through AOPProxyFactory and records which advice runs. One Nucleus for
 * the class supplies the transaction manager, which CounterImpl.status reads and TransactionAdvice
 * uses. With interface names set and no class name, the factory yields an interface proxy. After
 * setClassName it yields a subclass proxy over the same target and advisors, so the counter and
 * the recorded calls keep growing across both proxies.
 */
package atg.aop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.aop.advisor.PointcutAdvisorImpl;
import atg.aop.advisor.TransactionAdvice;
import atg.nucleus.Nucleus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.transaction.Status;
import javax.transaction.TransactionManager;
import org.aopalliance.intercept.MethodInterceptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AOPProxyFactory wraps an object in a JDK proxy and in a cglib class proxy; advice runs on
 * the methods the pointcuts select, and TransactionAdvice runs them in a transaction of the
 * program's transaction manager.
 */
public class AOPProxyTest {

  static Nucleus sNucleus;
  /**
   * Static so the advised class can read the status from inside a proxied call.
   */
  static TransactionManager sTm;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/core/base",
      "-initialService", "/Initial" });
    sTm = (TransactionManager) sNucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  /** The advised interface. */
  public interface Counter {
    int getCount();
    void add(int pN);
    int status() throws Exception;
  }

  /** The advised class. */
  public static class CounterImpl implements Counter {
    int mCount;
    public int getCount() { return mCount; }
    public void add(int pN) { mCount += pN; }
    public int status() throws Exception { return sTm.getStatus(); }
  }

  /** A class whose method counts its calls and then fails on a cast of its own. */
  public static class Caster {
    int mCalls;
    /**
     * Counts the call before the cast, so the count shows how many times the body ran.
     */
    public String first(List<Object> pItems) { mCalls++; return (String) pItems.get(0); }
  }

  @Test
  void castFailureOfTheMethodItselfRunsItOnce() throws Exception {
    Caster target = new Caster();
    AOPProxyFactory f = new AOPProxyFactory(target);
    f.setInterfaceNames(new String[0]);
    f.setAdvisors(new ArrayList());
    // No interfaces and no advisors, only a class name, so the proxy is a class proxy of Caster
    // with no advice.
    f.setClassName(Caster.class.getName());
    Caster cglib = (Caster) f.getProxy();
    assertThrows(ClassCastException.class, () -> cglib.first(List.of(1)));
    // One call: the ClassCastException thrown inside the method reaches the caller without the
    // body being run again.
    assertEquals(1, target.mCalls);
  }

  @Test
  void proxiesRunAdviceOnSelectedMethods() throws Exception {
    List<String> calls = new ArrayList<>();
    // Records the method name, then calls through; returning proceed's result keeps the target's
    // return value.
    MethodInterceptor recorder = inv -> {
      calls.add(inv.getMethod().getName());
      return inv.proceed();
    };
    CounterImpl target = new CounterImpl();
    AOPProxyFactory f = new AOPProxyFactory(target);
    f.setInterfaceNames(new String[] { Counter.class.getName() });
    List advisors = new ArrayList();
    // The pattern selects methods whose qualified name contains .get, so getCount is recorded
    // while add and status are not.
    advisors.add(new PointcutAdvisorImpl(new RegExPointcut(new String[] { ".*\\.get.*" }), recorder));
    // Only the status method of Counter gets TransactionAdvice.
    advisors.add(new PointcutAdvisorImpl(new StaticMethodNamePointcut("status", Counter.class),
                                         new TransactionAdvice()));
    f.setAdvisors(advisors);
    Counter jdk = (Counter) f.getProxy();
    jdk.add(2);
    assertEquals(2, jdk.getCount());
    // add matches neither pointcut, so only getCount was recorded.
    assertEquals(List.of("getCount"), calls);
    // outside the advice there is no transaction; inside it there is one
    assertEquals(Status.STATUS_NO_TRANSACTION, sTm.getStatus());
    assertEquals(Status.STATUS_ACTIVE, jdk.status());
    assertEquals(Status.STATUS_NO_TRANSACTION, sTm.getStatus());
    assertTrue(jdk instanceof AOPObject);

    // Setting the class name switches the factory to a subclass proxy of CounterImpl over the same
    // target.
    f.setClassName(CounterImpl.class.getName());
    Counter cglib = (Counter) f.getProxy();
    assertTrue(cglib instanceof CounterImpl);
    cglib.add(3);
    // 5 = 2 added through the interface proxy plus 3 through the class proxy, since both reach the
    // one target.
    assertEquals(5, cglib.getCount());
    // The second getCount is recorded, so the advisors apply to the class proxy too.
    assertEquals(List.of("getCount", "getCount"), calls);
  }
}
