/*
 * Shows one contact's details on a collapsing-toolbar screen. onCreate reads the serialized
 * contact browser from the intent and loads the contact on a thread-pool AsyncTask. The task calls
 * finishBrowse back with a ContactDetailItem, and only then are the views bound and filled.
 * finishBrowse turns each non-empty group of contact data into one list section with its own icon,
 * and a RecyclerView shows the sections through ContactDetailAdapter. The restore button and the
 * restore action both start a restore of the contacts category.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.ContactDetailItem;
import com.ralrorel.browse.tasks.ContactsDetailBrowseAsyncTask;
import com.ralrorel.browse.tasks.ContactsDetailBrowseResponse;
import com.ralrorel.custom.view.DividerItemDecoration;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.restore.Restorable;
import com.ralrorel.restore.RestoreHandler;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDetailBrowseActivity extends DetailBrowseActivity
        implements ContactsDetailBrowseResponse, Restorable {

    private RecyclerView recyclerView;
    private ImageView backdropImage;
    private CollapsingToolbarLayout collapsingToolbar;
    private View titleShadow;
    private View bottomShadow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRestoreHandler(new RestoreHandler(this));

        Intent intent = getIntent();
        // Without the extra the activity throws in onCreate; the value is cast to
        // AndroidContactDetailBrowser, so it must be that serialized type.
        if (!(intent.hasExtra("contact_detail_browser"))) {
            throw new IllegalArgumentException("Extra contact_detail_browser  must be set!");
        }

        AndroidContactDetailBrowser detailBrowser =
                (AndroidContactDetailBrowser) intent.getSerializableExtra("contact_detail_browser");

        setContentView(R.layout.fragment_contact_detail);

        ContactsDetailBrowseAsyncTask detailBrowserAsyncTask =
                new ContactsDetailBrowseAsyncTask();
        // The delegate is set before executing so the task has a receiver for its result; this
        // activity receives it in finishBrowse.
        detailBrowserAsyncTask.delegate = this;
        detailBrowserAsyncTask.executeOnExecutor(ContactsDetailBrowseAsyncTask.THREAD_POOL_EXECUTOR,
                detailBrowser);
    }

    @Override
    public void finishBrowse(ContactDetailItem response) {
        // Views are looked up here, after the load, rather than in onCreate; the layout itself was
        // set before the task started.
        initViews();
        List sections = new ArrayList<>();

        byte[] bitmapdata = response.getImage();
        if (bitmapdata != null) {
            // decodeByteArray returns null for bytes it cannot decode, so the backdrop and both
            // shadows keep their initViews state (shadows GONE) unless a bitmap is produced.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);

            if (bitmap != null) {
                backdropImage.setImageBitmap(bitmap);
                titleShadow.setVisibility(View.VISIBLE);
                bottomShadow.setVisibility(View.VISIBLE);
            }
        }

        collapsingToolbar.setTitle(response.getName());
        Map phones = response.getPhonesMap();
        // Sections are added in a fixed order (phones, emails, address, organization, events, IMs,
        // SIP, notes, relations, websites), and an empty group is left out. For example, a contact
        // with only one phone number and a note yields two sections.
        if (phones.size() > 0) {
            sections.add(new ContactMapItem(R.drawable.ic_phone, phones));
        }
        Map emails = response.getEmailsMap();
        if (emails.size() > 0) {
            sections.add(new ContactMapItem(R.drawable.ic_email_black_18px, emails));
        }
        Map address = response.getAddressMap();
        if (address.size() > 0) {
            sections.add(new ContactMapItem(R.drawable.ic_location, address));
        }
        Map organization = response.getOrganization();
        if (organization.size() > 0) {
            sections.add(new ContactMapItem(R.drawable.ic_business, organization));
        }

        Set events = response.getEventsMap();
        if (events.size() > 0) {
            sections.add(new ContactSetItem(R.drawable.ic_calendars, events));
        }

        Set ims = response.getImMap();
        if (ims.size() > 0) {
            sections.add(new ContactSetItem(R.drawable.ic_im, ims));
        }
        Pair sipAddress = response.getSipAddress();
        if (sipAddress != null) {
            // The pair's first element becomes the section label and the second its text, both
            // cast to String.
            sections.add(new ContactTextItem(R.drawable.ic_sip_address,
                    (String) sipAddress.first, (String) sipAddress.second));
        }
        String notes = response.getNote();
        if (notes != null && !notes.isEmpty()) {
            // Notes have no label of their own, so the type_notes string is used; null and empty
            // notes are both skipped.
            sections.add(new ContactTextItem(R.drawable.ic_comment,
                    AppContextHolder.getAppContext().getString(R.string.type_notes), notes));
        }
        Set relations = response.getRelations();
        if (relations.size() > 0) {
            sections.add(new ContactSetItem(R.drawable.ic_contacts, relations));
        }
        Set websites = response.getWebSites();
        if (websites.size() > 0) {
            sections.add(new ContactSetItem(R.drawable.ic_web, websites));
        }

        ContactDetailAdapter adapter = new ContactDetailAdapter(sections);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {

        UIHelper.colorCompoundDrawables(((Button) findViewById(R.id.button_restore)),
                R.color.primary_text_color);

        // Restore layout
        View buttonRestoreLayout = findViewById(R.id.button_restore_layout);
        buttonRestoreLayout.setOnClickListener(
                clickedView -> onRestoreClick(buttonRestoreLayout, clickedView));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        backdropImage = (ImageView) findViewById(R.id.backdrop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleShadow = findViewById(R.id.title_shadow);
        // Both shadows start hidden; finishBrowse makes them visible only when a contact photo was
        // decoded.
        titleShadow.setVisibility(View.GONE);
        bottomShadow = findViewById(R.id.bottom_shadow);
        bottomShadow.setVisibility(View.GONE);

        // Gives the app bar the transition name extra.image, the name a shared-element transition
        // into this screen matches on.
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "extra.image");

        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this,
                R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this,
                R.color.white));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL_LIST));

        setSupportActionBar(toolbar);

        // getSupportActionBar is set from the toolbar on the previous line. Its up arrow is
        // handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void onRestoreClick(View view, View clickedView) {
        UIHelper.disableViewToTime(view);
        restore();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void restore() {
        startRestore(ProviderItem.CONTACTS);
    }
}
