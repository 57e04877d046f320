/*
 * Binds a flat list of header rows and contact rows, with check state kept in a map shared with
 * the caller and replaceable through setchecks. On a checkbox tap, the entry for the holder's
 * current position is written and the callback receives the new state together with the bean.
 * Because keys are positions, the map describes rows by place, not by contact, so it must be
 * rebuilt whenever rows are added, removed or reordered.
 */
package com.valrito.phonemove.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrito.phonemove.R;
import com.valrito.phonemove.bean.ContactBean;

import java.util.HashMap;
import java.util.List;

/**
 * Contact list with pinyin initial headers (type 1) and checkable contact rows (type 2). The check
 * state lives in a map keyed by the row position as a string; a missing key reads as unchecked.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any type other than 1 inflates a contact row.
     */
    private static final int TYPE_HEAD = 1;
    private List<ContactBean> data;
    /**
     * The caller's own map; entries written here are visible to it.
     */
    private HashMap<String, Boolean> checks;
    private ContactAdapterCallBack callBack;

    public ContactAdapter(List<ContactBean> data, HashMap<String, Boolean> checks) {
        this.data = data;
        this.checks = checks;
    }

    /**
     * Replaces the map without a refresh, so the caller must notify the adapter for rows already
     * on screen to update.
     */
    public void setchecks(HashMap<String, Boolean> checks) {
        this.checks = checks;
    }

    public void setContactAdapterCallBack(ContactAdapterCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.item_contact_head, parent, false));
        }
        return new ContactHolder(inflater.inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ContactBean bean = data.get(position);
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).tvFirst.setText(bean.getFirst());
            // Header rows have no checkbox, so binding stops here.
            return;
        }
        final ContactHolder h = (ContactHolder) holder;
        h.tvName.setText(bean.getName());
        h.tvPhone.setText(bean.getPhone());
        // The key is the position as text, for example "5"; a missing key reads as unchecked.
        Boolean checked = checks.get("" + position);
        h.check.setChecked(checked != null && checked);
        // The listener is set again on every bind so it refers to this bind's bean.
        h.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the listener runs, the CheckBox has already toggled itself, so this
                // is the new state.
                boolean isChecked = h.check.isChecked();
                // Takes the position at click time rather than at bind time, so the key matches
                // where the row is now.
                checks.put("" + h.getAdapterPosition(), isChecked);
                if (callBack != null) {
                    callBack.setCheck(isChecked, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        TextView tvFirst;

        HeadHolder(View itemView) {
            super(itemView);
            tvFirst = itemView.findViewById(R.id.tv_first);
        }
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhone;
        CheckBox check;

        ContactHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            check = itemView.findViewById(R.id.check);
        }
    }

    public interface ContactAdapterCallBack {
        void setCheck(boolean isCheck, ContactBean bean);
    }
}
