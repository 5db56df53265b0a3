/*
 * Gates contact upload behind a stored choice, reads the device's phone contacts off the main
 * thread, and writes contact cards into the system contacts provider. requestContactUpload reads
 * the stored value from KeyboardHeightCache. A value of 1 accepts at once. A value of 0, or -1 on
 * a first-time call, shows a prompt that cannot be dismissed, and the prompt's buttons store 1 or
 * -1 before calling back. loadContactsWithOptions runs its queries on the RxJava io scheduler,
 * then filters and deduplicates on the main thread before handing the list to the callback.
 * saveContactCard and insertContact write a raw contact, then one Data row per non-empty field,
 * all keyed by that raw contact id.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.DialogShowBean;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.friend.DialogQueue;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ContactsHelper {
    /**
     * onAccepted receives true only when the user has just tapped the prompt's OK button, and
     * false when an earlier acceptance was already stored.
     */
    public interface UploadChoiceCallback {
        void onAccepted(boolean firstTime);
        void onDenied();
    }

    /**
     * Called on the main thread with the filtered list. If the load fails, it receives an empty
     * list instead, so it is called once per load either way.
     */
    public interface ContactsCallback {
        void onResult(List<MobileContact> contacts);
    }

    /**
     * True only for the stored value 1. Both 0 (never asked) and -1 (denied) read as not allowed.
     */
    public static boolean isContactUploadAllowed() {
        return KeyboardHeightCache.getInstance().getContactUploadPermission() == 1;
    }

    /**
     * isFirstTime matters only when the stored value is -1: true shows the prompt again to a user
     * who denied earlier, false denies at once. A stored value other than 1, 0 or -1 calls neither
     * callback method.
     */
    public static void requestContactUpload(Context context, boolean isFirstTime, UploadChoiceCallback callback) {
        int permission = KeyboardHeightCache.getInstance().getContactUploadPermission();
        if (permission == 1) {
            callback.onAccepted(false);
            return;
        }
        if (permission == 0) {
            showUploadPrompt(context, callback);
            return;
        }
        // permission == -1: denied before
        if (permission == -1) {
            if (isFirstTime) {
                showUploadPrompt(context, callback);
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * Back presses and outside touches are disabled, so the dialog closes only through one of its
     * two buttons. Each button stores the choice before calling back, so the next
     * requestContactUpload call takes a stored-value branch.
     */
    private static void showUploadPrompt(Context context, UploadChoiceCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(StringUtils2.getString(R.string.me_tip_upload_mobile_contacts_title));
        dialog.setContent(StringUtils2.getString(R.string.me_tip_upload_mobile_contacts_content_policy));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_continue));
        dialog.setCancelText(StringUtils2.getString(R.string.me_tip_upload_mobile_contacts_not_now));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                // Stored before the callback, so a callback that calls isContactUploadAllowed
                // already sees true.
                KeyboardHeightCache.getInstance().setContactUploadPermission(1);
                callback.onAccepted(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                // Stores -1, so a later requestContactUpload with isFirstTime false denies without
                // showing the dialog.
                KeyboardHeightCache.getInstance().setContactUploadPermission(-1);
                callback.onDenied();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The dialog is enqueued only when context is an Activity. With any other Context nothing
        // is shown and neither callback runs. An exception while building is reported and
        // swallowed, which also leaves the callback uncalled.
        try {
            Dialog dialog2 = dialog.buildDialog();
            if (context instanceof Activity) {
                DialogShowBean bean = new DialogShowBean((Activity) context, dialog2, 3);
                DialogQueue.getInstance().enqueue(bean);
            }
        } catch (Exception e) {
            LogUtils.reportMyError(e);
        }
    }

    /**
     * On GINGERBREAD and later this opens the system app-details screen for this package.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * Deletes every character in the class: ASCII punctuation, spaces, hyphens and full-width
     * punctuation. Digits and letters are kept, so "+1 (555) 123-4567" becomes "15551234567".
     * phone must not be null.
     */
    public static String stripSymbols(String phone) {
        return phone.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
    }

    /**
     * Both sides are stripped first, so "138-0000 1111" equals "13800001111". A leading "+86"
     * still leaves "86" in front, so that form does not match the number without the prefix.
     */
    public static boolean isSamePhoneNumber(String a, String b) {
        return stripSymbols(a).equals(stripSymbols(b));
    }

    /**
     * Passes includeSelf as false, so the user's own number is left out of the result.
     */
    public static void loadContacts(boolean includeSim, ContactsCallback callback) {
        loadContactsWithOptions(includeSim, false, callback);
    }

    /**
     * Each phone row becomes one MobileContact, so a contact with two numbers yields two entries
     * with the same contact id. SIM entries get no contact id.
     */
    public static void loadContactsWithOptions(boolean includeSim, boolean includeSelf, ContactsCallback callback) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                List<MobileContact> resultContacts = new ArrayList<>();
                ContentResolver contentResolver = MediaUtil.getAppContext().getContentResolver();
                // The projection order fixes the column indexes 0, 1 and 2 that the loop below
                // reads.
                String[] contactsProjection = {
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                };
                Cursor contactsCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        contactsProjection, null, null, null);
                if (contactsCursor != null) {
                    while (contactsCursor.moveToNext()) {
                        int contactId = contactsCursor.getInt(0);
                        String contactPhone = contactsCursor.getString(1);
                        String contactName = contactsCursor.getString(2);
                        MobileContact contact = new MobileContact();
                        contact.setMobileContactId(contactId);
                        contact.setMobileContactName(contactName);
                        contact.setMobileContactPhone(contactPhone);
                        resultContacts.add(contact);
                    }
                    contactsCursor.close();
                }
                // The four SIM URIs are read one after another. Each read swallows its own errors,
                // so an unsupported URI does not stop the others.
                if (includeSim) {
                    readContactsFromProvider("content://icc/adn", resultContacts);
                    readContactsFromProvider("content://icc/adn/subId/#", resultContacts);
                    readContactsFromProvider("content://icc/fdn", resultContacts);
                    readContactsFromProvider("content://icc/fdn/subId/#", resultContacts);
                }
                // The whole list is emitted once. An exception from the phone query skips this and
                // reaches onError instead.
                emitter.onNext(resultContacts);
                emitter.onComplete();
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            // The Disposable is not kept, so the callback runs whenever the query finishes.
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object o) {
                // Provider rows come before SIM rows in the list, so where deduplication applies,
                // the first occurrence of a phone string wins.
                List<MobileContact> mobileContacts = (List<MobileContact>) o;
                List<MobileContact> deduplicatedContacts = new ArrayList<>();
                HashMap<String, String> seenPhones = new HashMap<>();
                for (int i = 0; i < mobileContacts.size(); i++) {
                    MobileContact contact = mobileContacts.get(i);
                    // Entries with a missing or empty phone are skipped before any comparison.
                    if (contact == null || TextUtils.isEmpty(contact.getMobileContactPhone())) continue;
                    if (!includeSelf) {
                        // Only the contact's number is stripped, while the stored mobile is used
                        // as is. For example, "138 0000 1111" matches a stored "13800001111".
                        String contactPhoneClean = stripSymbols(contact.getMobileContactPhone());
                        if (contactPhoneClean.equals(UserCookies.getUserInfo().getMobile())) continue;
                    }
                    // Duplicates are dropped only when includeSim is true. The comparison uses the
                    // raw phone string, so "138-0000-1111" and "13800001111" are both kept.
                    if (includeSim && seenPhones.containsKey(contact.getMobileContactPhone())) continue;
                    deduplicatedContacts.add(contact);
                    // The map serves as a set of phone strings already added; the value is never
                    // read.
                    seenPhones.put(contact.getMobileContactPhone(), contact.getMobileContactPhone());
                }
                if (callback != null) {
                    callback.onResult(deduplicatedContacts);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(new ArrayList<MobileContact>());
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Reads the "name" and "number" columns by name and appends the rows to the shared list. Any
     * exception, such as a missing provider or column, is swallowed after the cursor is closed.
     * Rows read before the failure stay in the list.
     */
    private static void readContactsFromProvider(String uriStr, List<MobileContact> resultList) {
        Cursor cursor = null;
        try {
            cursor = MediaUtil.getAppContext().getContentResolver().query(
                    Uri.parse(uriStr), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String phone = cursor.getString(cursor.getColumnIndex("number"));
                    MobileContact contact = new MobileContact();
                    contact.setMobileContactName(name);
                    contact.setMobileContactPhone(phone);
                    resultList.add(contact);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets aggregation_mode to 3, which is RawContacts.AGGREGATION_MODE_DISABLED, so a newly
     * created raw contact is not merged automatically with others. A null card writes nothing.
     */
    public static void saveContactCard(UserContactCardBean contactCardBean, MobileContact existingContact) {
        if (contactCardBean == null) return;
        long contactId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("aggregation_mode", 3);
        // With an existing contact, the first raw contact of that aggregate contact receives
        // every row below; a new raw contact is created only when none is found.
        if (existingContact != null) {
            // findRawContactId returns -1 when the aggregate has no raw contact, which falls
            // through to creating a new one below.
            contactId = findRawContactId(existingContact.getMobileContactId());
        } else {
            contactId = -1;
        }
        // Creates a raw contact when no existing one was found. parseId takes the new row id from
        // the end of the returned URI.
        if (contactId < 0) {
            Uri rawUri = MediaUtil.getAppContext().getContentResolver().insert(
                    ContactsContract.RawContacts.CONTENT_URI, contentValues);
            contactId = ContentUris.parseId(rawUri);
        }
        // The name is stored in data2 (the given-name column), with first and last name joined
        // without a space: "Ana" and "Lee" give "AnaLee". One non-empty part is enough to write
        // it.
        if (StringUtils2.isNotEmpty(contactCardBean.getFirstName()) || StringUtils2.isNotEmpty(contactCardBean.getLastName())) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/name");
            contentValues.put("data2", nullToEmpty(contactCardBean.getFirstName()) + nullToEmpty(contactCardBean.getLastName()));
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            // For an existing contact, the insert above adds a row, and this update then sets
            // every name row of that raw contact, old and new, to the same value.
            if (existingContact != null) {
                contentValues.clear();
                contentValues.put("data2", nullToEmpty(contactCardBean.getFirstName()) + nullToEmpty(contactCardBean.getLastName()));
                MediaUtil.getAppContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues,
                        "mimetype=? and raw_contact_id=?",
                        new String[]{"vnd.android.cursor.item/name", contactId + ""});
            }
        }
        // Phone numbers are only inserted, never updated. Saving onto an existing contact
        // therefore adds a mobile row next to any earlier numbers.
        if (StringUtils2.isNotEmpty(contactCardBean.getMobile())) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
            contentValues.put("data1", nullToEmpty(contactCardBean.getMobile()));
            contentValues.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
        }
        // data1 holds the formatted address and data2 marks it as a work address. For an existing
        // contact, the update below overwrites every address row of that raw contact.
        if (StringUtils2.isNotEmpty(contactCardBean.getAddress())) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
            contentValues.put("data1", nullToEmpty(contactCardBean.getAddress()));
            contentValues.put("data2", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            if (existingContact != null) {
                contentValues.clear();
                contentValues.put("data1", nullToEmpty(contactCardBean.getAddress()));
                MediaUtil.getAppContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues,
                        "mimetype=? and raw_contact_id=?",
                        new String[]{"vnd.android.cursor.item/postal-address_v2", contactId + ""});
            }
        }
        // A work email. As with the address, an existing contact gets the new row inserted and
        // then all its email rows set to this value.
        if (StringUtils2.isNotEmpty(contactCardBean.getEmail())) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/email_v2");
            contentValues.put("data1", nullToEmpty(contactCardBean.getEmail()));
            contentValues.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            if (existingContact != null) {
                contentValues.clear();
                contentValues.put("data1", nullToEmpty(contactCardBean.getEmail()));
                MediaUtil.getAppContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues,
                        "mimetype=? and raw_contact_id=?",
                        new String[]{"vnd.android.cursor.item/email_v2", contactId + ""});
            }
        }
        // data1 holds the company and data4 the job title. Either one being non-empty writes both,
        // with the missing one saved as "".
        if (StringUtils2.isNotEmpty(contactCardBean.getTitle()) || StringUtils2.isNotEmpty(contactCardBean.getOrganization())) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/organization");
            contentValues.put("data4", nullToEmpty(contactCardBean.getTitle()));
            contentValues.put("data1", nullToEmpty(contactCardBean.getOrganization()));
            contentValues.put("data2", ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            if (existingContact != null) {
                contentValues.clear();
                contentValues.put("data4", nullToEmpty(contactCardBean.getTitle()));
                contentValues.put("data1", nullToEmpty(contactCardBean.getOrganization()));
                MediaUtil.getAppContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues,
                        "mimetype=? and raw_contact_id=?",
                        new String[]{"vnd.android.cursor.item/organization", contactId + ""});
            }
        }
    }

    /**
     * Always creates a new raw contact, even when name and phone are both empty, in which case it
     * has no data rows.
     */
    public static void insertContact(String name, String phone) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("aggregation_mode", 3);
        Uri rawUri = MediaUtil.getAppContext().getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, contentValues);
        long contactId = ContentUris.parseId(rawUri);
        if (StringUtils2.isNotEmpty(name)) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/name");
            contentValues.put("data2", nullToEmpty(name));
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
        }
        if (StringUtils2.isNotEmpty(phone)) {
            contentValues.clear();
            contentValues.put("raw_contact_id", contactId);
            contentValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
            contentValues.put("data1", nullToEmpty(phone));
            contentValues.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            MediaUtil.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
        }
    }

    /**
     * Returns the first raw contact id of the given aggregate, or -1 if there is none or the query
     * returns null. With no sort order, "first" follows the provider's own row order.
     */
    private static long findRawContactId(long aggregateContactId) {
        long rawId = -1;
        Cursor cursor = MediaUtil.getAppContext().getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{String.valueOf(aggregateContactId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rawId = cursor.getLong(0);
            }
            cursor.close();
        }
        return rawId;
    }

    /**
     * Maps whatever StringUtils2.isEmpty treats as empty, including null, to "" before values go
     * into ContentValues.
     */
    private static String nullToEmpty(String value) {
        return StringUtils2.isEmpty(value) ? "" : value;
    }

    /** Same as insertContact. */
    public static void addContact(String name, String phone) {
        insertContact(name, phone);
    }
}
