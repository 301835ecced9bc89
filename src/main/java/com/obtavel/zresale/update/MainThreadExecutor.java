/*
 * Executor that posts each Runnable to a Handler, wrapped as an RxJava Scheduler through
 * Schedulers.from. Only one instance is created, lazily, and only its Scheduler is exposed, so
 * work runs on the looper thread of whichever thread first called getScheduler.
 */
package com.obtavel.zresale.update;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private final Handler handler;
    private static MainThreadExecutor instance;
    private final Scheduler scheduler;

    private MainThreadExecutor(){
        // Looper.myLooper() is the calling thread's looper, so the first caller of getScheduler
        // must be a thread that has one.
        handler = new Handler(Looper.myLooper());
        scheduler = Schedulers.from(this);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static Scheduler getScheduler(){
        if (instance == null){
            instance = new MainThreadExecutor();
        }
        return instance.scheduler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }

}
