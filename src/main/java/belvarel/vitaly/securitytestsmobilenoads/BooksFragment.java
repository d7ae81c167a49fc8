/*
 * Reuses the list built by AppsLawFragment as the books screen of MainActivity. The parent view is
 * built first; then the shared action bar gets the drawer icon, the books title and no subtitle,
 * and the drawer's fourth item is marked as current.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;

/**
 * The law-books list of AppsLawFragment shown inside MainActivity, under its own title.
 */
public class BooksFragment extends AppsLawFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The host must be MainActivity for this cast.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.main_draw_books));
            // The action bar belongs to the activity, so clearing it stops a subtitle left by an
            // earlier screen from staying.
            actionBar.setSubtitle(null);
        }

        ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(3).setChecked(true);
        return view;
    }
}
