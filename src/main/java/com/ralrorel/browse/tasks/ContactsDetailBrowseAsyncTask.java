/*
 * Builds a ContactDetailItem for one contact off the UI thread and hands it to a listener on the
 * UI thread. doInBackground takes the browser passed as the first parameter and reads its display
 * name, image and metadata JSON. It then picks one of two parsers. Metadata whose Platform is
 * "iOS" is read as arrays of labelled emails, phones and addresses plus three organization fields.
 * Any other metadata is read as numbered ContactsContract data rows, dispatched by mimetype, with
 * labels taken from app string resources or from the row's own custom label; onPostExecute passes
 * the finished item to delegate, which callers must set before the task finishes.
 */
package com.ralrorel.browse.tasks;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.browse.items.ContactDetailItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browse AsyncTask for contact details.
 */

public class ContactsDetailBrowseAsyncTask  extends AsyncTask<AndroidContactDetailBrowser, Void, ContactDetailItem> {

    /**
     * Fully qualified class name, used as the log tag when the background work fails and the
     * exception is logged.
     */
    private final static String LOG_TAG = ContactsDetailBrowseAsyncTask.class.getName();

    /**
     * Receiver of the result; it is public and starts null, so whoever creates the task assigns it
     * before execute, and onPostExecute calls it without a null check.
     */
    public ContactsDetailBrowseResponse delegate = null;

    /**
     * Top-level keys of iOS metadata: the first three name JSON arrays of entries, and the last
     * three are plain string fields that are combined into one organization entry.
     */
    private final static String KEY_PERSON_EMAILS = "PersonEmailsName";
    private final static String KEY_PERSON_PHONES = "PersonPhonesName";
    private final static String KEY_PERSON_ADDRESSES = "PersonAddressesName";
    private final static String KEY_COMPANY_NAME = "CompanyName";
    private final static String KEY_DEPARTMENT_NAME = "DepartmentName";
    private final static String KEY_JOB_TITLE = "JobTitleName";

    /**
     * Label names that are never looked up raw: each is wrapped by formatKey first, so KEY_WORK is
     * matched as the key "_$!<Work>!$_" inside an email, phone or address entry.
     */
    private final static String KEY_WORK = "Work";
    private final static String KEY_MOBILE = "Mobile";
    private final static String KEY_PAGER = "Pager";
    private final static String KEY_HOME = "Home";
    private final static String KEY_COMPANY_MAIN = "CompanyMain";

    /**
     * Key read by belongsToiOS; its value decides which of the two parsers in doInBackground runs.
     */
    private final static String KEY_PLATFORM = "Platform";

    /**
     * Sub-keys of a work address object, used unwrapped, unlike the label keys above, and joined
     * in this order: street, ZIP, city, country.
     */
    private final static String KEY_STREET = "Street";
    private final static String KEY_ZIP = "ZIP";
    private final static String KEY_CITY = "City";
    private final static String KEY_COUNTRY = "Country";

    /**
     * Runs on the background thread and fills one ContactDetailItem; only params[0] is used.
     * Everything after creating the item sits in one try block, so any failure (a missing array
     * key, bad JSON in a data row, an absent data_count) is logged and the item is returned with
     * whatever was added before the failure, never null.
     */
    @Override
    protected ContactDetailItem doInBackground(AndroidContactDetailBrowser... params) {
        AndroidContactDetailBrowser browser = params[0];
        // The item is created before the try so the method can still return it when parsing fails
        // midway.
        ContactDetailItem item = new ContactDetailItem();

        try {
            //Get the Display Name and Image
            String displayName  = browser.GetNativeDisplayName();
            byte[] image        = browser.GetImage();

            // Name and image are set before the metadata is read, so they survive even when
            // metadata parsing throws.
            item.setName(displayName);
            item.setImage(image);

            // belongsToiOS needs a Platform value equal to exactly "iOS"; anything else, including
            // a missing key, goes to the Android branch.
            JSONObject metadata = browser.GetNativeMetadata();
            if (belongsToiOS(metadata)) {
                //Get Email addresses
                JSONArray emails = metadata.getJSONArray(KEY_PERSON_EMAILS);

                // getJSONArray above throws when PersonEmailsName is absent, which also skips
                // phones, addresses and organization, because control jumps to the outer catch.
                if (emails.length() > 0) {

                    // Each array element is an object whose key is a wrapped label and whose value
                    // is the address text.
                    for (int i = 0; i < emails.length(); i++) {

                        JSONObject email = emails.getJSONObject(i);

                        // The else-if means one element yields at most one email: the Work label
                        // is checked first, and an element matching neither check adds nothing.
                        if (email.has(formatKey(KEY_WORK))) {
                            item.addEmail(email.getString(formatKey(KEY_WORK)),
                                    AppContextHolder.getAppContext().getString(R.string.type_work));
                        } else if (email.has("")) {
                            item.addEmail(email.getString(""),
                                    AppContextHolder.getAppContext().getString(R.string.type_other));
                        }

                    }
                }

                //Get Phone numbers
                JSONArray phones = metadata.getJSONArray(KEY_PERSON_PHONES);
                // An empty PersonPhonesName array adds no phones and parsing moves on to
                // addresses.
                if (phones.length() > 0) {

                    for (int i = 0; i < phones.length(); i++) {

                        JSONObject phone = phones.getJSONObject(i);

                        // Labels are tried in the order Work, Mobile, Pager, Home, CompanyMain,
                        // and only the first match is added, so an element holding both
                        // "_$!<Work>!$_" and "_$!<Mobile>!$_" contributes just the work number.
                        if (phone.has(formatKey(KEY_WORK))) {
                            item.addPhone(phone.getString(formatKey(KEY_WORK)),
                                    AppContextHolder.getAppContext().getString(R.string.type_work));
                        } else if (phone.has(formatKey(KEY_MOBILE))) {
                            item.addPhone(phone.getString(formatKey(KEY_MOBILE)),
                                    AppContextHolder.getAppContext().getString(R.string.type_mobile));
                        } else if (phone.has(formatKey(KEY_PAGER))) {
                            item.addPhone(phone.getString(formatKey(KEY_PAGER)),
                                    AppContextHolder.getAppContext().getString(R.string.type_pager));
                        } else if (phone.has(formatKey(KEY_HOME))) {
                            item.addPhone(phone.getString(formatKey(KEY_HOME)),
                                    AppContextHolder.getAppContext().getString(R.string.type_home));
                        } else if (phone.has(formatKey(KEY_COMPANY_MAIN))) {
                            // CompanyMain uses the phone_company_main resource, the same one the
                            // Android TYPE_COMPANY_MAIN case below uses.
                            item.addPhone(phone.getString(formatKey(KEY_COMPANY_MAIN)),
                                    AppContextHolder.getAppContext().getString(R.string.phone_company_main));
                        }
                    }
                }



                //Get Addresses
                JSONArray addresses = metadata.getJSONArray(KEY_PERSON_ADDRESSES);
                // Addresses are read element by element like phones, but the labelled value is an
                // object of parts rather than a string.
                if (addresses.length() > 0) {

                    for (int i = 0; i < addresses.length(); i++) {

                        JSONObject addressEntry = addresses.getJSONObject(i);
                        String address = "";

                        // Only a work address object is read. Its four parts are joined with
                        // single spaces, so Street "1 Main St", ZIP "12345", City "Springfield"
                        // and Country "US" give "1 Main St 12345 Springfield US". getString throws
                        // if any part is missing, which ends parsing through the outer catch.
                        if (addressEntry.has(formatKey(KEY_WORK))) {
                            JSONObject work = addressEntry.getJSONObject(formatKey(KEY_WORK));
                            address += work.getString(KEY_STREET);
                            address += " ";
                            address += work.getString(KEY_ZIP);
                            address += " ";
                            address += work.getString(KEY_CITY);
                            address += " ";
                            address += work.getString(KEY_COUNTRY);
                        }
                        item.addAddress(address, AppContextHolder.getAppContext().getString(R.string.type_work));
                    }
                }



                //Organization
                String organization = "";

                // getStringValue returns null for an absent key instead of throwing, so these
                // three fields are optional, unlike the three arrays above.
                String company = getStringValue(metadata, KEY_COMPANY_NAME);
                if (company != null                 &&
                        !company.isEmpty()          ) {
                    organization += company;
                }

                String department = getStringValue(metadata, KEY_DEPARTMENT_NAME);

                if (department != null              &&
                        !department.isEmpty()       ) {
                    // The separator is added only when something precedes it: company "Example Co"
                    // plus department "Sales" gives "Example Co, Sales", while department alone
                    // gives "Sales".
                    organization += (organization.isEmpty() ? "" : ", ") + department;
                }

                String job = getStringValue(metadata, KEY_JOB_TITLE);
                // A missing or empty job title becomes an empty string, so addOrganization never
                // receives null for it.
                if (job == null ||
                        job.isEmpty()) {
                    job = "";
                }

                // An organization entry is added only when at least one part has text; if company,
                // department and title are all absent or empty, nothing is added.
                if (!organization.isEmpty() ||
                        !job.isEmpty()) {
                    item.addOrganization(organization, job);
                }

            } else {
                // Android metadata stores its rows as data_count plus string fields data_0 to
                // data_{count-1}; with data_count 3 the loop reads data_0, data_1 and data_2.
                // getInt throws when data_count is absent.
                Integer count = metadata.getInt("data_count");
                JSONObject json;
                ContentValues contentValues;
                String mimetype;

                // Rows are visited in index order, one ContentValues per row.
                for(int i = 0; i < count; i++) {
                    // Each row is stored as a JSON string, not a nested object, so it is parsed
                    // with new JSONObject. It is then converted to ContentValues so the
                    // ContactsContract column names can be read directly.
                    json = new JSONObject(metadata.getString("data_" + i));
                    contentValues = JSONTools.JSONToContentValues(json);
                    // The row's Data.MIMETYPE selects the case below; a row whose mimetype has no
                    // case falls through the switch with no effect.
                    mimetype = contentValues.getAsString(ContactsContract.Data.MIMETYPE);

                    switch (mimetype) {
                        case ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE: {
                            // Each case first requires its type column and its value column; a row
                            // missing either adds nothing.
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Relation.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Relation.DATA)) {
                                // Relation starts with an empty label rather than type_other, so a
                                // relation type code not listed below reaches addRelation with an
                                // empty label. TYPE_CUSTOM uses the row's own LABEL text instead
                                // of a resource.
                                String type="";
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.Relation.TYPE)) {
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.Relation.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_assistant);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_brother);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_CHILD:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_child);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_domestic_partner);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_FATHER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_father);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_friend);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_manager);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_mother);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_PARENT:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_parent);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_partner);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_referred_by);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_relative);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_SISTER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_sister);
                                        break;
                                    case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_spouse);
                                        break;
                                }
                                // The relation value comes first and the label second, the same
                                // order as addPhone, addEmail and the other adders except
                                // addEvent.
                                item.addRelation(contentValues.getAsString(ContactsContract.CommonDataKinds.Relation.DATA),
                                        type);
                            }
                            break;
                        }

                        // Phone rows: NUMBER holds the value, and TYPE holds one of the Phone type
                        // codes mapped below.
                        case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: {
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
                                // The phone label defaults to type_other and keeps it for any type
                                // code without a case; the switch only overwrites it.
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE)) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                        // Custom phone types take their label from the LABEL
                                        // column, which the containsKey check above does not
                                        // require.
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.Phone.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_home);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_mobile);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_fax_work);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_fax_home);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_pager);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_callback);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_car);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                                        type = AppContextHolder.getAppContext().getString(R.string.phone_company_main);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_isdn);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_main);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_other_fax);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_radio);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_telex);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_tty_tdd);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work_mobile);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work_pager);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_assistant);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_mms);
                                        break;
                                }
                                item.addPhone(contentValues.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER),
                                        type);
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE: {
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Email.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Email.DATA)) {
                                // Email follows the phone pattern: the default is type_other,
                                // TYPE_CUSTOM reads LABEL, and the home, work and mobile codes map
                                // to resource labels.
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                if (contentValues.containsKey(ContactsContract.CommonDataKinds.Email.TYPE)) {
                                    switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.Email.TYPE)) {
                                        case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                            type = contentValues.getAsString(ContactsContract.CommonDataKinds.Email.LABEL);
                                            break;

                                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                            type = AppContextHolder.getAppContext().getString(R.string.type_home);
                                            break;
                                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                            type = AppContextHolder.getAppContext().getString(R.string.type_work);
                                            break;
                                        case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                            type = AppContextHolder.getAppContext().getString(R.string.type_mobile);
                                            break;
                                    }
                                }
                                item.addEmail(contentValues.getAsString(ContactsContract.CommonDataKinds.Email.DATA),
                                        type);
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE: {
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Event.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Event.START_DATE)) {
                                // Events need START_DATE, and the date string is passed on as
                                // read, without parsing.
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.Event.TYPE)) {
                                    case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.Event.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_anniversary);
                                        break;
                                    case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_birthday);
                                        break;
                                }
                                // Argument order here is label first, then date, the reverse of
                                // the other adders.
                                item.addEvent(type,
                                        contentValues.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE));
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE: {
                            // IM rows are labelled by PROTOCOL, not TYPE, and PROTOCOL_CUSTOM
                            // reads the CUSTOM_PROTOCOL column for its text.
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Im.PROTOCOL) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Im.DATA)) {
                                String type="";
                                switch(contentValues.getAsInteger(ContactsContract.CommonDataKinds.Im.PROTOCOL)) {
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_aim);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_google_talk);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_icq);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_jabber);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_msn);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_netmeeting);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_qq);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_skype);
                                        break;
                                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
                                        type = AppContextHolder.getAppContext().getString(R.string.protocol_yahoo);
                                        break;

                                    // This switch has an explicit default, so an unlisted protocol
                                    // code gets type_other even though type starts empty.
                                    default:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                        break;
                                }
                                item.addIm(contentValues.getAsString(ContactsContract.CommonDataKinds.Im.DATA),
                                        type);
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE: {
                            // Notes need only the NOTE column; null or empty text is ignored, so
                            // no empty note is set.
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Note.NOTE)) {
                                String note = contentValues.getAsString(ContactsContract.CommonDataKinds.Note.NOTE);
                                if (note != null &&
                                        !note.isEmpty()) {
                                    item.setNote(note);
                                }
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE: {
                            // Organization rows need both COMPANY and TITLE keys, and their values
                            // go to addOrganization as read, without the company and department
                            // join used in the iOS branch.
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Organization.COMPANY) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Organization.TITLE)) {
                                item.addOrganization(contentValues.getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY),
                                        contentValues.getAsString(ContactsContract.CommonDataKinds.Organization.TITLE));
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE: {
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.SipAddress.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS)) {
                                // SIP addresses go through setSipAddress rather than an add
                                // method. Their labels are home, work, the custom LABEL text, or
                                // type_other for any other code.
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.SipAddress.TYPE)) {
                                    case ContactsContract.CommonDataKinds.SipAddress.TYPE_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.SipAddress.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_home);
                                        break;
                                    case ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work);
                                        break;
                                }
                                item.setSipAddress(contentValues.getAsString(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS),
                                        type);
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE: {
                            // Postal rows use the FORMATTED_ADDRESS column as one string, in place
                            // of the space-joined parts used for iOS work addresses.
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)) {
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)) {
                                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_home);
                                        break;
                                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work);
                                        break;
                                }
                                item.addAddress(contentValues.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS),
                                        type);
                            }
                            break;
                        }

                        case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE: {
                            if (contentValues.containsKey(ContactsContract.CommonDataKinds.Website.TYPE) &&
                                    contentValues.containsKey(ContactsContract.CommonDataKinds.Website.URL)) {
                                // Website labels cover homepage, blog, profile, home, work and
                                // FTP; any other code keeps type_other.
                                String type = AppContextHolder.getAppContext().getString(R.string.type_other);
                                switch (contentValues.getAsInteger(ContactsContract.CommonDataKinds.Website.TYPE)) {
                                    case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
                                        type = contentValues.getAsString(ContactsContract.CommonDataKinds.Website.LABEL);
                                        break;

                                    case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_homepage);
                                        break;
                                    case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_blog);
                                        break;
                                    case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_profile);
                                        break;
                                    case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_home);
                                        break;
                                    case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_work);
                                        break;
                                    case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
                                        type = AppContextHolder.getAppContext().getString(R.string.type_ftp);
                                        break;
                                }
                                item.addWebsite(contentValues.getAsString(ContactsContract.CommonDataKinds.Website.URL),
                                        type);
                            }
                            break;
                        }
                    }
                }
            }

         } catch (Exception e) {
            // The exception message is placed in the text and the exception itself is also passed,
            // so LogUtils receives the stack trace. Execution then falls through to return the
            // partly built item.
            LogUtils.e(LOG_TAG, String.format("Contacts details browse task failed: %s", e.getMessage()), e);

        }

        // Returned on both the success and failure paths; AsyncTask hands it to onPostExecute.
        return item;
    }

    /**
     * Runs on the main thread after doInBackground and forwards its item to delegate.finishBrowse.
     */
    @Override
    protected void onPostExecute(ContactDetailItem contactDetailItem) {
        delegate.finishBrowse(contactDetailItem);
    }

    /**
     * Reads an optional string: has() is checked first, so an absent key yields null instead of
     * the JSONException that getString throws.
     */
    private String getStringValue(JSONObject data, String key) throws JSONException {
        if (data.has(key)) {
            return data.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Wraps a label name in the fixed prefix "_$!<" and suffix ">!$_"; formatKey("Mobile") returns
     * "_$!<Mobile>!$_", the exact key tested in iOS email, phone and address entries.
     */
    private String formatKey(String key) {
        return "_$!<" + key + ">!$_";
    }

    /**
     * has() guards getString, so a missing Platform key returns false instead of throwing. The
     * comparison is exact, so values such as "ios" or "iOS " select the Android branch.
     */
    private boolean belongsToiOS(JSONObject json) throws JSONException {
        return  json.has(KEY_PLATFORM) &&
                json.getString(KEY_PLATFORM).equals("iOS");
    }
}
