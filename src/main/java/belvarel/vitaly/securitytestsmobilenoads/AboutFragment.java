/*
 * Shows the about screen inside AboutActivity. onCreate asks for options-menu events so that
 * onOptionsItemSelected receives the toolbar's home button. onCreateView gives the action bar a
 * back arrow and the about title, then inflates the layout. A tap on home goes back as the system
 * back key does.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import belvarel.vitaly.securitytestsmobilenoads.activities.AboutActivity;

/**
 * Фрагмент "О приложении": название, версия и адрес для отзывов
 */
public class AboutFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment is offered no menu events, and the home arrow would do
        // nothing here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be AboutActivity, otherwise the cast throws ClassCastException.
        ActionBar actionBar = ((AboutActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.about_title));
        }
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
