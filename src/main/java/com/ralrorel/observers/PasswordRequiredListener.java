package com.ralrorel.observers;

import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver.ArchiveInfo;

/**
 * A listener returns true when it takes the request and completes it itself.
 */
public interface PasswordRequiredListener {
    boolean onArchivePasswordRequired(ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgent, NativeObserverHandlerBoolean resultHandler);

    boolean onAccountPasswordRequired();
}
