/*
 * Shows a vertical list of legal reference apps and opens the chosen app's store page when an
 * entry is tapped. onCreate turns on the options menu so that onOptionsItemSelected receives the
 * home button, which it passes on to the activity's back handling. onCreateView inflates the
 * layout and fills a RecyclerView through BookAdapter with the fixed list from getAllBooks. It
 * also gives the adapter a click listener that opens a market link built from the item's link, and
 * falls back to an http Play Store address if that launch throws.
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

import belvarel.vitaly.securitytestsmobilenoads.adapters.BookAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.BookClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnBookItemClickListener;

public class AppsLawFragment extends Fragment {

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, menu items, including the home button handled below, are not
        // delivered to this fragment's onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps_law, container, false);

        final RecyclerView mBooksRecycleView = view.findViewById(R.id.books_recycle_view);
        // The list content never changes after creation, so a fixed size lets RecyclerView skip
        // re-measuring itself on item changes.
        mBooksRecycleView.setHasFixedSize(true);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mBooksRecycleView.setLayoutManager(mLayoutManager);
        // getActivity() is dereferenced directly, so this needs the fragment to be attached while
        // its view is created; the adapter receives the application context rather than the
        // activity.
        final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new BookAdapter(getAllBooks(), getActivity().getApplicationContext(), new OnBookItemClickListener() {
            @Override
            public void onItemClick(final BookClass item) {
                final Uri uri = Uri.parse("market://details?id=" + item.getLink());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store activity off the history stack once the user leaves
                // it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException. Any Exception is caught here, and the same id is
                // retried as a web address; that second start sits outside any try.
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + item.getLink())));
                }
            }
        });
        mBooksRecycleView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        // android.R.id.home is the id sent by the action bar's up arrow. It is mapped to a back
        // press and reported as handled; every other id goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds a new list on each call, so each created view gets its own copy of the entries.
     */
    private ArrayList<BookClass> getAllBooks() {
        final ArrayList<BookClass> books = new ArrayList<>();
        // Each new BookClass is added to the list before the variable is reassigned, so reusing
        // one variable overwrites no entry. Entries whose last argument is true have null text and
        // link and a round id (100, 200, 300). The entries after each one are numbered up from
        // that base.
        BookClass bookClass = new BookClass(100, "Кодексы РФ и Конституция", null, null, true);
        books.add(bookClass);

        bookClass = new BookClass(101, "Уголовный кодекс", "Уголовный кодекс " +
                "Российской Федерации в виде удобного справочника", "com.example.lawapps.zakonukrf", false);
        books.add(bookClass);

        bookClass = new BookClass(102, "Трудовой кодекс", "Трудовой кодекс " +
                "Российской Федерации в виде удобного справочника", "com.example.lawapps.zakontrud", false);
        books.add(bookClass);

        bookClass = new BookClass(103, "КоАП РФ", "Кодекс " +
                "Российской Федерации об административных правонарушениях в виде удобного справочника", "com.example.lawapps.zakonkoap", false);
        books.add(bookClass);

        bookClass = new BookClass(104, "Уголовно-процессуальный кодекс", "Уголовно-процессуальный кодекс " +
                "Российской Федерации в виде удобного справочника", "com.example.lawapps.zakonupk", false);
        books.add(bookClass);

        bookClass = new BookClass(105, "Конституция РФ и гимн", "Конституция " +
                "Российской Федерации в виде удобного справочника и гимн РФ (текст и музыка)", "com.example.lawapps.constitution", false);
        books.add(bookClass);

        // Second round-id entry; the entries after it run from 201 to 209.
        bookClass = new BookClass(200, "Федеральные законы", null, null, true);
        books.add(bookClass);

        bookClass = new BookClass(201, "ФЗ о национальной гвардии", "Федеральный закон РФ «О войсках " +
                "национальной гвардии Российской Федерации» в виде удобного справочника", "com.example.lawapps.zakongvardiya", false);
        books.add(bookClass);

        bookClass = new BookClass(202, "ФЗ об оружии", "Федеральный закон РФ «Об оружии» в виде удобного справочника", "com.example.lawapps.zakonorujie", false);
        books.add(bookClass);

        bookClass = new BookClass(203, "ФЗ о ведомственной охране", "Федеральный закон РФ «О ведомственной охране» в виде удобного справочника", "com.example.lawapps.zakonvohr", false);
        books.add(bookClass);

        bookClass = new BookClass(204, "ФЗ о полиции", "Федеральный закон РФ «О полиции» в виде удобного справочника", "com.example.lawapps.zakonpolice", false);
        books.add(bookClass);

        bookClass = new BookClass(205, "ФЗ о безопасности движения", "Федеральный закон РФ «О безопасности дорожного движения» в виде удобного справочника", "com.example.lawapps.zakonroad", false);
        books.add(bookClass);

        bookClass = new BookClass(206, "ФЗ о государственной охране", "Федеральный закон РФ «О государственной охране» в виде удобного справочника", "com.example.lawapps.zakongosohrana", false);
        books.add(bookClass);

        bookClass = new BookClass(207, "ФЗ о ФСБ", "Федеральный закон РФ «О федеральной службе безопасности» в виде удобного справочника", "com.example.lawapps.zakonfsb", false);
        books.add(bookClass);

        bookClass = new BookClass(208, "ФЗ о персональных данных", "Федеральный закон РФ «О персональных данных» в виде удобного справочника", "com.example.lawapps.zakonpersonal", false);
        books.add(bookClass);

        bookClass = new BookClass(209, "ФЗ о коллекторах", "Федеральный закон РФ «О защите прав и законных интересов физических лиц при осуществлении деятельности по возврату просроченной задолженности " +
                "и о внесении изменений в Федеральный закон «О микрофинансовой деятельности и микрофинансовых организациях» в виде удобного справочника", "com.example.lawapps.zakoncollector", false);
        books.add(bookClass);

        // Third round-id entry; only 301 and 302 follow it.
        bookClass = new BookClass(300, "Законы РФ", null, null, true);
        books.add(bookClass);

        bookClass = new BookClass(301, "Закон о частной охране", "Закон «О частной детективной и охранной деятельности в РФ» в виде удобного справочника", "com.example.lawapps.zakonohrana", false);
        books.add(bookClass);

        bookClass = new BookClass(302, "Закон о защите прав потребителей", "Закон «О защите прав потребителей» в виде удобного справочника", "com.example.lawapps.zakonconsumer", false);
        books.add(bookClass);

        // The list holds 19 entries: 6 in the 100 range, 10 in the 200 range and 3 in the 300
        // range.
        return books;
    }
}
