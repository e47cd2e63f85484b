/*
 * Flattens the kindergartens passed in the intent into one list of rows, each named "kindergarten
 * class". A tap hands that row's class ids and the shared-page map on to ContactsActivity. Two
 * parallel lists, classes and kindergartenIds, are filled in the same loop as the row names, so a
 * list position indexes all three. An empty-state label is shown when no class rows result.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.common.AppConstants;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's classes, grouped by kindergarten, to pick whose members get a shared page; a tap
 * opens that class's members.
 */
public class ContactsClassActivity extends SimpleTitleActivity {

    private static final String EXTRA_KINDERGARTENS = "kindergartens";

    /**
     * Parallel to kindergartenIds: entry i of each list belongs to row i of the list view.
     */
    private final List<ContactsClassBean> classes = new ArrayList<>();
    private final List<String> kindergartenIds = new ArrayList<>();
    private HashMap<String, String> shareData;
    private ListView listView;

    public static void start(Context context, Map<String, ContactsKindergartenBean> kindergartens,
                             HashMap<String, String> shareData) {
        Intent intent = new Intent(context, ContactsClassActivity.class);
        // The map is copied into a HashMap because the extra must be Serializable and the Map
        // interface is not. Rows follow that HashMap's iteration order, which is not the caller's
        // order.
        intent.putExtra(EXTRA_KINDERGARTENS, new HashMap<>(kindergartens));
        intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, shareData);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void findViewById() {
        setupTitle(R.string.contacts_class_pick_title);
        Object data = getIntent().getSerializableExtra(AppConstants.SHARED_CONFIG_VALUE);
        // A missing or non-map share extra becomes an empty map, so the next screen always
        // receives a non-null map.
        shareData = data instanceof HashMap ? (HashMap<String, String>) data : new HashMap<String, String>();
        Object groups = getIntent().getSerializableExtra(EXTRA_KINDERGARTENS);
        List<String> names = new ArrayList<>();
        if (groups instanceof Map) {
            for (ContactsKindergartenBean kindergarten : ((Map<String, ContactsKindergartenBean>) groups).values()) {
                // Kindergartens that are null, or that have no class list, add no rows.
                if (kindergarten == null || kindergarten.classes == null) {
                    continue;
                }
                for (ContactsClassBean clazz : kindergarten.classes) {
                    classes.add(clazz);
                    kindergartenIds.add(kindergarten.kindergartenid);
                    // A null kindergarten or class name shows as the text "null" in the row.
                    names.add(kindergarten.kindergartenname + " " + clazz.classname);
                }
            }
        }
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_text_row, names));
        ((TextView) findViewById(R.id.text_empty)).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsClassBean clazz = classes.get(position);
                // Position comes straight from the adapter, which holds exactly one name per entry
                // of classes and kindergartenIds.
                ContactsActivity.start(ContactsClassActivity.this, kindergartenIds.get(position), clazz.classid,
                        clazz.checkinid, shareData);
            }
        });
    }
}
