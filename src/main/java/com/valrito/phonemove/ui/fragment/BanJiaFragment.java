/*
 * Builds the transfer list of four cards (photos, videos, contacts and calendar) in a vertical
 * RecyclerView backed by BanJiaAdapter. initData fills banJiaBeans from the shared app.fileManager
 * and app.imgFolderBeans. It reads contacts and calendar only when their permissions are held, and
 * keeps a short preview of each. When the adapter reports a reload, the type is stored and the
 * runnable is posted. Types 0 and 1 rescan videos and images first, then the list is rebuilt and
 * the adapter is notified. setUpView must run before setUpData, which sets the adapter on
 * rlBanJia.
 */
package com.valrito.phonemove.ui.fragment;

import android.Manifest;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.adapter.BanJiaAdapter;
import com.valrito.phonemove.base.BaseFragment;
import com.valrito.phonemove.bean.BanJiaBean;
import com.valrito.phonemove.bean.PhoneDto;
import com.valrito.phonemove.manager.CalendarUtil;
import com.valrito.phonemove.manager.CalenderDataStruct;
import com.valrito.phonemove.manager.FileManager;
import com.valrito.phonemove.utils.DisplayUtil;
import com.valrito.phonemove.utils.SizeUtils;
import com.valrito.phonemove.utils.SpacesItemDecoration;
import com.valrito.phonemove.widget.MyRecycleView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BanJiaFragment extends BaseFragment {
    private MyRecycleView rlBanJia;
    /**
     * Last type passed to the reload listener; the runnable rescans media only when it is 0 or 1.
     */
    private int reloadType;
    private BanJiaAdapter banJiaAdapter;
    /**
     * Created at construction, so posted work runs on the looper of the thread that created the
     * fragment.
     */
    private Handler handler = new Handler();
    private List<BanJiaBean> banJiaBeans = new ArrayList<>();


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (reloadType == 0 || reloadType == 1) {
                app.fileManager.initVideoData();
                app.imgFolderBeans = app.fileManager.getImagesData();
            }
            // The adapter's list is emptied along with banJiaBeans before the rebuild, and
            // notifyDataSetChanged then redraws every card.
            banJiaAdapter.getData().clear();
            banJiaBeans.clear();
            initData();
            banJiaAdapter.notifyDataSetChanged();
        }
    };


    private List<PhoneDto> phoneDtoDatas;
    private FileManager fileManager;
    private ArrayList<CalenderDataStruct> calenderDataStructs;


    @Override
    protected void setUpView(View v) {
        rlBanJia = v.findViewById(R.id.rl_ban_jia);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // 20 dp between cards, converted to pixels; at a density of 3 this is 60 px.
        rlBanJia.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dip2px(getContext(), 20)));
        rlBanJia.setLayoutManager(layoutManager);
    }

    @Override
    protected void setUpData() {
        // Data is built before the adapter is created so the adapter starts with all four cards.
        initData();
        banJiaAdapter = new BanJiaAdapter(banJiaBeans);
        rlBanJia.setAdapter(banJiaAdapter);
        banJiaAdapter.setReloadListener(new BanJiaAdapter.ReloadListener() {
            @Override
            public void reload(int type) {
                reloadType = type;
                // Posting defers the rebuild until the current adapter callback has returned,
                // rather than clearing the data inside it.
                handler.post(runnable);
            }
        });
    }

    public void initData() {
        // Clearing first keeps repeated calls from appending a second set of four cards.
        banJiaBeans.clear();

        int calenderDataSize = 0;
        calenderDataStructs = new ArrayList<>();

        fileManager = app.fileManager;
        //通讯录数据
        phoneDtoDatas = new ArrayList<>();
        //照片
        BanJiaBean banJiaPic = new BanJiaBean(1);
        // Photos reuse the last scan stored on app, which the runnable refreshes on a type 0 or 1
        // reload.
        banJiaPic.setImgFolderBeans(app.imgFolderBeans);
        banJiaPic.setFileType(0);

        //视频
        BanJiaBean banJiaVideo = new BanJiaBean(1);
        banJiaVideo.setmVideoInfos(fileManager.mVideoInfos);
        banJiaVideo.setFileType(1);
        //通讯录
        BanJiaBean banJiaContact = new BanJiaBean(2);

        banJiaContact.setFileType(2);

        // Both READ and WRITE contacts must be held; without them the contacts card gets an empty
        // list.
        if (EasyPermissions.hasPermissions(getContext(), getPermissionsCONTACTS())) {
            List<PhoneDto> phone = fileManager.getPhone();
            for (int i = 0; i < phone.size(); i++) {
                //最多存放前四条数据
                if (i<=3){
                    phoneDtoDatas.add(phone.get(i));
                }
            }
        }

        banJiaContact.setPhoneDtos(phoneDtoDatas);

        //日历
        BanJiaBean banJiaCalendar = new BanJiaBean(2);

        banJiaCalendar.setFileType(3);
        if (EasyPermissions.hasPermissions(getContext(), getPermissionsCALENDAR())) {
            // The count is the full schedule size, independent of the preview limit below.
            banJiaCalendar.setCalenderDataNum(CalendarUtil.GetCalenderSchedule(getContext()).size());
            // The size covers every entry, not just the three previewed.
            for (CalenderDataStruct calenderDataStruct : CalendarUtil.GetCalenderSchedule(getContext())) {
                // Adds SizeUtils.contact of each entry's string form to the running total.
                calenderDataSize += SizeUtils.contact(calenderDataStruct.toString());
            }
            banJiaCalendar.setCalenderDataSize(calenderDataSize);
            // With 5 events the count is 5, the size sums all 5, and i <= 2 keeps only entries 0
            // to 2 for the preview.
            for (int i = 0; i < CalendarUtil.GetCalenderSchedule(getContext()).size(); i++) {
                //最多存放前三条数据
                if (i<=2){
                    calenderDataStructs.add(CalendarUtil.GetCalenderSchedule(getContext()).get(i));
                }
            }
        }

        // Stays an empty list when the calendar permissions are missing.
        banJiaCalendar.setCalenderDataStructs(calenderDataStructs);


        // Cards are added in a fixed order (photos, videos, contacts, calendar), which sets their
        // adapter positions.
        banJiaBeans.add(banJiaPic);
        banJiaBeans.add(banJiaVideo);
        banJiaBeans.add(banJiaContact);
        banJiaBeans.add(banJiaCalendar);
        Log.e("banJiaBeans", "banJiaBean==" + banJiaBeans.size());
    }

    /**
     * hasPermissions checks both together, so the calendar card fills only when read and write are
     * both granted.
     */
    public String[] getPermissionsCALENDAR() {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.READ_CALENDAR;
        permissions[1] = Manifest.permission.WRITE_CALENDAR;

        return permissions;
    }

    /**
     * 需要动态注册的权限，以字符串的形式填在这里
     */
    public String[] getPermissionsCONTACTS() {
        String[] permissions = new String[2];

        permissions[0] = Manifest.permission.READ_CONTACTS;
        permissions[1] = Manifest.permission.WRITE_CONTACTS;

        return permissions;
    }

    public String[] getPermissionsSTORAGE() {
        String[] permissions = new String[2];

        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        return permissions;
    }


    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_banjia;
    }
}
