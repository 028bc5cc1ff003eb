/*
 * Reads the device's contacts, keeps those with a name and a mobile number, and builds a JSON list
 * that is AES-encrypted into a snapshot string held in contactHash. hasContactsChanged compares
 * that snapshot with the copy saved on disk for the user, and syncContacts writes the current one
 * back. matchContacts pairs server-side hashes with the contacts list filled by the last build.
 * The contacts list and contactHash are shared state, so a build (through hasContactsChanged or
 * getContactHash) has to run before syncing or matching gives useful results.
 */
package com.talvetra.honeyapp.foundation.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.ContactsDealRelation;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;
import com.talvetra.molive.account.UserManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUtil {
    /**
     * Created lazily without locking; the static deviceKey is computed once alongside the first
     * instance and then reused as the IV string for every snapshot.
     */
    private static ContactUtil instance;
    private JSONArray contactsJson = new JSONArray();
    private static String deviceKey;
    /**
     * Rebuilt and sorted by name on each build; matchContacts reads it, so it reflects only the
     * most recent query.
     */
    private List<ContactBean> contacts = new ArrayList<>();
    /**
     * Set while a match task runs, so overlapping matchContacts calls are dropped.
     */
    boolean syncing;
    /**
     * Base64 AES output of the contacts JSON; empty or null when no snapshot is known or a build
     * failed.
     */
    String contactHash;

    public String getDeviceKey() {
        return deviceKey;
    }

    public static ContactUtil getInstance() {
        if (instance == null) {
            instance = new ContactUtil();
            deviceKey = computeDeviceKey();
        }
        return instance;
    }

    /**
     * A 16-character hashed id is cut to its first 15 characters, and any other length goes
     * through md5Short. If that throws, the id is padded with '0' or cut to exactly 16 characters,
     * e.g. "abc" becomes "abc" followed by thirteen zeros.
     */
    private static String computeDeviceKey() {
        String key = "";
        String deviceId = DeviceInfoUtil.getHashedImei();
        try {
            if (deviceId.length() == 16) {
                key = deviceId.substring(0, 15);
            } else {
                key = DeviceInfoUtil.md5Short(deviceId);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < 16; i++) {
                if (i < deviceId.length()) {
                    sb.append(deviceId.charAt(i));
                } else {
                    sb.append("0");
                }
            }
            key = sb.toString();
        }
        return key;
    }

    /**
     * A missing or empty saved file counts as a change and clears contactHash, while a failed
     * rebuild counts as no change. Otherwise the saved and freshly built snapshot strings are
     * compared by their String.hashCode values. As a side effect, the contacts list and
     * contactHash are refreshed.
     */
    public boolean hasContactsChanged() {
        String savedC = null;
        try {
            savedC = FileUtils.readFileToString(new File(StorageDirs.getContactDir(), UserManager.getInstance().getUserId() + ".txt"));
        } catch (IOException e) {
            contactHash = "";
            return true;
        }
        if (TextUtils.isEmpty(savedC)) {
            contactHash = "";
            return true;
        }
        int hashSavedC = savedC.hashCode();
        contactHash = buildContactsHash();
        if (TextUtils.isEmpty(contactHash)) {
            return false;
        }
        int hashC = contactHash.hashCode();
        return hashSavedC != hashC;
    }

    /**
     * Returns the encrypted snapshot, or null when the query or the encryption fails; on null,
     * contactHash keeps its old value.
     */
    private String buildContactsHash() {
        try {
            contactsJson = new JSONArray();
            contacts = new ArrayList();
            // Sentinel id, so the first row opens a new group; flushing the empty starting JSON
            // object and bean at that point adds nothing.
            int oldrid = -100;
            Uri uri = ContactsContract.Data.CONTENT_URI;
            // Ordering by raw contact id keeps each contact's data rows together, which the
            // group-change check below depends on.
            Cursor cursor = DeviceInfoUtil.getAppContext().getContentResolver().query(uri, null, null, null, ContactsContract.Data.RAW_CONTACT_ID);
            JSONObject jsonObject = new JSONObject();
            ContactBean bean = new ContactBean();
            while (cursor.moveToNext()) {
                try {
                    int contactID = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
                    String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
                    // A new raw contact id means the previous contact is complete. It is kept in
                    // the JSON only with both name and mobile, and in contacts only with name,
                    // mobile and country code.
                    if (oldrid != contactID) {
                        if (jsonObject.has("mobile") && jsonObject.has("name"))
                            contactsJson.put(jsonObject);
                        if (!TextUtils.isEmpty(bean.getCountryCode()) && !TextUtils.isEmpty(bean.getMobile())
                                && !TextUtils.isEmpty(bean.getName())) {
                            contacts.add(bean);
                        }
                        jsonObject = new JSONObject();
                        bean = new ContactBean();
                        oldrid = contactID;
                    }
                    // Within a group, a later name or mobile row overwrites the earlier value in
                    // both the JSON object and the bean.
                    if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        String displayname = cursor.getString(cursor.getColumnIndex("data1"));
                        jsonObject.put("name", displayname);
                        bean.setName(displayname);
                    } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        int phoneType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
                        switch (phoneType) {
                            // Only mobile-type numbers are used; home, work and other phone types
                            // are ignored.
                            case CommonDataKinds.Phone.TYPE_MOBILE:
                                String mobile = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                                StringBuilder sb = new StringBuilder();
                                String countryCode = "";
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                // The default region's calling code is the fallback when parsing
                                // fails; libphonenumber returns 0 for an unknown region.
                                countryCode = String.valueOf(phoneUtil.getCountryCodeForRegion(Locale.getDefault().getCountry()));
                                try {
                                    String language = Locale.getDefault().getLanguage();
                                    // A parsed number replaces both values, e.g. "+44 7911 123456"
                                    // gives country code 44 and national number 7911123456.
                                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobile, Locale.getDefault().getCountry());
                                    countryCode = phoneNumber.getCountryCode() + "";
                                    mobile = phoneNumber.getNationalNumber() + "";
                                } catch (NumberParseException e) {

                                } finally {
                                    // Strips a leading copy of the country code from the number,
                                    // then formats the JSON value as number:+code, e.g.
                                    // 7911123456:+44.
                                    if (mobile.startsWith(countryCode)) {
                                        mobile = mobile.substring(countryCode.length());
                                    }
                                    sb.append(mobile).append(":").append("+").append(countryCode);
                                }
                                jsonObject.put("mobile", sb.toString());
                                bean.setMobile(mobile);
                                bean.setCountryCode(countryCode);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Flushes the last contact, which no later id change would trigger.
            if (jsonObject.has("mobile") && jsonObject.has("name"))
                contactsJson.put(jsonObject);
            if (!TextUtils.isEmpty(bean.getCountryCode()) && !TextUtils.isEmpty(bean.getMobile())
                    && !TextUtils.isEmpty(bean.getName())) {
                contacts.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            TaggedLogger.getDefault().error("getContactInfo Fail", e);
            return null;
        }
        try {
            for (int i = 0; i < contacts.size(); i++) {
                String tmpName = contacts.get(i).getName();
                if (!TextUtils.isEmpty(tmpName)) {
                    String initial = tmpName.substring(0, 1);
                    // Names whose first character matches this pattern get their pinyin initial
                    // and an '&' prepended, e.g. initial z gives "z&" plus the name, so the
                    // collator orders them by that letter.
                    if (initial.matches("")) {
                        String tmpResult = getPinyinInitial(tmpName);
                        if (!TextUtils.isEmpty(tmpResult)) {
                            tmpName = tmpResult + "&" + tmpName;
                            contacts.get(i).setName(tmpName);
                        }
                    }
                }
            }

            // Ascending (order 1) sort on the name property, which is read through the getName
            // getter by reflection.
            ContactComparator contactComparater = new ContactComparator(new String[]{"name"}, 1);
            Collections.sort(contacts, contactComparater);
            for (int i = 0; i < contacts.size(); i++) {
                String tmpName = contacts.get(i).getName();
                // Removes the sort prefix again, recognised by an '&' at index 1, leaving the
                // original name in the sorted list.
                if (!TextUtils.isEmpty(tmpName) && tmpName.contains("&") && tmpName.indexOf("&") == 1) {
                    tmpName = tmpName.split("&")[1];
                    if (!TextUtils.isEmpty(tmpName)) {
                        contacts.get(i).setName(tmpName);
                    }
                }
            }
            // The JSON keeps query order, not the sorted order, so the snapshot depends only on
            // the contact data.
            String contactString = contactsJson.toString();
            android.util.Log.i("hash", "contacts: " + contactsJson.length());
            // The key is derived from the user id and user agent, and the IV from deviceKey. With
            // CBC under a fixed key and IV, unchanged JSON encrypts to the same string, which lets
            // hasContactsChanged compare snapshots.
            AesCipher aes = new AesCipher(StringUtils.hash(UserManager.getInstance().getUserId() + DeviceInfoUtil.getHoneyUserAgent()), 256, deviceKey);
            String s = aes.encrypt(contactString);
            StorageDirs.getContactDir().deleteOnExit();
            contactHash = s;
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the snapshot asynchronously under the user's file name. When contactHash is empty
     * nothing is written, so a build must have run first.
     */
    public void syncContacts() {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(() -> {
            // persist the current encrypted contact snapshot for the next comparison
            try {
                if (!TextUtils.isEmpty(contactHash)) {
                    FileUtils.writeStringToFile(new File(StorageDirs.getContactDir(), UserManager.getInstance().getUserId() + ".txt"), contactHash);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public String getContactHash() {
        // Builds on demand when no snapshot is held; may return null if that build fails.
        return TextUtils.isEmpty(contactHash) ? buildContactsHash() : contactHash;
    }

    /**
     * Runs on a background task; a call made while one is running is dropped, and its callback is
     * not invoked.
     */
    public void matchContacts(final List<ContactsDealRelation.DataEntity.MatchedEntity> list, final MatchCallback cb) {
        if (!syncing) {
            syncing = true;
            new io.fabric.sdk.android.services.concurrency.AsyncTask<Void, Void, List<ContactItem>>() {
                @Override
                protected List<ContactItem> doInBackground(Void... voids) {
                    List<ContactItem> returnList = new ArrayList<>();
                    List<ContactItem> matchedList = new ArrayList<>();
                    List<ContactItem> notMatchList = new ArrayList<>();
                    // Starts with every contact marked unmatched. Matched ones are removed by
                    // identity, since ContactBean does not override equals.
                    notMatchList.addAll(contacts);
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < contacts.size(); j++) {
                            String s_h = list.get(i).getHash();
                            // Rebuilds the server's hash input from the user id plus the same
                            // number:+code form used in the JSON, and compares case-insensitively.
                            // Each server entry takes the first contact that matches.
                            String l_h = StringUtils.hash(UserManager.getInstance().getUserId() + contacts.get(j).getMobile() + ":+" + contacts.get(j).getCountryCode());
                            if (s_h.equalsIgnoreCase(l_h) && !TextUtils.isEmpty(s_h)) {
                                list.get(i).setContactName(contacts.get(j).getName());
                                matchedList.add(list.get(i));
                                notMatchList.remove(contacts.get(j));
                                break;
                            }
                        }
                    }
                    // The result lists matched server entries, then one tip item as a divider,
                    // then the remaining contacts.
                    returnList.addAll(matchedList);
                    returnList.add(new TxlTipItem());
                    returnList.addAll(notMatchList);
                    return returnList;
                }

                @Override
                protected void onPostExecute(List<ContactItem> matchedEntities) {
                    if (cb != null) {
                        cb.onMatched(matchedEntities);
                    }
                    // Cleared on the main thread after the callback, so the next call can start a
                    // new match.
                    syncing = false;
                }
            }.execute();
        }
    }

    /**
     * Compares objects field by field through their getters, using the Chinese-locale collator for
     * non-Integer values. Each result is multiplied by order, so -1 would reverse the sort.
     */
    private class ContactComparator implements Comparator {
        private String[] sortFields;
        // if order by asc or desc
        private int order;
        private ContactComparator(String[] sortfields, int orderby) {
            this.order = orderby;
            this.sortFields = sortfields;
        }

        private Comparator collator = Collator.getInstance(java.util.Locale.CHINA);

        @Override
        public int compare(Object o1, Object o2) {
            Object value1, value2;
            for (int i = 0; i < sortFields.length; i++) {
                value1 = readProperty(sortFields[i], o1);
                value2 = readProperty(sortFields[i], o2);
                // Integer pairs are compared numerically. The first field that differs decides the
                // result, and equal fields fall through to the next.
                if (value1 instanceof Integer && value2 instanceof Integer) {
                    int int1 = Integer.parseInt(value1.toString());
                    int int2 = Integer.parseInt(value2.toString());
                    if (int1 > int2) {
                        return order * 1;
                    } else if (int1 < int2) {
                        return order * -1;
                    }
                } else {
                    int ret = collator.compare(value1, value2);
                    if (ret != 0) {
                        return order * ret;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Turns a field name into its getter, e.g. name into getName, and invokes it; returns null if
     * the getter is missing or throws.
     */
    private Object readProperty(String fieldName, Object obj) {
        Object value = null;
        String firstChar;
        String methodName;
        Method readmethod;
        try {
            firstChar = fieldName.substring(0, 1).toUpperCase();
            methodName = "get" + firstChar + fieldName.substring(1);
            readmethod = obj.getClass().getMethod(methodName);
            value = readmethod.invoke(obj);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Holds one contact's name, national mobile number and calling code; it also serves as the
     * unmatched item in matchContacts results.
     */
    public static class ContactBean implements ContactItem {
        String name;
        String mobile;
        String countryCode;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    public static class TxlTipItem implements ContactItem {
        /**
         * Loaded from resources when the class is first initialised.
         */
        public static String tipText = DeviceInfoUtil.getResources().getString(R.string.honey_friends_of_txl_tip);
    }

    /**
     * Looks up the first character's pinyin readings in lowercase without tones and returns the
     * first letter of the first reading, e.g. zhang gives z.
     */
    private String getPinyinInitial(String input) {
        HanyuPinyinOutputFormat format = null;
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyin = null;
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(input.charAt(0), format)[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin.substring(0, 1);
    }

    /**
     * Receives the combined list of matched entries, tip item and unmatched contacts on the main
     * thread.
     */
    public interface MatchCallback {
        void onMatched(List<ContactItem> items);
    }
}
