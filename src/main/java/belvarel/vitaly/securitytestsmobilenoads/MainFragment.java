/*
 * Builds the start screen of MainActivity, with one button per section. onCreateView inflates the
 * layout, sets the action bar to the drawer icon and the app name, checks the first drawer item
 * and makes this fragment the click listener of every button in ENTRIES. onClick then either asks
 * MainActivity to swap in another fragment (categories, list, books) or starts a separate activity
 * for the other sections. onCreate requests an options menu, and onCreateOptionsMenu fills it from
 * menu_main.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import belvarel.vitaly.securitytestsmobilenoads.activities.EducateActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.FavoriteActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MarathonActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.StatisticActivity;

/**
 * The first screen: one entry per section, opened as the drawer opens it.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id here must exist in fragment_main; otherwise findViewById returns null and the
     * listener loop throws. An id added here also needs a case in onClick, or its tap does
     * nothing.
     */
    private static final int[] ENTRIES = {R.id.mainCategoryButton, R.id.mainListButton, R.id.mainBooksButton,
            R.id.mainEducateButton, R.id.mainMarathonButton, R.id.mainFavoriteButton, R.id.mainStatisticButton,
            R.id.mainSettingsButton};

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public MainFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.app_name));
            // The subtitle is cleared because the action bar is shared with the activity's other
            // screens.
            actionBar.setSubtitle(null);
        }

        ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(0).setChecked(true);

        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        // The R.integer resource ids themselves are passed to selectFragment, not the integer
        // values they hold.
        switch (view.getId()) {
            case R.id.mainCategoryButton:
                activity.selectFragment(R.integer.CATEGORY_FRAGMENT);
                break;
            case R.id.mainListButton:
                activity.selectFragment(R.integer.LIST_FRAGMENT);
                break;
            case R.id.mainBooksButton:
                activity.selectFragment(R.integer.BOOKS_FRAGMENT);
                break;
            // These sections open on top of MainActivity, so this fragment stays underneath and is
            // shown again on back.
            case R.id.mainEducateButton:
                startActivity(new Intent(getActivity(), EducateActivity.class));
                break;
            case R.id.mainMarathonButton:
                startActivity(new Intent(getActivity(), MarathonActivity.class));
                break;
            case R.id.mainFavoriteButton:
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case R.id.mainStatisticButton:
                startActivity(new Intent(getActivity(), StatisticActivity.class));
                break;
            case R.id.mainSettingsButton:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }
}
