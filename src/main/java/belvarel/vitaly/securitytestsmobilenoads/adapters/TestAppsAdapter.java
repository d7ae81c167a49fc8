/*
 * Lists BookClass entries in a RecyclerView that mixes header rows and book rows. Headers show
 * only the name. Book rows show a short and a full name and an icon chosen by number, and they
 * pass taps to an OnBookItemClickListener. getItemViewType picks the type from isHeader(),
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it according to the
 * holder class. The constructor keeps the passed list itself, and swap refills that list in place.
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

public class TestAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object as the constructor argument; swap clears and refills it, so the caller's
     * list changes too.
     */
    private ArrayList<BookClass> mBookClasses = new ArrayList<>();
    private Context mContext;
    private OnBookItemClickListener mClickListener;

    /**
     * Codes from getItemViewType that select book_header_item or book_item in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public TestAppsAdapter(ArrayList<BookClass> bookClasses, Context context, OnBookItemClickListener listener) {
        mBookClasses = bookClasses;
        mContext = context;
        mClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_HEADER) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item, parent, false);
            holder = new BookViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows isHeader() of the entry at this position, so headers can appear
        // anywhere in the list.
        final BookClass bookClass = mBookClasses.get(position);
        return bookClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookClass bookClass = mBookClasses.get(position);

        // Rows are told apart by holder class, which matches the type chosen in getItemViewType
        // for the same position.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mHeaderText.setText(bookClass.getName());

        } else {
            ((BookViewHolder) holder).bind(bookClass, mClickListener);
            ((BookViewHolder) holder).mBookText.setText(bookClass.getName());
            ((BookViewHolder) holder).mFullText.setText(bookClass.getFullName());

            // Only numbers 201 to 208 have an icon. Any other number clears the image, so a
            // recycled row does not keep another book's icon.
            switch (bookClass.getNum()) {
                case 201:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_ohrana));
                    break;
                case 202:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_vohr));
                    break;
                case 203:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_electro));
                    break;
                case 204:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_prombez));
                    break;
                case 205:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_gun));
                    break;
                case 206:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_inkass));
                    break;
                case 207:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_gazprom));
                    break;
                case 208:
                    ((BookViewHolder) holder).mImage.setImageDrawable(
                            ContextCompat.getDrawable(mContext,R.mipmap.ts_pochta));
                    break;
                default:
                    ((BookViewHolder) holder).mImage.setImageDrawable(null);
                    break;
            }
        }
    }

    /**
     * Holds the icon and the two name views of a book row.
     */
    private static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mBookText;
        TextView mFullText;

        BookViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.bookImage);
            mBookText = view.findViewById(R.id.minBookText);
            mFullText = view.findViewById(R.id.maxBookText);
        }

        /**
         * Each bind replaces the item view's click listener, so a recycled row reports the book it
         * currently shows.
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

    /**
     * Header row holding only the section name text.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;

        HeaderViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.headerText);
        }
    }

    /**
     * data must not be null; its entries replace the current ones and the whole list is redrawn.
     */
    public void swap(ArrayList<BookClass> data) {
        mBookClasses.clear();
        mBookClasses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mBookClasses.size();
    }
}
