package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
    private final List<String> calls = new ArrayList<>();

    private AsyncTask<Integer, Void, Integer> task(final CountDownLatch gate) {
        return new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                calls.add("pre@" + Thread.currentThread().getName());
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                calls.add("bg@" + Thread.currentThread().getName());
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return -1;
                }
                return params[0] + params[1];
            }

            @Override
            protected void onPostExecute(Integer result) {
                calls.add("post " + result + "@" + Thread.currentThread().getName());
            }
        };
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultIsDeliveredOnTheMainThread() throws Exception {
        String main = Thread.currentThread().getName();
        CountDownLatch gate = new CountDownLatch(0);
        task(gate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2, 3);
        settle();
        assertEquals(3, calls.size());
        assertEquals("pre@" + main, calls.get(0));
        assertNotEquals("bg@" + main, calls.get(1));
        assertEquals("post 5@" + main, calls.get(2));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask<Integer, Void, Integer> t = task(gate).execute(1, 1);
        t.cancel(true);
        gate.countDown();
        settle();
        assertNull(calls.stream().filter(c -> c.startsWith("post")).findFirst().orElse(null));
    }
}
