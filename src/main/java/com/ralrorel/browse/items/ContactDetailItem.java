package com.ralrorel.browse.items;

import android.support.v4.util.Pair;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The details of one contact, grouped as the detail screen shows them. Phones, emails, addresses
 * and the organization map each value to its label (type); events, IMs, relations and websites
 * are sets of (label, value) pairs, as is the SIP address. Groups keep the order of the backup.
 */
public class ContactDetailItem {
    private String mName;
    private byte[] mImage;
    private String mNote;
    private Pair<String, String> mSipAddress;
    private final Map<String, String> mPhones = new LinkedHashMap<>();
    private final Map<String, String> mEmails = new LinkedHashMap<>();
    private final Map<String, String> mAddresses = new LinkedHashMap<>();
    private final Map<String, String> mOrganization = new LinkedHashMap<>();
    private final Set<Pair<String, String>> mEvents = new LinkedHashSet<>();
    private final Set<Pair<String, String>> mIms = new LinkedHashSet<>();
    private final Set<Pair<String, String>> mRelations = new LinkedHashSet<>();
    private final Set<Pair<String, String>> mWebSites = new LinkedHashSet<>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * The encoded photo, or null.
     */
    public byte[] getImage() {
        return mImage;
    }

    public void setImage(byte[] image) {
        mImage = image;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    /**
     * (label, address), or null.
     */
    public Pair<String, String> getSipAddress() {
        return mSipAddress;
    }

    public void setSipAddress(String address, String type) {
        mSipAddress = new Pair<>(type, address);
    }

    public void addPhone(String number, String type) {
        mPhones.put(number, type);
    }

    public Map<String, String> getPhonesMap() {
        return mPhones;
    }

    public void addEmail(String email, String type) {
        mEmails.put(email, type);
    }

    public Map<String, String> getEmailsMap() {
        return mEmails;
    }

    public void addAddress(String address, String type) {
        mAddresses.put(address, type);
    }

    public Map<String, String> getAddressMap() {
        return mAddresses;
    }

    /**
     * The company (and department) with the job title as its label.
     */
    public void addOrganization(String company, String title) {
        mOrganization.put(company, title);
    }

    public Map<String, String> getOrganization() {
        return mOrganization;
    }

    public void addEvent(String type, String date) {
        mEvents.add(new Pair<>(type, date));
    }

    public Set<Pair<String, String>> getEventsMap() {
        return mEvents;
    }

    public void addIm(String handle, String protocol) {
        mIms.add(new Pair<>(protocol, handle));
    }

    public Set<Pair<String, String>> getImMap() {
        return mIms;
    }

    public void addRelation(String name, String type) {
        mRelations.add(new Pair<>(type, name));
    }

    public Set<Pair<String, String>> getRelations() {
        return mRelations;
    }

    public void addWebsite(String url, String type) {
        mWebSites.add(new Pair<>(type, url));
    }

    public Set<Pair<String, String>> getWebSites() {
        return mWebSites;
    }
}
