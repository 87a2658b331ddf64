/*
 * Shows saved sport records, newest date first, read through RecordDao from the record table into
 * RecordItems for a RecordAdapter. Tapping an item remembers its position and opens
 * RecordShowActivity for its id with request code 1. A result with a "name" extra renames that
 * item in place and refreshes the list. Long clicks go to RecordLongClickListener, and the
 * database opened in onCreate is closed in onDestroy.
 */
package com.garrora.step.record;

import app.db.RecordDao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrora.step.R;

import java.util.ArrayList;

import app.records.RecordLongClickListener;
import app.records.RecordAdapter;
import app.records.RecordItem;

public class RecordActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The adapter holds this same list. Edits made in onActivityResult therefore show once
     * notifyDataSetChanged runs.
     */
    public ArrayList records = new ArrayList();
    /**
     * Set in onItemClick and read in onActivityResult, so it points at the record that was last
     * opened.
     */
    public int selectedPosition = 0;
    public RecordAdapter adapter;
    public RecordDao dbHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_record);

        ListView listView = (ListView) findViewById(R.id.listView);

        TextView intentAm = findViewById(R.id.writeIntentAm);
        intentAm.setOnClickListener(v -> finish());

        // The database is opened before the query below and stays open until onDestroy.
        this.dbHelper = new RecordDao(this, 21);
        this.dbHelper.open();
        ArrayList list = new ArrayList();
        // Rows are sorted by the date column in descending order, so the first list item is the
        // latest record.
        Cursor cursor = dbHelper.database.rawQuery("SELECT * FROM record order by date DESC", null);
        while (cursor.moveToNext()) {
            RecordItem item = new RecordItem();
            // Column indexes are looked up by name for every row.
            item.recordId = cursor.getInt(cursor.getColumnIndex("id"));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.distance = cursor.getString(cursor.getColumnIndex("distance"));
            item.duration = cursor.getString(cursor.getColumnIndex("duration"));
            // the average speed is read but not kept
            cursor.getString(cursor.getColumnIndex("averagespeed"));
            item.stepCount = cursor.getString(cursor.getColumnIndex("stepcount"));
            item.photo = cursor.getString(cursor.getColumnIndex("photo"));
            item.date = cursor.getString(cursor.getColumnIndex("date"));
            item.startPoint = cursor.getString(cursor.getColumnIndex("stratpoint"));
            item.endPoint = cursor.getString(cursor.getColumnIndex("endpoint"));
            list.add(item);
        }
        cursor.close();
        // The field is replaced only after every row has been read and the cursor closed.
        this.records = list;

        RecordAdapter adapter = new RecordAdapter();
        adapter.activity = this;
        adapter.records = records;
        this.adapter = adapter;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new RecordLongClickListener(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches onItemClick. A null data intent is ignored, and the result code
        // is not checked.
        if (requestCode == 1 && data != null) {
            String nameValue = data.getExtras().getString("name");
            if (nameValue != null) {
                ((RecordItem) this.records.get(selectedPosition)).name = nameValue;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dbHelper.close();

    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.selectedPosition = position;
        // The item is fetched through the adapter at the clicked position, and its recordId is
        // passed on as "record_id".
        RecordItem clickedItem = (RecordItem) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, RecordShowActivity.class);
        intent.putExtra("record_id", clickedItem.recordId);
        startActivityForResult(intent, 1);
    }

    /**
     * Finishes the screen, the same as the writeIntentAm click handler set in onCreate.
     */
    public void onBackClick(View view) {
        finish();
    }
}
