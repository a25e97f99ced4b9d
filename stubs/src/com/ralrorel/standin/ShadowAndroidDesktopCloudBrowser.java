package com.ralrorel.standin;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;
import com.ralrorel.engine.browse.wrappers.IReceiverArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IReceiverMachineItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Robolectric shadow: the natives of AndroidDesktopCloudBrowser, the native engine's browser of
 * the computers' archives of the signed-in destination (archive.json kind "desktop"): backups of
 * files and folders (archiveType FILES) go to the archive receiver, backups of whole machines
 * (MACHINE) to the machine receiver, newest first, through the main looper as the engine's thread
 * would post them.
 */
@Implements(AndroidDesktopCloudBrowser.class)
public class ShadowAndroidDesktopCloudBrowser {
    private boolean archivesCanceled;
    private boolean machinesCanceled;

    private static List<File> archives(String archiveType) {
        List<File> result = new ArrayList<>();
        for (File archive : StandInEngine.get().archives()) {
            DesktopArchive desktop = new DesktopArchive(archive, null);
            if ("desktop".equals(desktop.info().optString("kind")) && archiveType.equals(desktop.archiveType()))
                result.add(archive);
        }
        result.sort((a, b) -> Long.compare(StandInEngine.archiveInfo(b).optLong("lastBackup"),
                StandInEngine.archiveInfo(a).optLong("lastBackup")));
        return result;
    }

    private static void send(List<File> archives, Consumer<AndroidDesktopArchiveBrowser> receive) {
        for (File archive : archives)
            receive.accept(new AndroidDesktopArchiveBrowser(StandInEngine.handle(new DesktopArchive(archive, null))));
    }

    @Implementation
    public void StartReceiveArchiveBrowser(IReceiverArchiveBrowser receiver) {
        archivesCanceled = false;
        List<File> archives = archives("FILES");
        StandInEngine.get().postAnswer(() -> {
            if (archivesCanceled)
                return;
            send(archives, receiver::onReceive);
            receiver.onFinish();
        });
    }

    @Implementation
    public void StartReceiveMachineItem(IReceiverMachineItem receiver) {
        machinesCanceled = false;
        List<File> machines = archives("MACHINE");
        StandInEngine.get().postAnswer(() -> {
            if (machinesCanceled)
                return;
            send(machines, receiver::onReceive);
            receiver.onFinish();
        });
    }

    @Implementation
    public void CancelReceiveArchiveBrowser() {
        archivesCanceled = true;
    }

    @Implementation
    public void CancelReceiveMachineItem() {
        machinesCanceled = true;
    }

    @Implementation
    public void NativeDispose() {
    }
}
