package atg.service.scheduler;

import java.util.concurrent.atomic.AtomicInteger;

/** A scheduled component of the test layer that counts its runs. */
public class CountingService extends SchedulableService {
  final AtomicInteger mRuns = new AtomicInteger();

  public int getRuns() { return mRuns.get(); }

  @Override
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    mRuns.incrementAndGet();
  }
}
