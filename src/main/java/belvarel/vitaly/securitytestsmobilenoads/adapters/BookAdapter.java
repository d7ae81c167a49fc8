/*
 * Shows books in a RecyclerView, where some entries are section headers and the rest are book rows
 * with a short name, a full name, a cover image and a click callback. getItemViewType tells the
 * two kinds apart by isHeader, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills that holder from the entry at the same position. The list is state shared
 * by every callback, so swap replaces its contents and then tells the view to rebind everything.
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

public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private OnBookItemClickListener mClickListener;

    /**
     * The constructor overwrites this initial value with its argument, so the adapter works on the
     * caller's list object, not a copy of it.
     */
    private ArrayList<BookClass> mBookClasses = new ArrayList<>();

    /**
     * Keeps references only: the context is used later to load cover drawables, and the listener
     * is handed to each book row when it is bound.
     */
    public BookAdapter(ArrayList<BookClass> bookClasses, Context context, OnBookItemClickListener listener) {
        mBookClasses = bookClasses;
        mContext = context;
        mClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_HEADER gets the book row layout. Inflating with the parent
        // and attachToRoot false gives the row layout params from the RecyclerView, which attaches
        // the view itself.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_header_item, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item, parent, false);
            holder = new BookViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position must hold a non-null BookClass, because isHeader is called on it
        // directly.
        BookClass bookClass = mBookClasses.get(position);
        return bookClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookClass bookClass = mBookClasses.get(position);
        // Branches on the holder class rather than on the view type, which works because
        // onCreateViewHolder makes a HeaderViewHolder exactly for header positions. Header rows
        // get only their name and no click listener.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).mHeaderText.setText(bookClass.getName());
        } else {
            ((BookViewHolder)holder).bind(bookClass, mClickListener);
            ((BookViewHolder)holder).mBookText.setText(bookClass.getName());
            ((BookViewHolder)holder).mFullText.setText(bookClass.getFullName());

            // Each listed number selects one fixed mipmap cover; for example num 203 sets bk_vohr.
            // A number not listed sets no drawable here, so the ImageView keeps whatever drawable
            // it already held.
            switch (bookClass.getNum()) {
                case 101:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_ukrf));
                    break;
                case 102:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_tkrf));
                    break;
                case 103:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_koap));
                    break;
                case 104:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_upk));
                    break;
                case 105:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_const));
                    break;
                case 201:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_gvardiya));
                    break;
                case 202:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_orujie));
                    break;
                case 203:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_vohr));
                    break;
                case 204:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_police));
                    break;
                case 205:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_road));
                    break;
                case 206:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_gosohrana));
                    break;
                case 207:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_fsb));
                    break;
                case 208:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_personal));
                    break;
                case 209:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_collector));
                    break;
                case 301:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_ohrana));
                    break;
                case 302:
                    ((BookViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.mipmap.bk_consumer));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Clears the current entries before copying in data, then notifyDataSetChanged makes the
     * RecyclerView rebind every visible row. The cleared and refilled list is the one given to the
     * constructor, so the caller's list changes as well.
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

    /**
     * Looks up the header TextView once, when the holder is created, so binding only sets its
     * text.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;

        HeaderViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.headerText);
        }
    }

    /**
     * Finds the cover, short-name and full-name views once at creation; onBindViewHolder writes
     * into them on every bind.
     */
    private static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mBookText;
        TextView mFullText;

        BookViewHolder(View view){
            super(view);

            mImage = view.findViewById(R.id.bookImage);
            mBookText = view.findViewById(R.id.minBookText);
            mFullText = view.findViewById(R.id.maxBookText);
        }

        /**
         * Sets a new listener on the whole row on each bind, capturing the current item, so a
         * recycled row reports the book it now shows. The listener is called without a null check
         * when the row is clicked.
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
