/*
 * Wraps a Callable as a FutureTask with a non-negative priority and, on completion, hands the
 * outcome to its ResultListener on the main thread. done() runs on whichever thread completes or
 * cancels the task, and posts a message whose what code picks the callback: 1 for a result, 2 for
 * progress, 3 for a failure. All instances share one lazily built main-Looper Handler. Each
 * message carries a ResultMessage holding the task and its payload, so the handler can reach the
 * right listener.
 */
package com.zero.xbzx.common.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 带有优先级的FutureTask
 */
class PriorityFutureTask<V> extends FutureTask<V> {


    private ResultListener<V> listener;
    private static Handler handler = null;
    private int priority;

    PriorityFutureTask(Callable<V> callable) {
        super(callable);
    }


    public void setListener(ResultListener<V> listener) {
        this.listener = listener;
    }

    public final int getPriority() {
        return priority;
    }

    void setPriority(int priority) {
        // Negative values are refused; with both operands non-negative, the comparator's
        // subtraction cannot overflow.
        if (priority < 0) throw new IllegalArgumentException("priority < 0");
        this.priority = priority;
    }

    @Override
    protected void done() {
        try {
            // get() does not block here because done() runs only after completion; a cancelled
            // task throws CancellationException, which is ignored, so no callback fires.
            V result = get();
            Message msg = getHandler().obtainMessage(1);
            msg.obj = new ResultMessage<>(this, result);
            msg.sendToTarget();
        } catch (InterruptedException | CancellationException ignored) {
        } catch (ExecutionException e) {
            // A task stopped by interruption reports nothing; other failures reach onError as the
            // ExecutionException itself, not its cause.
            if (e.getCause() instanceof InterruptedException) return;
            e.printStackTrace();
            Message msg = getHandler().obtainMessage(3);
            msg.obj = new ResultMessage<>(this, e);
            msg.sendToTarget();
        }
    }

    private void notifyResult(Object result) {
        if (listener == null) return;
        //noinspection unchecked
        listener.onResult((V) result);
    }

    private void notifyError(Object result) {
        if (listener != null) {
            //noinspection unchecked
            listener.onError((Throwable) result);
        }
    }

    private void notifyProgress(Object progress) {
        if (listener == null) return;
        //noinspection unchecked
        ((ProgressCallback<V>) listener).onProgress((Integer) progress);
    }

    private static Handler getHandler() {
        // Locked on the class so concurrent first completions end up sharing one handler.
        synchronized (PriorityFutureTask.class) {
            if (handler == null) {
                handler = new MainThreadHandler();
            }
            return handler;
        }
    }


    private static class ResultMessage<Data> {
        final PriorityFutureTask task;
        final Data data;

        ResultMessage(PriorityFutureTask task, Data data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class MainThreadHandler extends Handler {
        MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ResultMessage task = ((ResultMessage) msg.obj);
            switch (msg.what) {
                case 1:
                    task.task.notifyResult(task.data);
                    break;
                case 2:
                    task.task.notifyProgress(task.data);
                    break;
                case 3:
                    task.task.notifyError(task.data);
                    break;
            }
        }


    }
}
