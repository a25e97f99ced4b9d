package com.ralrorel.standin;

import com.ralrorel.engine.Device;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.calendar.CalendarProvider;
import com.ralrorel.engine.contacts.ContactProvider;
import com.ralrorel.engine.media.MediaProvider;
import com.ralrorel.engine.message.MessageProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native engine's backup and restore of the device's data: reads the device
 * through the app's own providers (Device.getInstance().Create*Provider()) into a folder of JSON
 * files, and writes such a folder back through the same providers.
 *
 * <h3>Layout of an archive folder</h3>
 * Each file is one JSON object {"category": ..., "count": n, "items": [...]}, where count is the
 * number of leaf items (contacts, events, messages, media files). Every item has a stable string
 * "id" (a digest of its content: the same data gives the same id on every backup and device).
 * Null fields are left out.
 * <pre>
 * contacts.json  "category": "CONTACTS", items: contacts
 *   {"id": "contact-…", "display_name": "Ann Lee" (or null), "account_name", "account_type",
 *    "data": [{"mimetype": "vnd.android.cursor.item/phone_v2", "data1": "+1 555", "data2": 2,
 *              "data3": …, …"data6"}, …]}            (ContactsContract.Data rows as ContentValues
 *                                                      JSON; a photo row also has "data15", Base64)
 *   A contact's detail metadata is {"data_count": n, "data_0": data[0].toString(), …}.
 * calendars.json "category": "CALENDARS", items: calendars, each with its events
 *   {"id": "calendar-…", "calendar_displayName", "name", "account_name", "account_type",
 *    "calendar_color", "events": [{"id": "event-…", "title", "description", "eventLocation",
 *    "dtstart", "dtend" (ms), "duration" (RFC 2445, repeating events), "allDay" (0/1),
 *    "eventTimezone", "rrule"}, …]}
 * messages.json  "category": "MESSAGES", items: SMS conversations, each with its messages
 *   {"id": "thread-…", "address": "+1 555" (addresses joined by ", "), "date" (ms, last message),
 *    "messages": [{"id": "sms-…", "address", "body", "date", "date_sent" (ms), "type"
 *    (1 received, 2 sent, …), "read" (0/1)}, …]}        (oldest message first)
 * media.json     "category": "MEDIA", items: photos and videos
 *   {"id": "media-…", "kind": "PHOTOS" | "VIDEOS", "file": "media/&lt;id&gt;.jpg" (relative to the
 *    folder), "_display_name", "mime_type", "_size", "datetaken", "date_added", "date_modified"
 *    (s), "width", "height", "bucket_display_name", "orientation" (photos) | "duration" (videos, ms)}
 * media/         the media files
 * </pre>
 * A backup rewrites the files of the categories it is given with the device's current data
 * (media.json keeps the items of a media kind not given); media files already in the folder are
 * not copied again, and files no longer listed are deleted.
 * <p>
 * Backup and restore are given as steps, which the engine runs one after another, each taking
 * the device's time for the items it does.
 */
public class DeviceArchiver {
    public static final String CONTACTS_FILE = "contacts.json";
    public static final String CALENDARS_FILE = "calendars.json";
    public static final String MESSAGES_FILE = "messages.json";
    public static final String MEDIA_FILE = "media.json";
    public static final String MEDIA_FOLDER = "media";

    /** The work of one step. */
    public interface Work {
        void run() throws IOException, JSONException;
    }

    /** One step of a backup or restore: its work and the number of items it does. */
    public static class Step {
        public final int items;
        public final Work work;

        Step(int items, Work work) {
            this.items = items;
            this.work = work;
        }
    }

    /**
     * The steps that back up the given categories of the device, as it is now, into archiveDir.
     */
    public static List<Step> backup(File archiveDir, Set<ProviderItem> categories)
            throws IOException, JSONException {
        archiveDir.mkdirs();
        Device device = Device.getInstance();
        List<JSONObject> contacts = categories.contains(ProviderItem.CONTACTS)
                ? device.CreateContactProvider().readAll() : null;
        List<JSONObject> calendars = categories.contains(ProviderItem.CALENDARS)
                ? device.CreateCalendarProvider().readAll() : null;
        List<JSONObject> messages = categories.contains(ProviderItem.MESSAGES)
                ? device.CreateMessageProvider().readAll() : null;
        MediaProvider mediaProvider = device.CreateMediaProvider();
        Set<ProviderItem> mediaKinds = mediaKinds(categories);
        List<JSONObject> media = new ArrayList<>();
        for (ProviderItem kind : mediaKinds)
            media.addAll(mediaProvider.readAll(kind));

        List<Step> steps = new ArrayList<>();
        if (contacts != null)
            steps.add(save(archiveDir, CONTACTS_FILE, ProviderItem.CONTACTS, contacts, null));
        if (calendars != null)
            steps.add(save(archiveDir, CALENDARS_FILE, ProviderItem.CALENDARS, calendars, "events"));
        if (messages != null)
            steps.add(save(archiveDir, MESSAGES_FILE, ProviderItem.MESSAGES, messages, "messages"));
        if (!mediaKinds.isEmpty())
            backupMedia(archiveDir, mediaKinds, mediaProvider, media, steps);
        return steps;
    }

    /**
     * Writes the given categories of the archive in archiveDir back into the device. selection
     * may limit a category to some item ids (calendars: calendar or event ids; messages:
     * conversation or message ids); a null selection, or no entry for a category, restores all
     * of it. Items the device already holds are skipped. Returns the steps that write them.
     */
    public static List<Step> restore(File archiveDir, Set<ProviderItem> categories, Map<ProviderItem, Set<String>> selection)
            throws IOException, JSONException {
        Device device = Device.getInstance();
        List<JSONObject> contacts = new ArrayList<>();
        if (categories.contains(ProviderItem.CONTACTS))
            contacts = selected(read(archiveDir, ProviderItem.CONTACTS), ids(selection, ProviderItem.CONTACTS));
        List<JSONObject> calendars = new ArrayList<>();
        if (categories.contains(ProviderItem.CALENDARS))
            calendars = selectedChildren(read(archiveDir, ProviderItem.CALENDARS), "events", ids(selection, ProviderItem.CALENDARS));
        List<JSONObject> messages = new ArrayList<>();
        if (categories.contains(ProviderItem.MESSAGES))
            messages = selectedChildren(read(archiveDir, ProviderItem.MESSAGES), "messages", ids(selection, ProviderItem.MESSAGES));
        List<JSONObject> media = new ArrayList<>();
        for (ProviderItem kind : mediaKinds(categories)) {
            for (JSONObject item : selected(read(archiveDir, kind), ids(selection, kind))) {
                if (kind.name().equals(item.optString("kind")))
                    media.add(item);
            }
        }

        List<Step> steps = new ArrayList<>();
        ContactProvider contactProvider = device.CreateContactProvider();
        for (JSONObject contact : contacts)
            steps.add(new Step(1, () -> contactProvider.write(contact)));
        CalendarProvider calendarProvider = device.CreateCalendarProvider();
        for (JSONObject calendar : calendars)
            steps.add(new Step(calendar.getJSONArray("events").length(), () -> calendarProvider.write(calendar, null)));
        MessageProvider messageProvider = device.CreateMessageProvider();
        for (JSONObject conversation : messages) {
            JSONArray list = conversation.getJSONArray("messages");
            for (int i = 0; i < list.length(); i++) {
                JSONObject message = list.getJSONObject(i);
                steps.add(new Step(1, () -> messageProvider.write(message)));
            }
        }
        MediaProvider mediaProvider = device.CreateMediaProvider();
        for (JSONObject item : media)
            steps.add(new Step(1, () -> {
                try (InputStream content = new FileInputStream(new File(archiveDir, item.getString("file")))) {
                    mediaProvider.write(item, content);
                }
            }));
        return steps;
    }

    /**
     * The archive file of a category as written by backup (PHOTOS and VIDEOS share media.json,
     * its items to be told apart by "kind"); an empty one when the archive has none.
     */
    public static JSONObject read(File archiveDir, ProviderItem category) throws IOException, JSONException {
        File file = new File(archiveDir, fileName(category));
        if (!file.isFile())
            return new JSONObject().put("category", category.name()).put("count", 0).put("items", new JSONArray());
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static String fileName(ProviderItem category) {
        switch (category) {
            case CONTACTS:
                return CONTACTS_FILE;
            case CALENDARS:
                return CALENDARS_FILE;
            case MESSAGES:
                return MESSAGES_FILE;
            case PHOTOS:
            case VIDEOS:
                return MEDIA_FILE;
            default:
                return category.name().toLowerCase() + ".json";
        }
    }

    private static void backupMedia(File archiveDir, Set<ProviderItem> kinds, MediaProvider provider,
                                    List<JSONObject> media, List<Step> steps) throws IOException, JSONException {
        File folder = new File(archiveDir, MEDIA_FOLDER);
        folder.mkdirs();
        List<JSONObject> items = new ArrayList<>();
        // Items of the kinds not backed up now stay as they were.
        JSONArray previous = read(archiveDir, ProviderItem.PHOTOS).getJSONArray("items");
        for (int i = 0; i < previous.length(); i++) {
            JSONObject item = previous.getJSONObject(i);
            if (!kinds.contains(ProviderItem.valueOf(item.getString("kind"))))
                items.add(item);
        }
        for (JSONObject item : media)
            steps.add(new Step(1, () -> {
                String name = item.optString("_display_name");
                int dot = name.lastIndexOf('.');
                String path = MEDIA_FOLDER + "/" + item.getString("id") + (dot > 0 ? name.substring(dot) : "");
                File file = new File(archiveDir, path);
                if (!file.isFile() || file.length() != item.optLong("_size", -1)) {
                    File part = new File(folder, file.getName() + ".part");
                    try (InputStream content = provider.openContent(item)) {
                        Files.copy(content, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                item.remove("_data");
                item.put("file", path);
                items.add(item);
            }));
        steps.add(new Step(0, () -> saveMedia(archiveDir, folder, items)));
    }

    private static void saveMedia(File archiveDir, File folder, List<JSONObject> items) throws IOException, JSONException {
        save(archiveDir, MEDIA_FILE, "MEDIA", items, items.size());

        Set<String> listed = new HashSet<>();
        for (JSONObject item : items)
            listed.add(new File(archiveDir, item.getString("file")).getName());
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!listed.contains(file.getName()))
                file.delete();
        }
    }

    private static Step save(File archiveDir, String name, ProviderItem category, List<JSONObject> items, String children) {
        int count = count(items, children);
        return new Step(count, () -> save(archiveDir, name, category.name(), items, count));
    }

    private static void save(File archiveDir, String name, String category, List<JSONObject> items, int count)
            throws IOException, JSONException {
        JSONObject archive = new JSONObject();
        archive.put("category", category);
        archive.put("count", count);
        archive.put("items", new JSONArray(items));
        File part = new File(archiveDir, name + ".part");
        Files.write(part.toPath(), archive.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), new File(archiveDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Set<ProviderItem> mediaKinds(Set<ProviderItem> categories) {
        Set<ProviderItem> kinds = EnumSet.noneOf(ProviderItem.class);
        for (ProviderItem kind : new ProviderItem[]{ProviderItem.PHOTOS, ProviderItem.VIDEOS}) {
            if (categories.contains(kind))
                kinds.add(kind);
        }
        return kinds;
    }

    private static Set<String> ids(Map<ProviderItem, Set<String>> selection, ProviderItem category) {
        return selection == null ? null : selection.get(category);
    }

    private static List<JSONObject> selected(JSONObject archive, Set<String> ids) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = archive.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (ids == null || ids.contains(item.getString("id")))
                items.add(item);
        }
        return items;
    }

    /**
     * The groups (calendars, conversations) with the children selected by ids: all children of
     * a group whose id is given, else only the children whose ids are given.
     */
    private static List<JSONObject> selectedChildren(JSONObject archive, String children, Set<String> ids)
            throws JSONException {
        List<JSONObject> groups = new ArrayList<>();
        JSONArray all = archive.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = all.getJSONObject(i);
            if (ids == null || ids.contains(group.getString("id"))) {
                groups.add(group);
                continue;
            }
            JSONArray kept = new JSONArray();
            JSONArray list = group.getJSONArray(children);
            for (int j = 0; j < list.length(); j++) {
                if (ids.contains(list.getJSONObject(j).getString("id")))
                    kept.put(list.getJSONObject(j));
            }
            if (kept.length() > 0)
                groups.add(new JSONObject(group.toString()).put(children, kept));
        }
        return groups;
    }

    private static int count(List<JSONObject> items, String children) {
        if (items == null)
            return 0;
        if (children == null)
            return items.size();
        int count = 0;
        for (JSONObject item : items)
            count += item.optJSONArray(children) == null ? 0 : item.optJSONArray(children).length();
        return count;
    }
}
