/*
 * Runs one background task per initialize call, which batch-indexes a fixed set of indexes at a
 * set interval on its own context and commits after each pass. The constructor submits the task to
 * the default executor and blocks until the task counts down the started latch. halt reverses
 * this: it sets the volatile flag, cancels the task with an interrupt, waits on the shutdown latch
 * and then runs one last pass on the caller's context. The static shutdown halts every instance
 * created through initialize.
 */
package com.pelmevel.ssi.core.indexer;

import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PeriodicBatchIndexer implements Callable<Void> {
    private static final SSILogCategory log = SSILogCategory.instance(PeriodicBatchIndexer.class);

    /**
     * Holds every instance so the static shutdown can halt them all.
     */
    private static List<PeriodicBatchIndexer> _instances = new ArrayList<PeriodicBatchIndexer>();

    public static void initialize(String... indexNames) {
        _instances.add(new PeriodicBatchIndexer(indexNames));
    }

    public static void shutdown(YFSContext ctx) throws Exception {
        for (PeriodicBatchIndexer instance : _instances) {
            instance.halt(ctx);
        }
    }

    /**
     * Volatile so the executor thread sees the write from halt on its next loop check.
     */
    volatile boolean halted = false;
    final Future<Void> f;
    final int freq;
    final String indexes[];

    public void halt(YFSContext ctx) throws Exception {
        halted = true;
        if (log.isDebugEnabled()) {
            log.debug("Waiting for batch index thread to stop..");
        }

        // Interrupts a sleep in progress; call catches the interrupt and checks halted again.
        f.cancel(true);

        // Released in the finally block of call, so this returns once the loop has ended and its
        // context is closed.
        shutdown.await();

        if (log.isDebugEnabled()) {
            log.debug("..thread stopped");
        }

        if (log.isDebugEnabled()) {
            log.debug("submitting batch for one last time");
        }

        // Runs on the caller's context and, unlike the loop, does not commit it.
        work(ctx);

        if (log.isDebugEnabled()) {
            log.debug(PeriodicBatchIndexer.class.getSimpleName() + " halted");
        }
    }

    /**
     * Reads the period in seconds, 1 by default, then submits itself; the constructor fails with
     * SSI921_0050 if the task has not started within startupWaitDuration.
     */
    private PeriodicBatchIndexer(String... indexes) {
        this.indexes = indexes;

        freq = YFCConfigurator.getInstance().getIntProperty("yfs.ssi.batch.index.periodicity.secs", 1);

        log.info("Enabled periodic-batch-indexing for index(es): ", indexes,
                " with periodicity of ", freq, " seconds");

        f = PLTExecutors.getDefaultExecutor().submit(this);

        boolean started = ensureStart();
        if (!started) {
            throw new YFCException("SSI921_0050");
        }
    }

    @Override
    public Void call() throws Exception {
        YFSContext ctx = null;
        try {

            started.countDown();
            long timeTaken = 0;

            ctx = new YCPContext(getClass().getSimpleName(), getClass().getSimpleName());

            while (!halted) {
                try {
                    // Subtracts the last pass's duration so passes start about freq seconds apart:
                    // with freq 1 and a 300 ms pass the sleep is 700 ms, and a 1500 ms pass gives
                    // 0.
                    long sleepTime = Math.max(0, (freq * 1000 - timeTaken));

                    if (log.isVerboseEnabled()) {
                        log.verbose(PeriodicBatchIndexer.class.getSimpleName()
                                + " sleeping for: " + sleepTime);
                    }

                    Thread.sleep(sleepTime);

                } catch (InterruptedException ex) {
                    if (log.isVerboseEnabled()) {
                        log.verbose("..thread interrupted");
                    }
                    // re-try
                    continue;
                }

                long startTime = System.currentTimeMillis();

                work(ctx);

                timeTaken = System.currentTimeMillis() - startTime;

                // A failed commit is printed and the loop goes on.
                try {
                    ctx.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return null;

        } finally {
            // Released on every exit path so halt() does not wait on shutdown.await() forever.
            shutdown.countDown();
            if (ctx != null) {
                ctx.close();
            }
        }
    }

    /**
     * Field initializers run before the constructor body wherever they are placed, so both latches
     * exist before the task is submitted and before ensureStart waits.
     */
    CountDownLatch shutdown = new CountDownLatch(1);
    CountDownLatch started = new CountDownLatch(1);

    private static final int startupWaitDuration = 300; // in secs

    private boolean ensureStart() {
        boolean success = false;
        try {
            if (log.isDebugEnabled()) {
                log.debug("Waiting for " + startupWaitDuration + " seconds for the " +
                        PeriodicBatchIndexer.class.getSimpleName() + " thread to start");
            }
            // Returns false on timeout, which makes the constructor throw; an interrupt while
            // waiting also counts as a failure.
            success = started.await(startupWaitDuration, TimeUnit.SECONDS);

            if (log.isDebugEnabled()) {
                log.debug(".. thread started");
            }

        } catch (InterruptedException e) {
            success = false;
        }
        return success;
    }

    /**
     * Each index is tried on its own, so an exception in one is printed and the remaining indexes
     * are still indexed.
     */
    public void work(YFSContext ctx) {
        if (log.isDebugEnabled()) {
            log.debug("Starting batch index");
        }

        for (String index : indexes) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Indexing:", index);
                }
                IndexManager.getInstance().batchIndex(ctx, index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
