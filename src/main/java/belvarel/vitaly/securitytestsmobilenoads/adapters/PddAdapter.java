/*
 * Shows a list of books split by header rows; each book row shows a short name, a full name and an
 * optional image, and reports taps through OnBookItemClickListener. getItemViewType chooses the
 * header or book layout from isHeader, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. The list given to the constructor is used directly, and swap clears
 * and refills that same list object.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.BookClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnBookItemClickListener;

public class PddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; every position passed to the RecyclerView callbacks indexes this
     * list.
     */
    private ArrayList<BookClass> mBookClasses = new ArrayList<>();
    private OnBookItemClickListener mClickListener;
    private Context mContext;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Stores the given list object itself rather than a copy, so swap clears and refills the
     * caller's list.
     */
    public PddAdapter(ArrayList<BookClass> bookClasses, Context context, OnBookItemClickListener listener) {
        mBookClasses = bookClasses;
        mContext = context;
        mClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_header_item, parent, false);
            viewHolder = new HeaderPddViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false);
            viewHolder = new BookPddViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position){
        // Header and book rows use different layouts, so the type comes from the entry's isHeader.
        BookClass bookClass = mBookClasses.get(position);
        return bookClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookClass bookClass = mBookClasses.get(position);


        // Header rows get only the name and no click handler.
        if (holder instanceof PddAdapter.HeaderPddViewHolder){
            ((HeaderPddViewHolder) holder).mHeaderText.setText(bookClass.getName());
        } else {
            ((BookPddViewHolder) holder).bind(bookClass, mClickListener);
            ((BookPddViewHolder) holder).mBookText.setText(bookClass.getName());
            ((BookPddViewHolder) holder).mFullText.setText(bookClass.getFullName());
            // Only number 401 sets an image. Any other number clears it, so a recycled row does
            // not keep another book's picture.
            switch (bookClass.getNum()) {
                case 401:
                    ((BookPddViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.bk_pdd));
                    break;
                default:
                    ((BookPddViewHolder) holder).mImage.setImageDrawable(null);
                    break;
            }
        }
    }

    /**
     * Clears the current list before copying, so data must not be the list object already shown,
     * or it is emptied before it is copied.
     */
    public void swap(ArrayList<BookClass> data) {
        mBookClasses.clear();
        mBookClasses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as books, since both occupy positions.
        return mBookClasses.size();
    }

    /**
     * Header holder with a single title text.
     */
    private static class HeaderPddViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;
        HeaderPddViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.headerText);
        }
    }

    /**
     * Book row holder: short name, full name and an image that onBindViewHolder sets or clears.
     */
    private static class BookPddViewHolder extends RecyclerView.ViewHolder {
        TextView mBookText;
        TextView mFullText;
        ImageView mImage;

        BookPddViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.bookImage);
            mBookText = view.findViewById(R.id.minBookText);
            mFullText = view.findViewById(R.id.maxBookText);
        }

        /**
         * Sets the row's click handler on every bind because holders are recycled; the captured
         * item makes a tap report the entry currently shown, not the one the holder first
         * displayed.
         */
        void bind(final BookClass item, final OnBookItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
