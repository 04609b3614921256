package atg.service.scheduler;

import java.util.concurrent.atomic.AtomicInteger;

/** A singleton scheduled component of the test layer that counts its runs. */
public class SingletonCountingService extends SingletonSchedulableService {
  final AtomicInteger mRuns = new AtomicInteger();

  public int getRuns() { return mRuns.get(); }

  @Override
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    mRuns.incrementAndGet();
  }
}
