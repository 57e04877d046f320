/*
 * Lists the device's calendar events from CalendarUtil in a checkable RecyclerView and sends the
 * chosen ones to SendActivity. Selection is kept in two places that the click handlers update
 * together: hashMap holds each row's checked flag by position, and mPaths holds the selected
 * events in the order they were picked. Both the select-all box and the row boxes change this
 * state, then show the bottom action bar only while mPaths is non-empty. initView sets up the
 * header through recive, then initData loads the events and builds the adapter that the later
 * handlers use.
 */
package com.valrito.phonemove.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.valrito.phonemove.R;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.manager.CalendarUtil;
import com.valrito.phonemove.manager.CalenderDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CanlanderActivity extends BaseActivity {
    private RecyclerView lv_main_list;
    private View view;
    private AppCompatCheckBox compatCheckBox;
    private LinearLayout actionBottom;
    private TextView tv_contact_num;
    private ImageView title_icon;
    private TextView nowMove;
    // Checked state of each list row, keyed by its position
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    /**
     * Built in initData. The select-all handler calls notifyDataSetChanged on it, so initData must
     * run before that handler can fire.
     */
    private BaseQuickAdapter mAdapter;
    /**
     * Selected events to be sent to SendActivity. Select-all empties and refills it, and row
     * clicks add or remove one event at a time.
     */
    private List<CalenderDataStruct> mPaths;
    /**
     * Every event returned by CalendarUtil. It backs the adapter, and its indexes are the keys
     * used in hashMap.
     */
    private ArrayList<CalenderDataStruct> calenderDataStructs;

    @Override
    public int loadLayout() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView() {
        mPaths = new ArrayList<>();
        lv_main_list = findViewById(R.id.lv_main_list);
        view = findViewById(R.id.status);
        compatCheckBox = findViewById(R.id.check_all);
        actionBottom = findViewById(R.id.action_bottom);
        tv_contact_num = findViewById(R.id.tv_contact_num);
        title_icon = findViewById(R.id.title_icon);
        title_icon.setVisibility(View.VISIBLE);
        recive();
        lv_main_list.setBackgroundResource(R.drawable.bg_write_round);
        setStatusBar(view);
        // Loads the events and builds mAdapter before the click listeners below can refer to them.
        initData();
        nowMove = findViewById(R.id.now_move);
        nowMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CanlanderActivity.this, SendActivity.class);
                intent.putExtra("from", "日历");
                // The current selection goes out as a Gson JSON string in pick order, not as
                // object references.
                intent.putExtra("fromdata", new Gson().toJson(mPaths));
                startActivity(intent);
            }
        });

        compatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                Log.e("onCheckedChanged", "" + compatCheckBox.isChecked());
                // By the time the listener runs the box has already toggled, so isChecked gives
                // the new state. Clearing mPaths before adding every event keeps out duplicates
                // from earlier row clicks. With 3 events and row 1 already picked, select-all
                // leaves exactly 3 entries, not 4.
                if (compatCheckBox.isChecked()) {
                    mPaths.clear();
                    compatCheckBox.setChecked(true);
                    for (int i = 0; i < calenderDataStructs.size(); i++) {
                        hashMap.put("" + i, true);
                        mPaths.add(calenderDataStructs.get(i));
                    }
                } else {

                    mPaths.clear();
                    compatCheckBox.setChecked(false);
                    for (int i = 0; i < calenderDataStructs.size(); i++) {
                        hashMap.put("" + i, false);
                    }

                }
                // Rebinds every row so each checkbox reloads its flag from hashMap.
                mAdapter.notifyDataSetChanged();
                if (mPaths.size() == 0) {
                    actionBottom.setVisibility(View.GONE);
                } else {
                    actionBottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initData() {
        calenderDataStructs = CalendarUtil.GetCalenderSchedule(this);
        Log.e("日历", "" + new Gson().toJson(calenderDataStructs));
        // Shows the event count followed by two string resources. With 5 events it shows "5", then
        // R.string.ge, then R.string.tixing.
        tv_contact_num.setText(calenderDataStructs.size() + getResources().getString(R.string.ge) + getResources().getString(R.string.tixing));
        // Every position gets a false entry before the adapter binds. convert unboxes hashMap.get
        // straight into setChecked, so a missing key would throw NullPointerException.
        for (int i = 0; i < calenderDataStructs.size(); i++) {
            hashMap.put("" + i, false);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        lv_main_list.setLayoutManager(manager);
        mAdapter = new BaseQuickAdapter<CalenderDataStruct, BaseViewHolder>(R.layout.item_canlander_all, calenderDataStructs) {
            @Override
            protected void convert(final BaseViewHolder helper, final CalenderDataStruct calenderDataStruct) {
                TextView title = helper.getView(R.id.title);
                TextView time = helper.getView(R.id.content_time);
                final CheckBox check = helper.getView(R.id.check);
                title.setText(calenderDataStruct.getEventTitle());
                time.setText(calenderDataStruct.getStartTime());
                // The flag is looked up by the holder's position at bind time, so it follows the
                // row and not the event object.
                check.setChecked(hashMap.get("" + helper.getLayoutPosition()));
                check.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box, so isChecked is the state the
                        // user just chose. The position is read again at click time because the
                        // holder may have been rebound to another row since binding.
                        if (check.isChecked()) {
                            check.setChecked(true);
                            hashMap.put("" + helper.getLayoutPosition(), true);
                            mPaths.add(calenderDataStruct);
                        } else {
                            check.setChecked(false);
                            hashMap.put("" + helper.getLayoutPosition(), false);
                            // This removes the first element that equals calenderDataStruct, using
                            // CalenderDataStruct's equals.
                            mPaths.remove(calenderDataStruct);

                        }
                        // Any row click clears select-all, even one that checks the last unchecked
                        // row. After select-all on 3 events, unchecking one leaves 2 in mPaths,
                        // the bar still visible and select-all off.
                        if (compatCheckBox.isChecked()) {
                            compatCheckBox.setChecked(false);
                        }
                        if (mPaths.size() == 0) {
                            actionBottom.setVisibility(View.GONE);
                        } else {
                            actionBottom.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        lv_main_list.setAdapter(mAdapter);
    }

    /**
     * Sets up the header: back closes the activity, tapping the title shows or hides tv_recive,
     * and tapping tv_recive opens ReciveActivity.
     */
    public void recive() {
        TextView title = findViewById(R.id.title_name);
        final TextView tv_recive = findViewById(R.id.tv_recive);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("发送");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_recive.getVisibility() == View.VISIBLE) {
                    tv_recive.setVisibility(View.GONE);
                } else {
                    tv_recive.setVisibility(View.VISIBLE);
                }

            }
        });
        tv_recive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CanlanderActivity.this, ReciveActivity.class);
                startActivity(intent);
            }
        });
    }
}
