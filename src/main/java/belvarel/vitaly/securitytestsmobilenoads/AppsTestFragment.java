/*
 * Shows a list of related testing apps and opens the store page of whichever one is tapped.
 * getAllApps supplies a fixed, ordered list of BookClass entries: a header entry followed by one
 * entry per app. TestAppsAdapter binds that list to the RecyclerView in fragment_apps_test. Its
 * click callback first tries the store app through a market URI, then a Play web URL if that
 * fails. Because onCreate enables the options menu, the action bar's home item triggers the
 * activity's back handling.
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

import belvarel.vitaly.securitytestsmobilenoads.adapters.TestAppsAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.BookClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnBookItemClickListener;

public class AppsTestFragment extends Fragment{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before menu callbacks are wanted; otherwise onOptionsItemSelected is
        // never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_apps_test, container, false);

        // The id must exist in fragment_apps_test, or findViewById returns null and the next call
        // fails.
        RecyclerView mAppsRecycleView = view.findViewById(R.id.test_recycle_view);

        //improve performance if we know that changes in content don't change the layout size of the RecyclerView
        mAppsRecycleView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mAppsRecycleView.setLayoutManager(mLayoutManager);

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached. The application context is passed rather than the activity, so the adapter
        // does not hold the activity.
        RecyclerView.Adapter mAdapter = new TestAppsAdapter(getAllApps(), getActivity().getApplicationContext(), new OnBookItemClickListener() {
            @Override
            public void onItemClick(BookClass item) {
                Uri uri = Uri.parse("market://details?id=" + item.getLink());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // MULTIPLE_TASK together with NO_HISTORY opens the store page as a separate task
                // that is not kept once the user leaves.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    // This is reached when the market launch throws, typically because no store
                    // app is installed. The browser then gets the same package id on the web store
                    // URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getLink())));
                }
            }
        });

        mAppsRecycleView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;

            default:
                // Other menu items go to the default Fragment handling, which returns false, so
                // the activity or other fragments may still process them.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Each call builds a new list. The first constructor argument is 200 for the header and 201 to
     * 208 for the apps in list order, and the last argument is true only for the header. Adding an
     * app means adding one more pair of constructor and add lines before the return.
     */
    private ArrayList<BookClass> getAllApps(){
        ArrayList<BookClass> books = new ArrayList<>();
        BookClass bookClass;


        // код заголовка
        bookClass = new BookClass(200, "Приложения тестирования", null, null, true);
        books.add(bookClass);
        bookClass = new BookClass(201, "Тестирование частной охраны", "Приложение тестирования частных охранников 4-6 разряда", "com.example.securitytestsmobile", false);
        books.add(bookClass);
        bookClass = new BookClass(202, "Ведомственная охрана", "Приложение тестирования работников ведомственной охраны", "com.example.securitytestsmobilevohr", false);
        books.add(bookClass);
        bookClass = new BookClass(203, "Электробезопасность тесты", "Приложение тестирования по актуальным категориям электробезопасности", "com.example.electrotests", false);
        books.add(bookClass);
        bookClass = new BookClass(204, "Промышленная безопасность тесты", "Приложение тестирования по актуальным категориям промышленной безопасности", "com.example.promtests", false);
        books.add(bookClass);
        bookClass = new BookClass(205, "Гражданское оружие", "Приложение тестирования граждан на наличие навыков безопасного обращения с гражданским, охотничьим оружием", "com.example.securitytestsmobilegrgun", false);
        books.add(bookClass);
        bookClass = new BookClass(206, "Тестирование инкассаторов", "Приложение тестирования работников Банка РФ, Сбербанка, Росинкаса, ГЦСС (спецсвязи)", "com.example.securitytestsmobileinkas", false);
        books.add(bookClass);
        bookClass = new BookClass(207, "Тестирование охраны Газпром", "Приложение тестирования работников охранных подразделений Газпром", "com.example.securitytestsmobilegazprom", false);
        books.add(bookClass);
        bookClass = new BookClass(208, "Почта РФ тестирование", "Приложение тестирования работников охраны Почты РФ", "com.example.securitytestsmobilepost", false);
        books.add(bookClass);

        return books;
    }
}
