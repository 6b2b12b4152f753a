/*
 * Feeds a RecyclerView with contacts wrapped in CNPinyin entries, and also serves as a
 * StickyHeaderAdapter that groups rows by each entry's first character. getHeaderId and
 * onBindHeaderViewHolder both read getFirstChar, so rows with the same character get the same
 * header id and header text. Tapping a name passes the contact's name to the optional
 * OnSelectCityListener.
 */
package com.oblatra.xwjk.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.CNPinyin;
import com.oblatra.xwjk.view.Contact;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactHolder> implements StickyHeaderAdapter<HeaderHolder> {
    private final List<CNPinyin<Contact>> cnPinyinList;

    private OnSelectCityListener onSelectCityListener;

    public void setOnSelectCityListener(OnSelectCityListener onSelectCityListener) {
        this.onSelectCityListener = onSelectCityListener;
    }

    public ContactAdapter(List<CNPinyin<Contact>> cnPinyinList) {
        this.cnPinyinList = cnPinyinList;
    }

    @Override
    public int getItemCount() {
        return cnPinyinList.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = cnPinyinList.get(position).data;
        holder.tv_name.setText(contact.name);
        // A fresh click listener is set on every bind so the captured contact matches the row a
        // recycled holder now shows.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after rows are bound still
                // works, and taps are ignored while it is null.
                if(onSelectCityListener!=null){
                    onSelectCityListener.onSelectDone(contact.name);
                }
            }
        });
    }

    @Override
    public long getHeaderId(int pos) {
        // The char widens to long, so the id is the character's code value (0 to 65535) and can
        // never equal NO_HEADER.
        return cnPinyinList.get(pos).getFirstChar();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int pos) {
        holder.tv_header.setText(String.valueOf(cnPinyinList.get(pos).getFirstChar()));
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false));
    }

    public interface OnSelectCityListener {
        void onSelectDone(String address);
    }
}
