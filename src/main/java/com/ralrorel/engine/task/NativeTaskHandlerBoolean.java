package com.ralrorel.engine.task;

/**
 * The pending boolean result of an engine task. The engine completes it once; a listener set
 * after that is told at once.
 */
public class NativeTaskHandlerBoolean {
    public interface OnSuccessListener {
        void onSuccess(Boolean result);
    }

    public interface OnFailureListener {
        void onFailure(Exception exception);
    }

    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;
    private boolean done;
    private Boolean result;
    private Exception exception;

    public synchronized NativeTaskHandlerBoolean setOnSuccessListener(OnSuccessListener listener) {
        onSuccessListener = listener;
        if (done && exception == null)
            listener.onSuccess(result);
        return this;
    }

    public synchronized NativeTaskHandlerBoolean setOnFailureListener(OnFailureListener listener) {
        onFailureListener = listener;
        if (done && exception != null)
            listener.onFailure(exception);
        return this;
    }

    public synchronized void complete(boolean value) {
        done = true;
        result = value;
        if (onSuccessListener != null)
            onSuccessListener.onSuccess(value);
    }

    public synchronized void fail(Exception error) {
        done = true;
        exception = error;
        if (onFailureListener != null)
            onFailureListener.onFailure(error);
    }
}
