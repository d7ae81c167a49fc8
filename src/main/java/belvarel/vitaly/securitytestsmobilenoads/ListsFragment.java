/*
 * Shows the list of questions for the current block, category and theme, with a text or voice
 * search and menu actions for filter, font size and jumping to a position. Every reload follows
 * the same path: setEnabledView(false) swaps the list for a progress bar, then a new
 * LoadQuestionsThread builds a SearchAdapter off the UI thread from the shared fields
 * universalClass and themeId. Its onPostExecute attaches the adapter, filters by the search text
 * and calls setEnabledView(true). Selection changes made in the filter dialog are saved in
 * RuntimeClass, so a later onCreateView or onResume restores them. onResume also reloads when the
 * stored block changes.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.adapters.SearchAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.FilterDialog;
import belvarel.vitaly.securitytestsmobilenoads.classes.ProgressBarCircularIndeterminate;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class ListsFragment extends Fragment {

    /**
     * Hidden during loading; gets a new adapter after each load finishes.
     */
    private RecyclerView mListsRecycleView;
    /**
     * Replaced by each background load and read by setEnabledView(true), so it must be set before
     * the list is shown as enabled.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Category whose questions are loaded; it sets the action bar title and is read by the loader
     * and the filter dialog.
     */
    private UniversalClass universalClass;
    /**
     * Theme passed to the question query; 0 is the value used when nothing is restored from
     * RuntimeClass.
     */
    private int themeId;
    private BlockClass blockClass;

    private TextView searchText;
    private ScrollView clearPanel;
    private ProgressBarCircularIndeterminate progressBar;
    private LinearLayout rootLayout;
    private ActionBar actionBar;
    private ImageButton searchButton;
    private ImageButton voiceButton;
    private ImageButton clearButton;
    private AutoCompleteTextView searchTextView;
    /**
     * Only the most recently started loader is kept here; earlier ones are not cancelled and still
     * finish.
     */
    private LoadQuestionsThread thread;

    private FilterDialog filterDialog;

    private AlertDialog mDialog;
    /**
     * Kept from onCreateOptionsMenu so setEnabledView can hide or show menu items; it is null
     * until the menu is created.
     */
    private Menu mMenu;

    /**
     * Request code for the speech recognizer result handled in onActivityResult.
     */
    private static final int SPEECH_REQUEST_MODE = 101;

    /**
     * Request code the filter dialog returns with through its target fragment.
     */
    private static final int FILTER_REQUEST_MODE = 102;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and menu_lists is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists, container, false);

        hideSoftKeyboard(getActivity());

        // A stored block guid selects that block; a null or empty value falls back to
        // ServiceClass.getActualBlock.
        String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
        if (block_guid != null && !block_guid.equals(""))
            blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
        else
            blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
        // Starts from the block's top category with theme 0, and a category saved in RuntimeClass
        // then replaces both.
        universalClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
        themeId = 0;
        //если вернулись назад и категорию активировали в тесах!
        if (RuntimeClass.getListCategoryId() != 0) {
            universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), RuntimeClass.getListCategoryId());
            themeId = RuntimeClass.getListThemeId();
        }

        actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(universalClass.getText());
            // A theme lookup that gives null shows a fixed marker subtitle instead of the theme
            // name.
            UniversalClass themeClass = ServiceClass.getThemeById(getActivity().getApplicationContext(), themeId);
            if (themeClass != null) {
                actionBar.setSubtitle(themeClass.getText());
            }
            else
                actionBar.setSubtitle("!! тема не найдена");
        }

        ((MainActivity) getActivity()).getNavigationView().getMenu().getItem(2).setChecked(true);

        rootLayout = view.findViewById(R.id.rootLists);
        searchText = view.findViewById(R.id.searchNoteText);
        progressBar = view.findViewById(R.id.progressBar);
        clearPanel = view.findViewById(R.id.picPanel);
        searchButton = view.findViewById(R.id.searchViewBtn);
        voiceButton = view.findViewById(R.id.voiceViewBtn);
        clearButton = view.findViewById(R.id.closeViewBtn);
        searchTextView = view.findViewById(R.id.autoCompleteTextView);

        //текстовое поле расширенного поиска
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Starts a search only for the IME search action and non-empty text. Returning
                // false leaves the event to default handling.
                if (!searchTextView.getText().toString().equals("") && i == EditorInfo.IME_ACTION_SEARCH) {
                    // Each search runs a full reload, and the search text is applied in
                    // onPostExecute.
                    setEnabledView(false);
                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                    thread.execute();
                    hideSoftKeyboard(getActivity());

                }
                return false;
            }
        });

        //кнопка расширенного поиска
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the keyboard action, this checks the trimmed text, so a field of only
                // spaces does nothing here.
                if (!searchTextView.getText().toString().trim().equals("")) {
                    setEnabledView(false);
                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                    thread.execute();

                    hideSoftKeyboard(getActivity());

                }
            }
        });

        //кнопка записи голоса
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the recognizer can throw, for example when no activity handles the
                // intent; the error is logged and a message is shown instead.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // The spoken text comes back in onActivityResult under SPEECH_REQUEST_MODE.
                    startActivityForResult(intent, SPEECH_REQUEST_MODE);
                } catch (Exception err)
                {
                    Log.e("STM", "Ошибка открытия окна Android Speech", err);
                    ServiceClass.viewMessage(getString(R.string.speech_text), rootLayout, getActivity().getApplicationContext());
                }
            }
        });

        //кнопка очистки и показа всех вопросов
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before reloading makes onPostExecute skip filtering, so all
                // questions of the current category and theme are shown.
                searchTextView.setText("");
                setEnabledView(false);
                thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                thread.execute();
            }
        });

        mListsRecycleView = view.findViewById(R.id.search_recycle_view);
        // Fixed size tells the RecyclerView that item changes do not change its own size.
        mListsRecycleView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mListsRecycleView.setLayoutManager(mLayoutManager);

        // The first load starts in the disabled state, and mAdapter is still null until the loader
        // finishes.
        setEnabledView(false);

        thread = new LoadQuestionsThread(getActivity().getApplicationContext());
        thread.execute();

        return view;
    }

    /**
     * блокировка и разблокировка view и вывод общего количества вопросов
     * @param isEnable блокировать или разблокировать
     */
    private void setEnabledView(boolean isEnable) {
        // The enabled branch uses mAdapter, so it is only reached after a load has assigned it.
        if (isEnable) {
            mListsRecycleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The counter uses the adapter's question count, while the empty panel below depends
            // on the adapter's row count.
            String text = "Выбрано вопросов: " + ((SearchAdapter) mAdapter).getQuestionCount();
            searchText.setText(text);
            if (mAdapter.getItemCount() == 0)
                clearPanel.setVisibility(View.VISIBLE);
            else
                clearPanel.setVisibility(View.GONE);
        }
        else {
            mListsRecycleView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The disabled branch needs no adapter, so it works before the first load.
            String text = getActivity().getApplicationContext().getString(R.string.wait_text);
            searchText.setText(text);
            clearPanel.setVisibility(View.GONE);
        }
        // Filter, font and goto stay hidden during loading, so they cannot start a second load or
        // scroll a list that is being replaced.
        if (mMenu != null) {
            MenuItem filterItem = mMenu.findItem(R.id.action_filter);
            if (filterItem != null)
                filterItem.setVisible(isEnable);
            MenuItem fontItem = mMenu.findItem(R.id.action_font);
            if (fontItem != null)
                fontItem.setVisible(isEnable);
            MenuItem gotoItem = mMenu.findItem(R.id.action_goto);
            if (gotoItem != null)
                gotoItem.setVisible(isEnable);
        }
        searchButton.setEnabled(isEnable);
        voiceButton.setEnabled(isEnable);
        clearButton.setEnabled(isEnable);
        searchTextView.setEnabled(isEnable);
    }

    //обработчик нажатий на item меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            //выбор фильтра
            case R.id.action_filter:
                // The dialog gets the current block, category and theme, and setTargetFragment
                // routes its result back here with FILTER_REQUEST_MODE.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                filterDialog = FilterDialog.newInstance(blockClass.getId(), universalClass.getId(), themeId);
                filterDialog.setTargetFragment(ListsFragment.this, FILTER_REQUEST_MODE);
                filterDialog.show(fragmentManager, "filter");
                result = true;
                break;
            //выбор размера шрифта
            case R.id.action_font:
                final String[] fonts = new String[] {getString(R.string.small_font), getString(R.string.medium_font),
                        getString(R.string.large_font)};

                // The stored size is 1, 2 or 3 for small, medium and large, matching dialog
                // positions 0, 1 and 2.
                final int fontSizeInt = ServiceClass.getSharedPrefInt(getActivity().getApplicationContext().getString(R.string.FONT_SIZE_PREF), getActivity().getApplicationContext());

                AlertDialog.Builder builder_font = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder_font.setTitle("Выберите шрифт");
                builder_font.setItems(fonts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // Choosing the size already stored does nothing. Any other choice
                                // saves it and reloads the list so new adapter rows use it.
                                if (fontSizeInt != 1) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 1, getActivity().getApplicationContext());
                                    setEnabledView(false);
                                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                                    thread.execute();
                                }
                                break;
                            case 1:
                                if (fontSizeInt != 2) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 2, getActivity().getApplicationContext());
                                    setEnabledView(false);
                                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                                    thread.execute();
                                }
                                break;
                            case 2:
                                if (fontSizeInt != 3) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 3, getActivity().getApplicationContext());
                                    setEnabledView(false);
                                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                                    thread.execute();
                                }
                                break;
                        }
                    }
                });
                mDialog = builder_font.create();
                mDialog.show();
                result = true;
                break;
            //переход к позиции вопроса в списке
            case R.id.action_goto:
                // The division treats every question as four adapter rows. For example, 480 rows
                // give 120 questions, delta 120 / 50 = 2, and the labels "1", "50", "100".
                final int questionCount = mListsRecycleView.getAdapter().getItemCount() / 4;
                int delta = questionCount / 50;
                String[] numArray1 = null;
                // With no questions the array stays null, and the menu action ends without opening
                // a dialog.
                if (questionCount > 0) {
                    numArray1 = new String[delta + 1];
                    numArray1[0] = "1";
                    for (int i = 1; i <=delta; i ++) {
                        numArray1[i] = String.valueOf(i * 50);
                    }
                }
                if (numArray1 == null) {
                    result = true;
                    break;
                }
                final String[] numArrayFinal = numArray1;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите позицию вопроса");
                builder.setItems(numArrayFinal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int k) {
                        // Label N scrolls to row (N - 1) * 4, the first row of question N; label
                        // "100" gives row 396. For label "1" that formula also gives row 0.
                        if (k == 0)
                            mListsRecycleView.scrollToPosition(0);
                        else
                            mListsRecycleView.scrollToPosition((Integer.parseInt(numArrayFinal[k]) - 1) * 4);
                    }
                });
                mDialog = builder.create();
                mDialog.show();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SPEECH_REQUEST_MODE && resultCode == Activity.RESULT_OK) {
            try {
                // Only the first recognizer result is used. Missing data or an empty list throws,
                // which the catch reports as a speech error.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String spokenText = results.get(0);
                if (spokenText != null) {
                    searchTextView.setText(spokenText);
                    setEnabledView(false);
                    thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                    thread.execute();
                }
            } catch (Exception err)
            {
                Log.e("STM", "Ошибка обработки результата Android Speech", err);
                ServiceClass.viewMessage(getString(R.string.speech_error), rootLayout, getActivity().getApplicationContext());
            }

        }
        else if (requestCode == FILTER_REQUEST_MODE && resultCode == Activity.RESULT_OK) {
            // The filter returns boxed ints in the extras. A category of 0 leaves the current
            // selection and list unchanged.
            int category = (int) data.getSerializableExtra("CATEGORY_RESULT");
            int theme = (int) data.getSerializableExtra("THEME_RESULT");
            if (category != 0) {
                universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), category);
                // An unknown category id leaves the list as it was, without reload or saving.
                if (universalClass == null)
                    return;
                themeId = theme;
                actionBar.setTitle(universalClass.getText());
                UniversalClass themeClass = ServiceClass.getThemeById(getActivity().getApplicationContext(), themeId);
                if (themeClass != null) {
                    actionBar.setSubtitle(themeClass.getText());
                }
                else
                    actionBar.setSubtitle("!! тема не найдена");
                //запоминаем последнюю выбранную категорию
                RuntimeClass.setListCategoryId(universalClass.getId());
                // Saving category and theme here lets onCreateView and onResume restore them after
                // navigation.
                RuntimeClass.setListThemeId(themeId);
                setEnabledView(false);
                thread = new LoadQuestionsThread(getActivity().getApplicationContext());
                thread.execute();
                hideSoftKeyboard(getActivity());
            }
        }
        // Also called after the early return above is skipped, so both request codes and all
        // others reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means onCreateView's first load has not finished, and that load already
        // covers the current state, so nothing is reloaded.
        if (mAdapter == null || getActivity() == null)
            return;
        // Same block selection as onCreateView, done again because the stored guid may have
        // changed while the fragment was paused.
        String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
        String old_guid = null;
        if (blockClass != null)
            old_guid = blockClass.getGuid();
        //если изменился блок, присвоим новый блок и перезагрузим список вопросов
        if (block_guid != null && !block_guid.equals(""))
            blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
        else
            blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
        // Reloads when there was no earlier block, the block guid changed, or the update flag is
        // set. The flag is cleared so it causes only one reload. A guid that matches no block gives
        // a block with a null guid, and a failed lookup gives null; both count as a change and
        // load block id 0, as onCreateView does, instead of throwing.
        if (old_guid == null || blockClass == null || !old_guid.equals(blockClass.getGuid()) || RuntimeClass.isUpdateList()) {
            if (RuntimeClass.isUpdateList())
                RuntimeClass.setUpdateList(false);
            // After a reload is chosen, the category and theme are rebuilt the same way as in
            // onCreateView.
            universalClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass == null ? 0 : blockClass.getId());
            themeId = 0;
            //если вернулись назад и категорию активировали в тесах!
            if (RuntimeClass.getListCategoryId() != 0) {
                universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), RuntimeClass.getListCategoryId());
                themeId = RuntimeClass.getListThemeId();
            }

            actionBar = ((MainActivity)getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(universalClass.getText());
                UniversalClass themeClass = ServiceClass.getThemeById(getActivity().getApplicationContext(), themeId);
                if (themeClass != null) {
                    actionBar.setSubtitle(themeClass.getText());
                }
                else
                    actionBar.setSubtitle("!! тема не найдена");
                }

            // Reloads only when the check above passes, so resuming with the same block and no
            // update flag keeps the current list and scroll position.
            setEnabledView(false);
            thread = new LoadQuestionsThread(getActivity().getApplicationContext());
            thread.execute();
            hideSoftKeyboard(getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Open font, goto and filter dialogs are closed when the fragment pauses, so none stays
        // showing after leaving the screen.
        if (mDialog != null)
            mDialog.dismiss();
        if (filterDialog != null)
            filterDialog.dismiss();
    }

    //наполнение меню
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_lists, menu);
        // Stored so setEnabledView can toggle items. Until then those toggles are skipped.
        mMenu = menu;
    }

    //скрытие клавиатуры экранной
    public static void hideSoftKeyboard(Activity activity) {
        // Returns early when there is no activity or no focused view, since hiding the keyboard
        // needs the focused view's window token.
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the keyboard as the fragment is destroyed, while getActivity may still return the
        // host.
        hideSoftKeyboard(getActivity());
    }

    //Асинхронное заполнение массива вопросов
    class LoadQuestionsThread extends AsyncTask<Void, Void, Void> {

        /**
         * Application context passed at creation, used for the query and for the adapter.
         */
        private Context mContext;
        LoadQuestionsThread(Context context)
        {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread and reads universalClass and themeId as they are when it
            // runs, not when the task was created.
            final ArrayList<UniversalClass> myDataset = ServiceClass.getQuestions(mContext, universalClass.getId(), themeId);

            // Assigned from the worker thread; onPostExecute attaches it later on the UI thread.
            mAdapter = new SearchAdapter(myDataset, mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Attaching happens on the UI thread, as RecyclerView requires.
            mListsRecycleView.setAdapter(mAdapter);
            //фильтруем список по тексту поиска
            if (!searchTextView.getText().toString().trim().equals("")) {
                if (mAdapter == null)
                    return;
                ((SearchAdapter) mAdapter).filterData(searchTextView.getText().toString().trim());
            }
            // Makes the list and controls usable again and updates the question count from the new
            // adapter.
            setEnabledView(true);
        }
    }
}
