/*
 * Lists the phone's contact numbers. onCreate sets up the list and either loads at once or asks
 * for READ_CONTACTS, and the permission result either loads or shows the empty view with an alert.
 * loadContacts reads every phone row, sorts by each entry's letter and hands the list to
 * ContactAdapter. The adapter shows a letter header only on the first row of each letter group, so
 * its header logic depends on that sort order.
 */
package com.pelnotia.gamebox.ui.contact;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.PermissionUtils;
import com.pelnotia.gamebox.bean.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's contacts, sorted and grouped by the first letter of their names' pinyin ("#" last).
 */
public class ContactActivity extends TitleActivity {
    /**
     * Request code matched in onRequestPermissionsResult so that results of other permission
     * requests are ignored.
     */
    private static final int REQUEST_CONTACTS = 0x11;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    private final ContactAdapter adapter = new ContactAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact);
        titleBar.setTitle(R.string.web_contacts);
        RecyclerView listView = findView(R.id.rcv_contact);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        if (PermissionUtils.hasPermissions(this, PERMISSIONS)) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CONTACTS) return;
        if (PermissionUtils.isGranted(grantResults)) {
            loadContacts();
        } else {
            showView(R.id.tv_empty);
            PermissionUtils.showAlert(getString(R.string.web_contacts_permission));
        }
    }

    /**
     * Queries phone data rows rather than contacts, so a contact with two numbers gives two
     * entries; a null cursor just leaves the list empty.
     */
    private void loadContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            ContactInfo info = new ContactInfo();
            info.name = cursor.getString(0);
            info.phone = cursor.getString(1);
            contacts.add(info);
        }
        CommonUtils.closeQuietly(cursor);
        // Entries with "#" go after all others, and the rest compare as strings; since
        // Collections.sort is stable, entries with the same letter keep the query's order.
        // Example: letters B, #, A sort to A, B, #.
        Collections.sort(contacts, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                String left = a.getLetter();
                String right = b.getLetter();
                if (left.equals(right)) return 0;
                if ("#".equals(left)) return 1;
                if ("#".equals(right)) return -1;
                return left.compareTo(right);
            }
        });
        adapter.setData(contacts);
        if (contacts.isEmpty()) showView(R.id.tv_empty);
        else hideView(R.id.tv_empty);
    }

    static class ContactAdapter extends BaseListAdapter<ContactInfo> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_contact;
        }

        @Override
        public void bindItem(ViewHolder holder, ContactInfo item, int position) {
            // The header shows when there is no previous item or its letter differs; for letters
            // A, A, B only the first and third rows show one. This relies on loadContacts having
            // sorted by letter.
            String letter = item.getLetter();
            ContactInfo previous = getItem(position - 1);
            holder.setText(R.id.tv_letter, letter)
                    .setVisibility(previous != null && letter.equals(previous.getLetter()) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_name, item.name);
            holder.setText(R.id.tv_phone, item.phone);
        }
    }
}
