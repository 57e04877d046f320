/*
 * Renders each BanJiaBean as a card whose layout comes from the bean's item type and whose content
 * comes from its file type. Totals come from the app-wide FileManager, while the thumbnails and
 * preview lines come from the bean's own lists. A tap runs a permission check keyed by file type.
 * If the permission is missing, it is requested and a full grant is passed to the optional
 * ReloadListener so the owner can rescan that type. If the permission is held, the matching
 * activity opens. The listener may be set at any time after construction.
 */
package com.valrito.phonemove.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valrito.phonemove.R;
import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.bean.BanJiaBean;
import com.valrito.phonemove.bean.ImgFolderBean;
import com.valrito.phonemove.bean.PhoneDto;
import com.valrito.phonemove.bean.VideoInfo;
import com.valrito.phonemove.manager.CalenderDataStruct;
import com.valrito.phonemove.manager.FileManager;
import com.valrito.phonemove.ui.activity.AllPhotoActivity;
import com.valrito.phonemove.ui.activity.AllVideoActivity;
import com.valrito.phonemove.ui.activity.CanlanderActivity;
import com.valrito.phonemove.ui.activity.ContactActivity;
import com.valrito.phonemove.utils.DisplayUtil;
import com.valrito.phonemove.utils.SizeUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Cards of the transfer tab. Item type 1 is a media card (photos, videos) with three thumbnails,
 * type 2 a list card (contacts, calendar) with a short preview. Tapping a card asks for its
 * permission when missing, and reports a grant through ReloadListener; otherwise it opens the
 * card's page.
 */
public class BanJiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only view type 1 is matched; every other item type, contacts and calendar included, inflates
     * the list layout.
     */
    private static final int TYPE_MEDIA = 1;
    /**
     * Shared with the caller through getData. The adapter only reads it, so whoever edits it must
     * also notify the adapter.
     */
    private List<BanJiaBean> data;
    /**
     * Optional; while null, a permission grant is simply not reported.
     */
    private ReloadListener reloadListener;

    public BanJiaAdapter(List<BanJiaBean> data) {
        this.data = data;
    }

    public List<BanJiaBean> getData() {
        return data;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item type rather than the file type, so photos and videos share one view type
        // and contacts and calendar share the other.
        return data.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MEDIA) {
            return new MediaHolder(inflater.inflate(R.layout.item_banjia_media, parent, false));
        }
        return new ListHolder(inflater.inflate(R.layout.item_banjia_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Final so that the click listener created below captures the bean of this bind.
        final BanJiaBean bean = data.get(position);
        Context context = holder.itemView.getContext();
        // Counts and sizes come from the shared manager, which MyApp creates in its onCreate, not
        // from the bean.
        FileManager fileManager = MyApp.getInstance().fileManager;
        // The holder's class decides the binding, matching the layout chosen in
        // onCreateViewHolder.
        if (holder instanceof MediaHolder) {
            bindMedia((MediaHolder) holder, bean, context, fileManager);
        } else {
            bindList((ListHolder) holder, bean, context, fileManager);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item view's context is cast to Activity, so the list must be inflated with
                // an Activity context. The file type, not the item type, picks the permission and
                // the page.
                onCardClick((Activity) v.getContext(), bean.getFileType());
            }
        });
    }

    private void bindMedia(MediaHolder h, BanJiaBean bean, Context context, FileManager fileManager) {
        // Within media cards, 0 means photos and any other value is treated as videos.
        if (bean.getFileType() == 0) {
            //照片
            h.tvTitle.setText(context.getString(R.string.banjia_card_photo));
            // The number is followed by the unit string; for 120 pictures the text is "120" plus
            // the unit.
            h.tvNum.setText(fileManager.totalPhotoNum + context.getString(R.string.danwei_zhang));
            h.tvSize.setText(SizeUtils.getPrintSize(fileManager.totalPhotoSize));
            List<ImgFolderBean> imgs = bean.getImgFolderBeans();
            // 没有存储权限时图片列表还未扫描，为空
            int count = imgs == null ? 0 : imgs.size();
            // There are three slots. With two pictures, slots 0 and 1 load and slot 2 is cleared,
            // so a recycled holder shows no stale thumbnail.
            for (int i = 0; i < h.ivs.length; i++) {
                if (i < count) {
                    Glide.with(context).load(new File(imgs.get(i).getDir())).into(h.ivs[i]);
                } else {
                    Glide.with(context).clear(h.ivs[i]);
                }
            }
        } else {
            //视频
            h.tvTitle.setText(context.getString(R.string.banjia_card_video));
            h.tvNum.setText(fileManager.totalVideoNum + context.getString(R.string.ge));
            h.tvSize.setText(SizeUtils.getPrintSize(fileManager.totalVideoSize));
            List<VideoInfo> videos = bean.getmVideoInfos();
            int count = videos == null ? 0 : videos.size();
            for (int i = 0; i < h.ivs.length; i++) {
                if (i < count) {
                    // The video is handed to Glide as a file Uri built from its path.
                    Glide.with(context).load(Uri.fromFile(new File(videos.get(i).getData()))).into(h.ivs[i]);
                } else {
                    Glide.with(context).clear(h.ivs[i]);
                }
            }
        }
    }

    private void bindList(ListHolder h, BanJiaBean bean, Context context, FileManager fileManager) {
        // Preview rows are child views added by addLine. A recycled holder must be emptied first,
        // or rows from an earlier bind would pile up.
        h.llList.removeAllViews();
        // 2 means contacts; any other value is treated as calendar.
        if (bean.getFileType() == 2) {
            //联系人，最多显示前四条
            h.tvTitle.setText(context.getString(R.string.banjia_card_contact));
            // The header total counts every number held by FileManager (null counts as 0), while
            // the preview below reads the bean's own list.
            int total = fileManager.phoneDtos == null ? 0 : fileManager.phoneDtos.size();
            h.tvNum.setText(context.getString(R.string.total) + total + context.getString(R.string.ge)
                    + context.getString(R.string.contact));
            List<PhoneDto> phoneDtos = bean.getPhoneDtos();
            // Both bounds apply: with 10 entries, indices 0 to 3 are shown; with 2 entries, only 0
            // and 1.
            for (int i = 0; i < phoneDtos.size() && i < 4; i++) {
                addLine(h.llList, phoneDtos.get(i).getName() + "  " + phoneDtos.get(i).getTelPhone());
            }
        } else {
            //日历，最多显示前三条
            h.tvTitle.setText(context.getString(R.string.banjia_card_calendar));
            // Unlike the contacts card, the count here comes from the bean rather than from
            // FileManager.
            h.tvNum.setText(bean.getCalenderDataNum() + context.getString(R.string.ge)
                    + context.getString(R.string.tixing));
            List<CalenderDataStruct> structs = bean.getCalenderDataStructs();
            for (int i = 0; i < structs.size() && i < 3; i++) {
                addLine(h.llList, structs.get(i).getEventTitle() + " " + structs.get(i).getStartTime());
            }
        }
    }

    private void addLine(LinearLayout container, String text) {
        TextView tv = new TextView(container.getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ContextCompat.getColor(container.getContext(), R.color.color_3A3B3F));
        tv.setSingleLine(true);
        int pad = DisplayUtil.dip2px(container.getContext(), 4);
        tv.setPadding(0, pad, 0, pad);
        container.addView(tv);
    }

    /**
     * Opens the card's page when its permission is held; otherwise asks for it and, once all of
     * it is granted, asks the fragment to reload that type.
     */
    private void onCardClick(final Activity activity, final int fileType) {
        String[] perms = getPermissions(fileType);
        // The check and the request use the same array, so the card counts as allowed only when
        // every permission in it is held.
        if (!EasyPermissions.hasPermissions(activity, perms)) {
            XXPermissions.with(activity)
                    .permission(perms)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false on a partial grant, so nothing reloads. After a grant
                            // the page does not open; the user taps the card again.
                            if (all && reloadListener != null) {
                                reloadListener.reload(fileType);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never marks a permanent denial, where the system dialog no longer
                            // appears, so the settings page for those permissions is opened
                            // instead.
                            if (never) {
                                XXPermissions.startPermissionActivity(activity, permissions);
                            }
                        }
                    });
            // Without this return, the page would open even though the permission is still
            // missing.
            return;
        }
        Class<?> target;
        // 0 photos, 1 videos, 2 contacts; any other value opens the calendar page.
        if (fileType == 0) {
            target = AllPhotoActivity.class;
        } else if (fileType == 1) {
            target = AllVideoActivity.class;
        } else if (fileType == 2) {
            target = ContactActivity.class;
        } else {
            target = CanlanderActivity.class;
        }
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * 2 maps to the contacts pair and 3 to the calendar pair; every other type, photos and videos
     * alike, maps to storage read and write.
     */
    private String[] getPermissions(int fileType) {
        if (fileType == 2) {
            return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        } else if (fileType == 3) {
            return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvNum;
        TextView tvSize;
        /**
         * Fixed at three; bindMedia loops over its length, so this size sets how many thumbnails a
         * card shows.
         */
        ImageView[] ivs = new ImageView[3];

        MediaHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvSize = itemView.findViewById(R.id.tv_size);
            ivs[0] = itemView.findViewById(R.id.iv1);
            ivs[1] = itemView.findViewById(R.id.iv2);
            ivs[2] = itemView.findViewById(R.id.iv3);
        }
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvNum;
        LinearLayout llList;

        ListHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNum = itemView.findViewById(R.id.tv_num);
            llList = itemView.findViewById(R.id.ll_list);
        }
    }

    /**
     * Called with the card's file type, only once every requested permission has been granted.
     */
    public interface ReloadListener {
        void reload(int type);
    }
}
