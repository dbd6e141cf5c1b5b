/*
 * Routes work between one shared background HandlerThread and the main thread. runConditional
 * evaluates shouldRun on the worker and posts onConditionMet to the main looper only when it
 * returns true. postDelayed and postToMain schedule directly on the main thread. The worker is a
 * single looper thread, so conditional checks run one at a time in the order they were posted.
 */
package org.garvivo.android.keigocatbattery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * バックグラウンドと連携する必要がある場合にこれをつかって
 * 処理を分散する。
 */
public class ThreadDispatcher {
    // クラス単位で、バックグラウンドは一つにする
    private static final HandlerThread workerThread = new HandlerThread("PesoWorkerThread");
    private static final Handler workerHandler;
    private static final Handler mainHandler;

    static {
        // getLooper only returns a usable looper once the thread is running, so the thread must be
        // started before the worker handler is built.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface ConditionalTask{
        // バックグラウンドで実行されるメソッド
        boolean shouldRun();

        // UIスレッドで実行されるメソッド
        void onConditionMet();
    }

    /**
     * When shouldRun returns false, onConditionMet is skipped and nothing is posted to the main
     * thread.
     */
    public static void runConditional(final ConditionalTask task){
        // バックグラウンドで判定
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.shouldRun()) {
                    // 必要ならメインで処理
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            task.onConditionMet();
                        }
                    });
                }
            }
        });
    }

    public interface DelayedTask{
        // UIスレッドで実行されるメソッド
        void execute();
    }

    /**
     * delay is in milliseconds from now, and execute runs on the main thread.
     */
    public static void postDelayed(final DelayedTask task, long delay){
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, delay);
    }

    public static void postToMain(Runnable runnable){
        mainHandler.post(runnable);
    }
}
