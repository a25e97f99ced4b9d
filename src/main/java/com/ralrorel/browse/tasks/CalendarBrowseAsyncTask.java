/*
 * Reads the backup's calendar list in one pass and groups it by account, keeping the order in
 * which accounts first appear. It then publishes each account's heading item followed by that
 * account's calendars.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.CalendarItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the calendars of a device backup grouped by account: each account's heading, then its
 * calendars, in the order of the backup.
 */
public class CalendarBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser, CalendarItem> {

    public CalendarBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate, CalendarItem.class);
    }

    @Override
    protected void browse(AndroidDeviceBrowser browser, List<CalendarItem> result) throws Exception {
        JSONArray calendars = browser.GetCalendars();
        // Insertion order keeps accounts as first met: calendars of accounts A, B, A give A with
        // two calendars, then B with one.
        Map<String, List<CalendarItem>> accounts = new LinkedHashMap<>();
        for (int i = 0; i < calendars.length(); i++) {
            JSONObject calendar = calendars.getJSONObject(i);
            // Calendars with no account field all share one group.
            String account = calendar.optString("account");
            if (!accounts.containsKey(account)) {
                accounts.put(account, new ArrayList<>());
            }
            // getString throws when a calendar has no id. That happens before anything is
            // published, so the task then delivers an empty list.
            accounts.get(account).add(CalendarItem.calendar(calendar.getString("id"), calendar.optString("name"),
                    account, calendar.optInt("color"), calendar.optInt("events")));
        }
        for (Map.Entry<String, List<CalendarItem>> account : accounts.entrySet()) {
            // Checked only before each account's heading, so an account once started publishes all
            // of its calendars.
            if (isCancelled()) {
                break;
            }
            found(result, CalendarItem.account(account.getKey()));
            for (CalendarItem calendar : account.getValue()) {
                found(result, calendar);
            }
        }
    }
}
