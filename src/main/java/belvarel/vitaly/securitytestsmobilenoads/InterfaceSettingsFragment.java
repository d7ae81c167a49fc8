/*
 * Lets the user change four interface settings, all stored in shared preferences through
 * ServiceClass: the font size of the main list, the font size of the testing window, full-screen
 * testing mode, and bright highlight colours. onCreateView reads each saved value into its label
 * or switch, then attaches handlers that write the new choice back and refresh the display at
 * once. Font sizes are kept as the integers 1, 2 and 3 (small, medium, large). The two font
 * dialogs share the mDialog field, which onPause uses to close whichever one was opened last.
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

import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Класс - фрагмент для настроек пользовательского интерфейса программы
 **/

public class InterfaceSettingsFragment extends Fragment {

    /**
     * Holds only the most recently created font-size dialog; each click handler overwrites it, and
     * onPause dismisses it so the dialog does not outlive the fragment's visible state.
     */
    private AlertDialog mDialog; // диалоговое окно


    // метод для создания окна
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the host activity for options-menu callbacks.
        setHasOptionsMenu(true);
    }


    // метод для создания самого отображения фрагмента
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // подключаем layout фрагмента
        View view = inflater.inflate(R.layout.fragment_interface_settings, container, false);

        // находим текстовое поле с названием текущего размера шрифта окна тестирования
        final TextView fontTestText = view.findViewById(R.id.fontTestView);

        // получаем значение размера шрифта для окна тестирования (преобразуем из int в строку)
        int fontTestInt = ServiceClass.getSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF), getActivity().getApplicationContext());

        // Maps the stored integer to a label: 1 is small, 2 medium, 3 large. Any other value shows
        // medium without rewriting the preference, e.g. a stored 0 or 7 displays medium.
        switch (fontTestInt) {
            case 1: fontTestText.setText(R.string.small_font);
                break;
            case 2: fontTestText.setText(R.string.medium_font);
                break;
            case 3: fontTestText.setText(R.string.large_font);
                break;
            default: fontTestText.setText(R.string.medium_font);
        }


        // находим текстовое поле с названием текущего размера шрифта основного списка
        final TextView fontListText = view.findViewById(R.id.chooseListFont);

        // получаем значение размера шрифта для основного списка (преобразуем из int в строку)
        int fontListInt = ServiceClass.getSharedPrefInt(getString(R.string.FONT_SIZE_PREF), getActivity().getApplicationContext());

        // Same mapping as for the testing window, but for the main list's preference key; an
        // out-of-range value is only displayed as medium, not corrected in storage.
        switch (fontListInt) {
            case 1: fontListText.setText(R.string.small_font);
                break;
            case 2: fontListText.setText(R.string.medium_font);
                break;
            case 3: fontListText.setText(R.string.large_font);
                break;
            default: fontListText.setText(R.string.medium_font);
        }


        // находим блок для нажатия с изменением размера шрифта основного списка
        LinearLayout fontListLayout = view.findViewById(R.id.fontListLayout);
        // добавляем обработчик нажатий
        fontListLayout.setOnClickListener(new View.OnClickListener() {

            // Builds a new dialog on every tap; the item order in the array must match the case
            // indexes in the choice handler below.
            @Override
            public void onClick(View view) {
                // диалоговое окно с выбором размера шрифта
                final String[] items = {getString(R.string.small_font), getString(R.string.medium_font), getString(R.string.large_font)};

                // Uses the activity as context with the app's dialog style; the title is a fixed
                // Russian string rather than a resource.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите размер");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // The chosen row index is one less than the stored value: index 0 saves 1,
                        // index 2 saves 3. For example, tapping "large" (index 2) stores 3, which
                        // the switch above maps back to large next time. Any other index stores
                        // medium. For every choice the list-update flag in RuntimeClass is then
                        // set, so code reading that flag learns the list font has changed.
                        switch (which) {

                            // маленький
                            case 0:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                        1, getActivity().getApplicationContext());
                                // Updates the label directly, because the view is not rebuilt
                                // after the preference is written.
                                fontListText.setText(R.string.small_font);
                                break;

                            // средний
                            case 1:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                        2, getActivity().getApplicationContext());
                                fontListText.setText(R.string.medium_font);
                                break;

                            // большой
                            case 2:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                        3, getActivity().getApplicationContext());
                                fontListText.setText(R.string.large_font);
                                break;

                            // средний
                            default:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                        2, getActivity().getApplicationContext());
                                fontListText.setText(R.string.medium_font);
                                break;

                        }

                        // ставим признак обновления списка
                        RuntimeClass.setUpdateList(true);
                    }
                });
                // Replacing mDialog drops the reference to any earlier dialog, so onPause can only
                // dismiss this latest one.
                mDialog = builder.create();
                mDialog.show();

            }
        });


        // находим блок для нажатия с изменением размера шрифта окна тестирования
        LinearLayout fontTestLayout = view.findViewById(R.id.fontLayout);
        // добавляем обработчик нажатий
        fontTestLayout.setOnClickListener(new View.OnClickListener() {

            // Mirrors the list-font handler but writes the testing-window key, and it does not set
            // the list-update flag in RuntimeClass.
            @Override
            public void onClick(View view) {
                // диалоговое окно с выбором размера шрифта
                final String[] items = {getString(R.string.small_font), getString(R.string.medium_font), getString(R.string.large_font)};

                // Same dialog setup as the list-font handler, with the same title and items.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите размер");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // Same index-to-value rule: index 0 stores 1, index 1 stores 2, index 2
                        // stores 3, and any other index stores medium (2).
                        switch (which) {

                            // маленький
                            case 0:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                        1, getActivity().getApplicationContext());
                                // The label is refreshed here directly, just as in the list-font
                                // dialog.
                                fontTestText.setText(R.string.small_font);
                                break;

                            // средний
                            case 1:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                        2, getActivity().getApplicationContext());
                                fontTestText.setText(R.string.medium_font);
                                break;

                            // большой
                            case 2:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                        3, getActivity().getApplicationContext());
                                fontTestText.setText(R.string.large_font);
                                break;

                            // средний
                            default:
                                ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                        2, getActivity().getApplicationContext());
                                fontTestText.setText(R.string.medium_font);
                                break;

                        }
                    }
                });
                // Shares mDialog with the list-font dialog, so whichever dialog was opened last is
                // the one dismissed in onPause.
                mDialog = builder.create();
                mDialog.show();

            }
        });


        // находим SWITCH для выключения ПОЛНОЭКРАННОГО РЕЖИМА
        SwitchCompat switchFullScreen = view.findViewById(R.id.fullScreenSwitch);

        // получаем значение нужной настройки и делаем все в зависимости от нее
        final boolean isFullScreenMode = ServiceClass.getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), getActivity().getApplicationContext());

        // выставляем сохранённое состояние
        switchFullScreen.setChecked(isFullScreenMode);

        // The listener is attached only after setChecked restored the saved state, so that
        // restoring does not fire a save and a notification message.
        switchFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

                // Saves the new state before notifying, so the preference already matches the
                // switch when the message appears.
                ServiceClass.setSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), value, getActivity().getApplicationContext());

                // оповещение пользователя
                if (value) {
                    // The cast requires the host activity to be SettingsActivity, whose root
                    // layout is where the message is shown.
                    ServiceClass.viewMessage("Полноэкранный режим тестирования включен", ((SettingsActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                } else {
                    // Same message path as above, announcing that full-screen testing mode is now
                    // off.
                    ServiceClass.viewMessage("Полноэкранный режим тестирования выключен", ((SettingsActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                }

            }
        });


        // находим SWITCH для включения ЯРКИЕ ЦВЕТА ВЫДЕЛЕНИЯ
        SwitchCompat switchColor = view.findViewById(R.id.lightColorSwitch);

        // получаем значение нужной настройки и делаем все в зависимости от нее
        final boolean isLightColorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.COLOR_LIGHT_PREF), getActivity().getApplicationContext());

        // выставляем сохранённое состояние
        switchColor.setChecked(isLightColorMode);

        // As with the full-screen switch, the listener is set after the saved state is applied to
        // avoid a spurious save and message.
        switchColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

                // Persists the bright-colour choice immediately on each toggle.
                ServiceClass.setSharedPrefBoolean(getString(R.string.COLOR_LIGHT_PREF), value, getActivity().getApplicationContext());

                // оповещение пользователя
                if (value) {
                    // Relies on the same SettingsActivity cast as the full-screen messages.
                    ServiceClass.viewMessage("Режим ярких цветов выделения включен", ((SettingsActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                } else {
                    // Same path as the message above, announcing that bright highlight colours are
                    // now off.
                    ServiceClass.viewMessage("Режим ярких цветов выделения выключен", ((SettingsActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                }


            }
        });


        // The returned view keeps the label references captured by the handlers above.
        return view;
    }


    // закрываем открытое диалоговое окно при приостановке фрагмента
    @Override
    public void onPause() {
        // The superclass call comes first, as the fragment lifecycle requires.
        super.onPause();
        // mDialog is null until the first font tap, hence the check; only the last created dialog
        // is closed.
        if (mDialog != null) mDialog.dismiss();
    }

}
