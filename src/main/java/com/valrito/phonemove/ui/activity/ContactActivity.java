/*
 * Shows the phone's contacts as a checkable list grouped by first letter, and sends the picked
 * ones to SendActivity as JSON. initView wires the dismiss, select-all and send controls. initData
 * then sorts the PhoneDto list held by app.fileManager, flattens it into header and contact rows,
 * and hands those rows plus the shared check map to ContactAdapter. Selection lives in two places
 * that each handler keeps in step: hashMap, which the adapter reads, and mPaths, the picked beans
 * that drive the bottom bar and the payload.
 */
package com.valrito.phonemove.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valrito.phonemove.R;
import com.valrito.phonemove.adapter.ContactAdapter;
import com.valrito.phonemove.base.BaseActivity;
import com.valrito.phonemove.bean.ContactBean;
import com.valrito.phonemove.bean.PhoneDto;
import com.valrito.phonemove.manager.FileManager;
import com.valrito.phonemove.utils.PinYinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity {

    private RecyclerView lv_main_list;
    private TextView tv_dissmiss;
    /*选择框*/
    private AppCompatCheckBox compatCheckBox;
    /*底部操作*/
    private LinearLayout actionBottom;
    private TextView tv_contact_num;
    private ImageView title_icon;
    private TextView nowMove;
    private View view;
    /**
     * Flattened rows: type 1 is a letter header carrying only the first pinyin, and type 2 is a
     * contact with a name and phone.
     */
    private List<ContactBean> contactBeans;
    /**
     * Contact beans currently picked. The bottom bar shows only while this list is non-empty, and
     * it becomes the JSON sent on move.
     */
    private List<ContactBean> mPaths;
    private boolean checkAll;
    public FileManager fileManager;
    private List<PhoneDto> phoneDtos;
    private ContactAdapter mAdapter;
    /**
     * Check flags keyed by decimal index strings such as "0". The same map object is given to the
     * adapter, so the handlers write it and then notify the adapter.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();

    @Override
    public int loadLayout() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView() {
        mPaths = new ArrayList<>();
        lv_main_list = findViewById(R.id.lv_main_list);
        view = findViewById(R.id.status);
        tv_dissmiss = findViewById(R.id.tv_dissmiss);
        title_icon = findViewById(R.id.title_icon);
        title_icon.setVisibility(View.VISIBLE);
        tv_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every key up to contactBeans.size(), which includes header rows, so it
                // can write more keys than initData created. The pick is cleared with them.
                for (int i = 0; i < contactBeans.size(); i++) {
                    hashMap.put("" + i, false);
                }
                mPaths.clear();
                mAdapter.setchecks(hashMap);
                compatCheckBox.setChecked(false);
                actionBottom.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
        actionBottom = findViewById(R.id.action_bottom);
        tv_contact_num = findViewById(R.id.tv_contact_num);
        compatCheckBox = findViewById(R.id.check_all);
        // The click arrives after the box has toggled itself, so isChecked() already holds the new
        // state: checked picks every contact row, and unchecked clears everything.
        compatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (compatCheckBox.isChecked()) {
                    //全选
                    mPaths.clear();
                    compatCheckBox.setChecked(true);
                    checkAll = true;

                    // Walks every flattened row; only contact rows are picked, never headers.
                    for (int i = 0; i < contactBeans.size(); i++) {
                        hashMap.put("" + i, true);
                        if (contactBeans.get(i).getType() == 2) {
                            mPaths.add(contactBeans.get(i));
                        }
                    }

                } else {
                    //不全选
                    compatCheckBox.setChecked(false);
                    checkAll = false;
                    mPaths.clear();
                    for (int i = 0; i < contactBeans.size(); i++) {
                        hashMap.put("" + i, false);
                    }

                }
                mAdapter.notifyDataSetChanged();
                // With an empty contact list, select-all still leaves mPaths empty, so the bar
                // stays hidden.
                if (mPaths.size() == 0) {
                    actionBottom.setVisibility(View.GONE);
                } else {
                    actionBottom.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listeners above read contactBeans and mAdapter, which initData assigns further down.
        // tv_contact_num, compatCheckBox and actionBottom must already be looked up, because
        // initData and its adapter callback use them.
        recive();
        setStatusBar(view);
        initData();
        nowMove = findViewById(R.id.now_move);
        nowMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picked beans as a Gson JSON array under "contact"; with nothing
                // picked this is "[]".
                Intent intent = new Intent(ContactActivity.this, SendActivity.class);
                intent.putExtra("from", "联系人");
                intent.putExtra("contact", new Gson().toJson(mPaths));
                startActivity(intent);
            }
        });
    }

    public void initData() {
        contactBeans = new ArrayList<>();
        fileManager = app.fileManager;
        phoneDtos = fileManager.phoneDtos;
        // fileManager may not have loaded any contacts; an empty list then gives a count of zero
        // and no rows.
        if (phoneDtos == null) {
            phoneDtos = new ArrayList<>();
        }

        // Sorts in place, so the list owned by fileManager is reordered too when it exists. The
        // grouping below relies on this order, because it adds a header only when a contact's
        // first pinyin differs from the previous one. Unsorted letters such as A, B, A would yield
        // two A headers.
        Collections.sort(phoneDtos, new PinYinComparator());
        tv_contact_num.setText(getResources().getString(R.string.total) + phoneDtos.size() + getResources().getString(R.string.ge) + getResources().getString(R.string.contact));
        // Example: first letters A, A, B give the rows header A, contact, contact, header B,
        // contact, which is five rows from three contacts. i == 0 always opens a header; later
        // entries open one only on a letter change.
        for (int i = 0; i < phoneDtos.size(); i++) {
            hashMap.put("" + i, false);

            if (i == 0) {
                ContactBean headerBean = new ContactBean();
                headerBean.setFirst(phoneDtos.get(i).getFirstPinYin());
                headerBean.setType(1);
                contactBeans.add(headerBean);

                ContactBean contactBean = new ContactBean();
                contactBean.setName(phoneDtos.get(i).getName());
                contactBean.setPhone(phoneDtos.get(i).getTelPhone());
                contactBean.setType(2);
                contactBeans.add(contactBean);
            }

            if (i > 0) {
                if (!phoneDtos.get(i).getFirstPinYin().equals(phoneDtos.get(i - 1).getFirstPinYin())) {
                    ContactBean headerBean = new ContactBean();
                    headerBean.setFirst(phoneDtos.get(i).getFirstPinYin());
                    headerBean.setType(1);
                    contactBeans.add(headerBean);

                    ContactBean contactBean = new ContactBean();
                    contactBean.setName(phoneDtos.get(i).getName());
                    contactBean.setPhone(phoneDtos.get(i).getTelPhone());
                    contactBean.setType(2);
                    contactBeans.add(contactBean);
                } else {
                    ContactBean contactBean = new ContactBean();
                    contactBean.setName(phoneDtos.get(i).getName());
                    contactBean.setPhone(phoneDtos.get(i).getTelPhone());
                    contactBean.setType(2);
                    contactBeans.add(contactBean);
                }
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(ContactActivity.this, LinearLayoutManager.VERTICAL, false);
        lv_main_list.setLayoutManager(layoutManager);
        mAdapter = new ContactAdapter(contactBeans, hashMap);
        lv_main_list.setAdapter(mAdapter);
        mAdapter.setContactAdapterCallBack(new ContactAdapter.ContactAdapterCallBack() {
            @Override
            public void setCheck(boolean isCheck, ContactBean contactBean) {
                if (compatCheckBox.isChecked()) {
                    compatCheckBox.setChecked(false);
                }
                if (isCheck) {
                    mPaths.add(contactBean);
                } else {
                    mPaths.remove(contactBean);
                }
                if (mPaths.size() == 0) {
                    actionBottom.setVisibility(View.GONE);
                } else {
                    actionBottom.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Sets up the title bar: back closes this screen, tapping the title shows or hides the receive
     * entry, and that entry opens ReciveActivity.
     */
    public void recive() {
        TextView title_name = findViewById(R.id.title_name);
        TextView tv_recive = findViewById(R.id.tv_recive);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_name.setText("发送");
        title_name.setOnClickListener(new View.OnClickListener() {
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
                Intent intent = new Intent(ContactActivity.this, ReciveActivity.class);
                startActivity(intent);
            }
        });
    }
}
