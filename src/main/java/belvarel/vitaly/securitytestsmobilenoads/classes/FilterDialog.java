/*
 * Builds a filter dialog where the user picks one category and one theme within a block, and
 * returns both picks to the fragment that opened it. newInstance packs the block, current category
 * and current theme into the arguments. onCreateDialog reads them, seeds categoryChoose and
 * themeChoose, fills two radio groups with buttons for items loaded through ServiceClass, and
 * preselects the buttons whose ids match. Checking a button overwrites the matching choice field,
 * recolours the button and unchecks its siblings. The positive button passes both fields to the
 * target fragment through sendResult, while the list-type checkbox saves its state to shared
 * preferences the moment it changes.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class FilterDialog extends DialogFragment {
    /**
     * These hold the current picks: they are seeded from the arguments, overwritten by the radio
     * listeners and read by sendResult. For themes, 0 is the tag of the extra all-themes option.
     */
    private int categoryChoose, themeChoose;
    /**
     * Argument keys are written by newInstance and read in onCreateDialog; result keys name the
     * Intent extras built in sendResult.
     */
    public static final String CATEGORY_RESULT = "CATEGORY_RESULT";
    public static final String BLOCK_ID = "BLOCK_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String THEME_ID = "THEME_IDs";
    public static final String THEME_RESULT = "THEME_RESULT";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance stores these ids with putSerializable as boxed Integers. They also seed the
        // choice fields, so if no button is ever checked, sendResult returns the starting ids.
        int blockId = getArguments().getInt(BLOCK_ID);
        int categoryId = getArguments().getInt(CATEGORY_ID);
        categoryChoose = categoryId;
        int themeId = getArguments().getInt(THEME_ID);
        themeChoose = themeId;

        View view = View.inflate(getActivity().getApplicationContext(), R.layout.filter_search_dialog, null);
        LinearLayout bottomLinear = view.findViewById(R.id.bottomTypeLayout);
        CheckBox bottomCheckBox = view.findViewById(R.id.typeCheckBox);
        // The checkbox starts from the stored list-type preference.
        boolean bottomCheck = ServiceClass.getSharedPrefBoolean(getActivity().getApplicationContext().getString(R.string.LIST_TYPE_PREF), getActivity().getApplicationContext());

        // Only -1 from getTypeExist hides the list-type row; any other value shows it.
        switch (ServiceClass.getTypeExist(getActivity().getApplicationContext())) {
            case -1: {
                bottomLinear.setVisibility(View.GONE);
                break;
            }
            default: {
                bottomLinear.setVisibility(View.VISIBLE);
                break;
            }
        }

        if (bottomCheck) {
            bottomCheckBox.setChecked(true);
        } else {
            bottomCheckBox.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so seeding the box does not write
        // back. Each later toggle is saved at once, whether or not Apply is pressed.
        bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ServiceClass.setSharedPrefBoolean(getActivity().getApplicationContext().getString(R.string.LIST_TYPE_PREF), isChecked, getActivity().getApplicationContext());
            }
        });

        // If this list is null, the category group stays empty and categoryChoose keeps its
        // argument value.
        ArrayList<UniversalClass> universalClasses = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockId);
        float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        // Converts 8 dp to whole pixels: at density 1.33125, 8 × 1.33125 + 0.5 = 11.15, which the
        // cast truncates to 11 px.
        int margin8dp = (int) (8 * scale + 0.5f);

        // One LayoutParams object is shared by every radio button in both groups, so changing it
        // changes all their margins.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin8dp, 0, margin8dp);

        if (universalClasses != null) {
            final RadioGroup categoryGroup = view.findViewById(R.id.categoryGroup);
            for (final UniversalClass u : universalClasses) {
                final RadioButton radioButton = new RadioButton(getActivity().getApplicationContext());
                // The tag holds the item id as a boxed Integer; the listener unboxes it into
                // categoryChoose.
                radioButton.setTag(u.getId());
                radioButton.setText(u.getText());
                radioButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                radioButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                radioButton.setButtonDrawable(R.drawable.apptheme_btn_radio_holo_light);

                // On check, this records the button's id and colours it primary-dark. It then
                // unchecks every child whose tag is not the same object as this button's. Each
                // such uncheck re-enters that child's listener with isCheck false, which resets
                // its text to black.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        if (isCheck) {
                            categoryChoose = (int) compoundButton.getTag();
                            compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                            for (int i = 0; i < categoryGroup.getChildCount(); i++) {
                                if (categoryGroup.getChildAt(i).getTag() != compoundButton.getTag()) {
                                    ((RadioButton) categoryGroup.getChildAt(i)).setChecked(false);
                                }
                            }
                        } else {
                            compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                        }

                    }
                });

                radioButton.setLayoutParams(params);

                categoryGroup.addView(radioButton);

                // Preselection runs after addView and after the listener is set, so checking here
                // fires the listener and unchecks earlier children. If no id matches, no category
                // starts checked.
                if (u.getId() == categoryId) {
                    radioButton.setChecked(true);
                }
            }
        }

        // If this list is null, no theme buttons are added, not even the all-themes option.
        ArrayList<UniversalClass> themeClasses = ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(), blockId);

        if (themeClasses != null) {
            final RadioGroup themeGroup = view.findViewById(R.id.themeGroup);
            // This extra first option carries tag 0, so picking it sets themeChoose to 0. It
            // starts checked only when the incoming theme id is 0.
            final RadioButton allThemeRadio = new RadioButton(getActivity().getApplicationContext());
            allThemeRadio.setTag(0);
            allThemeRadio.setText("Все темы");
            allThemeRadio.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
            allThemeRadio.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
            allThemeRadio.setButtonDrawable(R.drawable.apptheme_btn_radio_holo_light);

            // Same exclusive-selection logic as the category buttons, but it writes themeChoose.
            allThemeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    if (isCheck) {
                        themeChoose = (int) compoundButton.getTag();
                        compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                        for (int i = 0; i < themeGroup.getChildCount(); i++) {
                            if (themeGroup.getChildAt(i).getTag() != compoundButton.getTag()) {
                                ((RadioButton) themeGroup.getChildAt(i)).setChecked(false);
                            }
                        }
                    } else {
                        compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                    }

                }
            });

            allThemeRadio.setLayoutParams(params);
            themeGroup.addView(allThemeRadio);

            if (themeId == 0) {
                allThemeRadio.setChecked(true);
            }

            // Theme buttons use the small text size, while category buttons use the medium size.
            // They follow the same check, recolour and uncheck pattern.
            for (final UniversalClass u : themeClasses) {
                final RadioButton radioButton = new RadioButton(getActivity().getApplicationContext());
                radioButton.setTag(u.getId());
                radioButton.setText(u.getText());
                radioButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                radioButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                radioButton.setButtonDrawable(R.drawable.apptheme_btn_radio_holo_light);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        if (isCheck) {
                            themeChoose = (int) compoundButton.getTag();
                            compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                            for (int i = 0; i < themeGroup.getChildCount(); i++) {
                                if (themeGroup.getChildAt(i).getTag() != compoundButton.getTag()) {
                                    ((RadioButton) themeGroup.getChildAt(i)).setChecked(false);
                                }
                            }
                        } else {
                            compoundButton.setTextColor(ResourcesCompat.getColor(FilterDialog.this.getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                        }
                    }
                });

                radioButton.setLayoutParams(params);

                themeGroup.addView(radioButton);

                // Preselects the theme whose id matches the incoming one; as with categories, the
                // listener fires here.
                if (u.getId() == themeId) {
                    radioButton.setChecked(true);
                }
            }
        }

        // The dialog has only a positive button, so closing it any other way sends no result.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle("Фильтр списка")
                .setPositiveButton(R.string.apply_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_OK);
                    }
                });
        return builder.create();
    }

    /**
     * Delivers both choices to the target fragment's onActivityResult with the request code set on
     * this dialog. It returns without doing anything when no target fragment is set.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();
        intent.putExtra(CATEGORY_RESULT, categoryChoose);
        intent.putExtra(THEME_RESULT, themeChoose);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Factory that packs the three ids into the arguments. setRetainInstance(true) keeps this
     * fragment instance across configuration changes.
     */
    public static FilterDialog newInstance(int blockId, int currentCategory, int themeId) {

        Bundle args = new Bundle();
        args.putSerializable(BLOCK_ID, blockId);
        args.putSerializable(CATEGORY_ID, currentCategory);
        args.putSerializable(THEME_ID, themeId);

        FilterDialog fragment = new FilterDialog();
        fragment.setRetainInstance(true);
        fragment.setArguments(args);

        return fragment;
    }
}
