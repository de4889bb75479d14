/*
 * Runs one background worker that takes queued NetJobs in arrival order and executes each. It
 * tells every registered JobListener before and after each job, all on the worker thread. put()
 * may be called from any thread and also wakes a paused worker. start() launches the worker only
 * once, stop() lets its loop end after the current pass, and pause() keeps it idle but alive.
 * Listeners sit in a copy-on-write list, so activities can add or remove themselves while the
 * worker iterates.
 */
package com.welreno.rcc.net;

import com.google.gson.Gson;
import com.welreno.rcc.L;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.net.job.Update;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetManager implements Runnable {
    
    /**
     * volatile because the UI thread writes these flags while the worker thread reads them in its
     * loop.
     */
    private volatile boolean isStarted;
    private volatile boolean isPaused;
    private LinkedList<NetJob> jobs;
    private ZebraDbAdapter db;
    private CopyOnWriteArrayList<JobListener> listeners;
    private Gson gson;
    
    public NetManager() {
        isStarted = false;
        isPaused = false;
        jobs = new LinkedList<NetJob>();
        listeners = new CopyOnWriteArrayList<JobListener>();
        gson = new Gson();
    }

    @Override
    public void run() {
        L.i(getClass().getSimpleName() + " is started");
        while (isStarted) {
            try {
                // While paused, the worker checks once a second and queued jobs wait.
                if (isPaused) {
                    Thread.sleep(1000);
                    continue;
                }

                if (!jobs.isEmpty()) {
                    NetJob j;
                    synchronized(jobs) {
                        j = jobs.removeFirst();
                    }
                    for (JobListener jl: listeners) {
                        jl.onPreExecute(j);
                    }
                    j.execute();
                    processing(j);
                    for (JobListener jl: listeners) {
                        jl.onPostExecute(j);
                    }
                }
                // The queue is polled every 250 ms, so a job put into an empty queue starts after
                // up to that delay.
                Thread.sleep(250);
            } catch (Exception e) {
                // A job that throws ends only itself; the worker goes on with the next.
                L.e(e);
            }
            
        }
        L.i(getClass().getSimpleName() + " is finished");
    }
    
    private void processing(final NetJob j) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                j.getResult();
            }
        }).start();
    }

    public synchronized void start(ZebraDbAdapter db){
        this.db = db;
        if (!isStarted) {
            isStarted = true;
            new Thread(this).start();
        }
    }

    public synchronized void stop() {
        isStarted = false;
    }

    public synchronized void pause() {
        isPaused = true;
    }

    public void put(NetJob j) {
        isPaused = false;
        synchronized (jobs) {
            // An Update already taken off the queue by the worker does not count, so one may run
            // while another waits.
            if (j instanceof Update) {
                // only one pending update at a time
                for (NetJob nj : jobs) {
                    if (nj instanceof Update) {
                        return;
                    }
                }
                jobs.addLast(j);
            } else {
                jobs.addLast(j);
            }
        }
    }

    public void addListener(JobListener jl) {
        listeners.add(jl);
    }

    public void removeListener(JobListener jl) {
        listeners.remove(jl);
    }
}
