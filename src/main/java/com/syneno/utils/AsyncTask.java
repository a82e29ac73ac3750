/*
 * Wraps doInBackground in a FutureTask whose done hook runs on the worker when the work ends or is
 * cancelled; it reads the result and posts onPostExecute to the main looper. The cancelled flag is
 * checked again when that post runs, so a cancel that lands after the work ends still suppresses
 * onPostExecute.
 */
package com.syneno.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The used surface of android.os.AsyncTask: doInBackground runs on an executor, onPreExecute
 * before it on the calling thread, onPostExecute with its result on the main looper unless the
 * task was cancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Threads are made as needed and reused while idle, so tasks don't queue behind each other.
     */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTask");
        thread.setDaemon(true); // like the framework's pool: never keeps the process alive
        return thread;
    });

    private volatile FutureTask<Result> future;
    private volatile boolean cancelled;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        future = new FutureTask<Result>(() -> doInBackground(params)) {
            @Override
            protected void done() {
                final Result result;
                try {
                    result = get();
                } catch (CancellationException | InterruptedException e) {
                    return;
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown inside done on the worker
                    // thread, wrapped with its cause, and onPostExecute never runs.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isCancelled()) {
                        onPostExecute(result);
                    }
                });
            }
        };
        executor.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        FutureTask<Result> task = future;
        // False before execute or once the work has finished; the flag is set anyway, so a pending
        // or later onPostExecute is skipped.
        return task != null && task.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
