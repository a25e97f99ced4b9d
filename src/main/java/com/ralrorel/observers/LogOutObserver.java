package com.ralrorel.observers;

public interface LogOutObserver {
    void onLogOutRequested();
}
