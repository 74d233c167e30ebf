/*
 * Reads every phone-number row from the device contacts provider and turns each one into a
 * ContactInfo holding the display name and number. The query runs over phone rows, so a contact
 * with several numbers yields one entry per number. Results go into the loader's own contacts
 * list, which each read clears and refills, so every call returns that same list object.
 */
package com.melnonia.aiacn.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.melnonia.aiacn.entity.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {

    List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    List<ContactInfo> snapshot = new ArrayList<ContactInfo>();
    ContactInfo currentContact;
    Context context;

    public ContactLoader(Context context) {
        this.context = context;
    }

    public List<ContactInfo> readContacts() {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        contacts.clear();
        // If the query throws, for example a SecurityException when contacts permission is
        // missing, the exception is printed and the list keeps the rows read before the failure.
        try {
            cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_ID

                    }, null, null, null);
            // A null cursor leaves the list empty.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    currentContact = new ContactInfo();
                    currentContact.setPhone(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    currentContact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    contacts.add(currentContact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Queries the provider again on each call instead of returning the last read.
     */
    public List<ContactInfo> getContacts() {
        readContacts();
        return contacts;
    }

}
