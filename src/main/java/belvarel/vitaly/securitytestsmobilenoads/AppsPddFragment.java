/*
 * Shows a scrollable list of app entries, and tapping an entry opens that app's Google Play store
 * page. getAllBooks builds a fixed list of BookClass entries, and PddAdapter renders it in the
 * RecyclerView. The click listener given to the adapter turns the entry's link into a market URI
 * and falls back to a web URL when that launch throws. The options-menu flag set in onCreate lets
 * the home button act as back.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.adapters.PddAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.BookClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnBookItemClickListener;

public class AppsPddFragment extends Fragment{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment gets no onOptionsItemSelected callbacks, so the home button
        // below would never reach it.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached to the container here (false), because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_apps_law, container, false);

        RecyclerView mBooksRecycleView = view.findViewById(R.id.books_recycle_view);

        //improve performance if we know that changes in content don't change the layout size of the RecyclerView
        mBooksRecycleView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mBooksRecycleView.setLayoutManager(mLayoutManager);

        RecyclerView.Adapter mAdapter = new PddAdapter(getAllBooks(), getActivity().getApplicationContext(), new OnBookItemClickListener() {
            @Override
            public void onItemClick(BookClass item) {
                Uri uri = Uri.parse("market://details?id=" + item.getLink());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of this app's back stack once the user
                // leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    // The launch above throws, for example ActivityNotFoundException, when no
                    // installed app handles the market scheme, so the same package id is retried
                    // as a browser URL; this second launch is not guarded.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getLink())));
                }
            }
        });

        mBooksRecycleView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow in the action bar behaves exactly like the system back key.
                getActivity().onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
    
    /**
     * The list is passed to the adapter in this order, so the entry flagged true with null
     * description and link comes first, ahead of the store entries.
     */
    private ArrayList<BookClass> getAllBooks(){
        ArrayList<BookClass> books = new ArrayList<>();
        BookClass bookClass;


        // код заголовка
        bookClass = new BookClass(0, "Правила дорожного движения", null, null, true);
        books.add(bookClass);
        bookClass = new BookClass(401, "ПДД и штрафы 2018", "Удобный и актуальный справочник по правилам дорожного движения РФ, знакам, штрафам", "ru.takeitsoft.pdd", false);
        books.add(bookClass);

        
        return books;
    }
}
