/*
 * Builds the app's general settings screen: five switches, a question-block chooser and a
 * favourite-test question-count chooser, all stored in shared preferences through ServiceClass.
 * onCreateView first loads each stored value into its widget and then attaches a listener that
 * writes the new value back and shows a message in the SettingsActivity root layout. The block row
 * and the count row each open an AlertDialog, and a choice there both saves the value and sets the
 * row's label. The single mDialog field keeps the most recently opened dialog so that onPause can
 * dismiss it.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/*
    Основные общие настройки приложения (правильные ответы, перемешивание ответов, ошибки, блок и проч.)
 */

public class MainSettingsFragment extends Fragment {

    /**
     * Holds only the last dialog created by either the block row or the count row. Each click
     * overwrites it, and onPause dismisses whatever it holds.
     */
    private AlertDialog mDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public MainSettingsFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the fragment with its host activity for options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself, so attaching it here too would add it twice.
        final View view = inflater.inflate(R.layout.fragment_main_settings, container, false);

        final SwitchCompat switchResult = view.findViewById(R.id.resultSwitch);
        // setChecked runs before the listener is attached, so restoring the stored state neither
        // writes the preference back nor shows a message. Every switch below uses the same order.
        final boolean isResultMode = ServiceClass.getSharedPrefBoolean(
                getString(R.string.RESULT_SHOW_PREF), getActivity().getApplicationContext());
        switchResult.setChecked(isResultMode);
        switchResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // Saves the new value first and then reports it. The cast means the host activity
                // must be a SettingsActivity; any other host makes every toggle throw
                // ClassCastException.
                ServiceClass.setSharedPrefBoolean(
                        getString(R.string.RESULT_SHOW_PREF), value,
                        getActivity().getApplicationContext());
                if (value) {
                    ServiceClass.viewMessage("Показ правильного ответа в процессе тестирования включен",
                            ((SettingsActivity) getActivity()).getRootLayout(),
                            getActivity().getApplicationContext());
                }
                else {
                    ServiceClass.viewMessage("Показ правильного ответа в процессе тестирования выключен",
                            ((SettingsActivity) getActivity()).getRootLayout(),
                            getActivity().getApplicationContext());
                }
            }
        });

        final SwitchCompat switchPager = view.findViewById(R.id.pagerSwitch);
        final boolean isPagerMode = ServiceClass.getSharedPrefBoolean(
                getString(R.string.PAGER_QUESTION_PREF), getActivity().getApplicationContext());
        switchPager.setChecked(isPagerMode);
        switchPager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // Follows the same save-then-report pattern as the result switch, under
                // PAGER_QUESTION_PREF.
                ServiceClass.setSharedPrefBoolean(
                        getString(R.string.PAGER_QUESTION_PREF), value,
                        getActivity().getApplicationContext());
                if (value) {
                    ServiceClass.viewMessage("Режим перелистывания вопросов включен",
                            ((SettingsActivity) getActivity()).getRootLayout(),
                            getActivity().getApplicationContext());
                }
                else {
                    ServiceClass.viewMessage("Режим перелистывания вопросов выключен",
                            ((SettingsActivity) getActivity()).getRootLayout(),
                            getActivity().getApplicationContext());
                }
            }
        });

        final SwitchCompat switchShuffle = view.findViewById(R.id.shuffleSwitch);
        final boolean isShuffleMode = ServiceClass.getSharedPrefBoolean(
                getString(R.string.SHUFFLE_PREF), getActivity().getApplicationContext());
        switchShuffle.setChecked(isShuffleMode);
        switchShuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // Writes under SHUFFLE_PREF, and the message text follows the new switch state.
                ServiceClass.setSharedPrefBoolean(
                        getString(R.string.SHUFFLE_PREF), value,
                        getActivity().getApplicationContext());
                if (value) {
                    ServiceClass.viewMessage("Режим перемешивания ответов включен",
                                                  ((SettingsActivity) getActivity()).getRootLayout(),
                                                  getActivity().getApplicationContext());
                }
                else {
                    ServiceClass.viewMessage("Режим перемешивания ответов выключен",
                                                  ((SettingsActivity) getActivity()).getRootLayout(),
                                                  getActivity().getApplicationContext());
                }

            }
        });

        final SwitchCompat switchJustError = view.findViewById(R.id.justErrorSwitch);
        final boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(
                getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
        switchJustError.setChecked(isJustErrorMode);
        switchJustError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                ServiceClass.setSharedPrefBoolean(
                        getString(R.string.ERROR_SHOW_PREF), value,
                        getActivity().getApplicationContext());
                // Going by the messages, true means error review shows only wrong answers and
                // false shows all answers.
                if (value) {
                    ServiceClass.viewMessage("В режиме просмотра ошибок показывать только неверные ответы",
                                                  ((SettingsActivity) getActivity()).getRootLayout(),
                                                  getActivity().getApplicationContext());
                }
                else {
                    ServiceClass.viewMessage("В режиме просмотра ошибок показывать все ответы",
                            ((SettingsActivity) getActivity()).getRootLayout(),
                            getActivity().getApplicationContext());
                }

            }
        });

        final SwitchCompat switchStartShow = view.findViewById(R.id.viewStartSwitch);
        // Unlike the four switches above, this one is read with getSharedPrefBooleanInvertDefault,
        // while its listener still writes with the plain setSharedPrefBoolean under the same key.
        final boolean isStartShowMode = ServiceClass.getSharedPrefBooleanInvertDefault(
                getString(R.string.START_WINDOW_PREF), getActivity().getApplicationContext());
        switchStartShow.setChecked(isStartShowMode);
        switchStartShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                ServiceClass.setSharedPrefBoolean(
                        getString(R.string.START_WINDOW_PREF), value,
                        getActivity().getApplicationContext());
                if (value) {
                    ServiceClass.viewMessage("Стартовое окно тестирования будет отображаться",
                                                  ((SettingsActivity) getActivity()).getRootLayout(),
                                                  getActivity().getApplicationContext());
                }
                else {
                    ServiceClass.viewMessage("Стартовое окно тестирования отображаться не будет",
                                                  ((SettingsActivity) getActivity()).getRootLayout(),
                                                  getActivity().getApplicationContext());
                }

            }
        });

        final TextView blockTextView = view.findViewById(R.id.chooseBlockTextView);
        // A saved block GUID takes priority. Only when it is null, empty or whitespace-only (for
        // example "  " trims to "") does the label fall back to the block ServiceClass reports as
        // actual.
        final String block_guid = ServiceClass.getSharedPrefString(
                getActivity().getApplicationContext().getString(R.string.BLOCK_PREF),
                getActivity().getApplicationContext());
        if ((block_guid != null) && !block_guid.trim().equals("")) {
            final BlockClass savedBlock = ServiceClass.getBlockByGuid(
                    getActivity().getApplicationContext(), block_guid);
            // The label is the name, a comma, then the status word: an actual block named X shows
            // "X, актуальный" and an outdated one shows "X, устаревший". If the GUID matches no
            // block, the label is "-".
            final String result = (savedBlock == null) ? "-" :
                                                        savedBlock.getName() + ", " +
                                                            (savedBlock.isActual() ?
                                                                  "актуальный" :
                                                                  "устаревший");
                blockTextView.setText(result);
        }
        else {
            // Applies the same label rules to the fallback block, showing "-" when none is
            // returned.
            final BlockClass actualBlock =
                    ServiceClass.getActualBlock(getActivity().getApplicationContext());
            final String result = (actualBlock == null) ? "-" :
                                                              actualBlock.getName() + ", " +
                                                                      (actualBlock.isActual() ?
                                                                            "актуальный" :
                                                                            "устаревший");
                blockTextView.setText(result);
        }
        // Each tap queries ServiceClass again, so the dialog lists whatever blocks exist at that
        // moment.
        final LinearLayout blockLayout = view.findViewById(R.id.blockLinearLayout);
        blockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Names and GUIDs come back as two separate lists matched by position, so the
                // dialog index must point to the same block in both.
                final ArrayList<String> blockArrays = ServiceClass.getAllBlocksName(
                        getActivity().getApplicationContext());
                final ArrayList<String> guidArrays = ServiceClass.getAllBlocksGuid(
                        getActivity().getApplicationContext());
                // blocks stays null when the name list is null, and that null array is passed
                // straight to setItems.
                String[] blocks = null;
                if (blockArrays != null) {
                    blocks = new String[blockArrays.size()];
                    blocks = blockArrays.toArray(blocks);
                }

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите сборник");
                // which is the position of the tapped entry in blocks, and that same position is
                // used to read both lists.
                builder.setItems(blocks, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both lists are checked because either query may have returned null. If
                        // either is missing, the click does nothing.
                        if ((blockArrays != null) && (guidArrays != null)) {

                            // The GUID, not the name, is saved under BLOCK_PREF, and that is what
                            // onCreateView reads back the next time the screen opens.
                            ServiceClass.setSharedPrefString(getActivity().getApplicationContext().
                                                                     getString(R.string.  BLOCK_PREF),
                                                             guidArrays.get(which),
                                                             getActivity().getApplicationContext());

                            // The previous label is captured before it is overwritten, so the
                            // comparison below can tell whether the selection changed.
                            final String old = blockTextView.getText().toString();
                            // The names from getAllBlocksName carry the same ", актуальный"/",
                            // устаревший" suffix as the label built with the view.
                            blockTextView.setText(blockArrays.get(which));
                            // Both ids are reset to 0 on every pick, including a re-pick of the
                            // block already shown.
                            RuntimeClass.setListCategoryId(0);
                            RuntimeClass.setListThemeId(0);
                            // The message appears only when the new name differs from the old
                            // label text, so picking the same entry again stays silent.
                            if (!blockArrays.get(which).equals(old)) {
                                ServiceClass.viewMessage("Сборник вопросов изменен",
                                                         ((SettingsActivity) getActivity()).getRootLayout(),
                                                         getActivity().getApplicationContext());
                            }
                        }
                    }
                });

                mDialog = builder.create();
                mDialog.show();
            }
        });

        final TextView favoriteTestText = view.findViewById(R.id.favoriteTestView);
        // A stored value of 1 shows "Как на экзамене" and 2 shows "Все вопросы". Any other value,
        // such as 0, also shows "Как на экзамене".
        switch (ServiceClass.getSharedPrefInt(getString(R.string.FAVORITE_TEST_COUNT_PREF),
                                              getActivity().getApplicationContext())) {
            case 1:
                favoriteTestText.setText("Как на экзамене");
                break;
            case 2:
                favoriteTestText.setText("Все вопросы");
                break;
            default:
                favoriteTestText.setText("Как на экзамене");
        }

        final LinearLayout favoriteLayout = view.findViewById(R.id.favoriteLayout);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each item's stored value is its index plus one: index 0 saves 1 and index 1
                // saves 2, matching the values the label switch above reads.
                final String[] countItems = {"Как на экзамене", "Все вопросы"};

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите количество вопросов");
                builder.setItems(countItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The label is set directly to the same text onCreateView would derive
                        // from the saved value, so the screen and the preference stay in step
                        // without re-reading.
                        switch (which) {
                            case 0:
                                ServiceClass.setSharedPrefInt(
                                        getActivity().getString(R.string.FAVORITE_TEST_COUNT_PREF), 1,
                                        getActivity().getApplicationContext());
                                favoriteTestText.setText("Как на экзамене");
                                ServiceClass.viewMessage("Количество вопросов в избранном установлено",
                                                         ((SettingsActivity) getActivity()).getRootLayout(),
                                                         getActivity().getApplicationContext());
                                break;
                            case 1:
                                ServiceClass.setSharedPrefInt(
                                        getActivity().getString(R.string.FAVORITE_TEST_COUNT_PREF), 2,
                                        getActivity().getApplicationContext());
                                favoriteTestText.setText("Все вопросы");
                                ServiceClass.viewMessage("Количество вопросов в избранном установлено",
                                                         ((SettingsActivity) getActivity()).getRootLayout(),
                                                         getActivity().getApplicationContext());
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Replaces whatever mDialog held before, so onPause dismisses only the most
                // recently created dialog.
                mDialog = builder.create();
                mDialog.show();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes an open chooser when the fragment leaves the foreground. The null check covers
        // the case where neither row was ever tapped.
        if (mDialog != null) mDialog.dismiss();
    }
}
