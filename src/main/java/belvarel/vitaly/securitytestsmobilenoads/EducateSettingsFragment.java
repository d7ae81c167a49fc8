/*
 * Shows and edits the training settings stored in shared preferences: the chosen category, the
 * difficulty level, and a reset of training progress. onCreateView resolves the category label by
 * combining the saved category GUID with a block, which is either the saved block GUID or the
 * actual block. It then fills in the level label and attaches one click handler to each of three
 * rows, and each handler opens an AlertDialog. Every handler stores its dialog in mDialog, so
 * onPause can dismiss the most recent one. The handlers cast the host activity to SettingsActivity
 * to show confirmation messages.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class EducateSettingsFragment extends Fragment {
    /**
     * Holds the last dialog created by any of the three row handlers. Each new dialog overwrites
     * the reference, so only the most recent one is dismissed in onPause.
     */
    private AlertDialog mDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_educate_settings, container, false);
        final TextView categoryText = view.findViewById(R.id.categoryEducateView);
        final TextView levelText = view.findViewById(R.id.levelEducateView);
        // A null or empty GUID means no category has been saved. That case skips to the block-only
        // lookup in the outer else branch.
        final String category_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.EDUCATE_CATEGORY_GUID_PREF),getActivity().getApplicationContext());
        // When a category is saved, the displayed text depends on which block is in effect. If the
        // category belongs to a different block (nonzero block id that differs), the block's top
        // category is shown instead of the saved one. Otherwise the saved category's own text is
        // shown, and "-" appears when a lookup returns null.
        if((category_guid!=null)&&(!category_guid.equals(""))) {
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF),getActivity().getApplicationContext());
            // A saved block GUID that is null is handled like an empty one (the else branch
            // below): both fall back to ServiceClass.getActualBlock.
            if(block_guid!=null) {
                if(!block_guid.equals("")) {
                    BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(),block_guid);
                    int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(),category_guid);
                    if(blockClass!=null) {
                        // Example: the saved category belongs to block 3 and the selected block
                        // has id 5, so the top category of block 5 is shown. If
                        // getBlockIdByCategoryGuid returns 0, the saved category's text is used as
                        // is.
                        if((category_block_id!=0)&&(category_block_id!=blockClass.getId())) {
                            UniversalClass categoryTop = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),blockClass.getId());
                            String category_text;

                            if(categoryTop!=null) category_text = categoryTop.getText(); else category_text = "-";
                            categoryText.setText(category_text);
                        } else {
                            UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                            String category_text;
                            if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                            categoryText.setText(category_text);
                        }
                    } else {
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(),category_guid);
                        String category_text;
                        if(categoryClass!=null) category_text = categoryClass.getText(); else category_text="-";
                        categoryText.setText(category_text);
                    }
                } else {
                    // An empty block preference means no block was chosen, so the actual block
                    // stands in for it with the same mismatch rule as above.
                    BlockClass blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                    int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(),category_guid);
                    if(blockClass!=null) {
                        if((category_block_id!=0)&&(category_block_id!=blockClass.getId())) {
                            UniversalClass categoryTop = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),blockClass.getId());
                            String category_text;

                            if(categoryTop!=null) category_text = categoryTop.getText(); else category_text = "-";
                            categoryText.setText(category_text);
                        } else {
                            UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                            String category_text;
                            if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                            categoryText.setText(category_text);
                        }
                    } else {
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(),category_guid);
                        String category_text;
                        if(categoryClass!=null) category_text = categoryClass.getText(); else category_text="-";
                        categoryText.setText(category_text);
                    }
                }
            } else {
                BlockClass blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(),category_guid);
                if(blockClass!=null) {
                    if((category_block_id!=0)&&(category_block_id!=blockClass.getId())) {
                        UniversalClass categoryTop = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),blockClass.getId());
                        String category_text;

                        if(categoryTop!=null) category_text = categoryTop.getText(); else category_text = "-";
                        categoryText.setText(category_text);
                    } else {
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                        String category_text;
                        if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                        categoryText.setText(category_text);
                    }
                } else {
                    UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(),category_guid);
                    String category_text;
                    if(categoryClass!=null) category_text = categoryClass.getText(); else category_text="-";
                    categoryText.setText(category_text);
                }
            }
        } else {
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF),getActivity().getApplicationContext());
            if(block_guid!=null) {
                if(!block_guid.equals("")) {
                    BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(),block_guid);
                    if(blockClass!=null) {
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),blockClass.getId());
                        String category_text;
                        if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                        categoryText.setText(category_text);
                    } else {
                        BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                        if(actualBlock!=null) {
                            UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),actualBlock.getId());
                            String category_text;
                            if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                            categoryText.setText(category_text);
                        } else {
                            categoryText.setText("-");
                        }
                    }
                } else {
                    BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                    if(actualBlock!=null) {
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),actualBlock.getId());
                        String category_text;
                        if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                        categoryText.setText(category_text);
                    } else {
                        categoryText.setText("-");
                    }
                }
            } else {
                BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                if(actualBlock!=null) {
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(),actualBlock.getId());
                    String category_text;
                    if (categoryClass!=null) category_text = categoryClass.getText(); else category_text = "-";
                    categoryText.setText(category_text);
                } else {
                    categoryText.setText("-");
                }
            }
        }
        // A value of -1 is taken as "never set". The default level 2 is written back to
        // preferences, so later reads find a real value.
        final int[] educate_level = {ServiceClass.getSharedPrefInt(getActivity().getApplicationContext().getString(R.string.EDUCATE_LEVEL),getActivity().getApplicationContext())};
        if(educate_level[0] == -1) {
            ServiceClass.setSharedPrefInt(getActivity().getApplicationContext().getString(R.string.EDUCATE_LEVEL),2,getActivity().getApplicationContext());
            educate_level[0] = 2;
        }
        // Levels 1 to 3 map to high (no errors allowed), medium (10% errors allowed) and low (20%
        // errors allowed). Any other stored value shows "-".
        switch (educate_level[0]) {
            case 1: {levelText.setText("высокая, ошибки не допускаются");break;}
            case 2: {levelText.setText("средняя, допускается 10% ошибок");break;}
            case 3: {levelText.setText("низкая, допускается 20% ошибок");break;}
            default: levelText.setText("-");
        }
        LinearLayout categoryLayout = view.findViewById(R.id.categoryLayout);
        // The block is resolved again on each click, the same way as above: the saved block GUID
        // if non-empty, otherwise the actual block. The list therefore follows the current
        // preferences rather than the state when the view was created.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockClass blockClass;
                String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF),getActivity().getApplicationContext());
                if((block_guid!=null)&&(!block_guid.equals(""))) {
                    blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(),block_guid);
                } else {
                    blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                }
                // When no block is found, id 0 is passed, and what that returns is up to
                // ServiceClass.
                final ArrayList<UniversalClass> allCategory = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(),(blockClass==null?0:blockClass.getId()));
                String[] categories_array = null;
                // Labels are copied in list order, so index i in categories_array and allCategory
                // refers to the same category. The selection handler depends on this.
                if(allCategory!=null) {
                    categories_array = new String[allCategory.size()];
                    for (int i=0;i < allCategory.size();i++) {
                        categories_array[i] = allCategory.get(i).getText();
                    }
                }
                // The dialog is shown only when the list is non-null. An empty list still opens a
                // dialog, but it has no items.
                if(categories_array!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Выберите разряд");
                    builder.setItems(categories_array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // which indexes allCategory directly, so the saved GUID belongs to the
                            // label the user tapped. Only the category preference is written; the
                            // block preference is left unchanged.
                            ServiceClass.setSharedPrefString(getActivity().getApplicationContext().getString(R.string.EDUCATE_CATEGORY_GUID_PREF),allCategory.get(which).getGuid(),getActivity().getApplicationContext());
                            categoryText.setText(allCategory.get(which).getText());
                            // The host activity must be a SettingsActivity for this cast, because
                            // its root layout anchors the message.
                            ServiceClass.viewMessage("Разряд для обучения выбран",((SettingsActivity) getActivity()).getRootLayout(),getActivity().getApplicationContext());
                        }
                    });
                    mDialog = builder.create();
                    mDialog.show();
                }
            }
        });
        LinearLayout levelLayout = view.findViewById(R.id.levelLayout);

        // A separate mutable copy lets the level dialog remember the current level across repeated
        // openings. Each change updates it, so choosing the same level twice is ignored.
        final int[] finalEducate_level = new int[1];
        finalEducate_level[0] = educate_level[0];
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item order must match levels 1 to 3: index 0 is level 1 and index 2 is level
                // 3, the same labels the switch above uses.
                String[] levelItems = {"высокая, ошибки не допускаются","средняя, допускается 10% ошибок","низкая, допускается 20% ошибок"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите сложность");
                builder.setItems(levelItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A choice is applied only when it differs from the current level.
                        // Example: the current level is 2 and the user picks "low" (which = 2).
                        // Then 2 != 3, so level 3 is saved, the label changes and a message is
                        // shown. Picking "medium" (which = 1) does nothing.
                        if(finalEducate_level[0]!=(which+1)) {
                            switch (which) {
                                // Each case does four things in the same order: it saves the
                                // level, updates the remembered copy, sets the label, and shows
                                // the confirmation.
                                case 0: {ServiceClass.setSharedPrefInt(getActivity().getString(R.string.EDUCATE_LEVEL),1,getActivity().getApplicationContext());finalEducate_level[0] = 1;levelText.setText("высокая, ошибки не допускаются");ServiceClass.viewMessage("Сложность обучения изменена",((SettingsActivity) getActivity()).getRootLayout(),getActivity().getApplicationContext());break;}
                                case 1: {ServiceClass.setSharedPrefInt(getActivity().getString(R.string.EDUCATE_LEVEL),2,getActivity().getApplicationContext());finalEducate_level[0] = 2;levelText.setText("средняя, допускается 10% ошибок");ServiceClass.viewMessage("Сложность обучения изменена",((SettingsActivity) getActivity()).getRootLayout(),getActivity().getApplicationContext());break;}
                                case 2: {ServiceClass.setSharedPrefInt(getActivity().getString(R.string.EDUCATE_LEVEL),3,getActivity().getApplicationContext());finalEducate_level[0] = 3;levelText.setText("низкая, допускается 20% ошибок");ServiceClass.viewMessage("Сложность обучения изменена",((SettingsActivity) getActivity()).getRootLayout(),getActivity().getApplicationContext());break;}
                            }
                        }
                    }
                });
                mDialog = builder.create();
                mDialog.show();
            }
        });
        LinearLayout clearLayout = view.findViewById(R.id.clearLayout);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                // Resetting progress needs an explicit yes. Nothing is cleared until the positive
                // button is pressed.
                builder.setTitle("Сбросить весь прогресс обучения?");
                builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The stored JSON is reset and the message shown only when clearEducate
                        // reports success. On failure, nothing changes in preferences and no
                        // message appears.
                        if(ServiceClass.clearEducate(getActivity().getApplicationContext())) {
                            // An empty string is written rather than removing the key, so later
                            // reads of JSON_EDUCATE_PREF get "" instead of null.
                            ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), "", getActivity().getApplicationContext());
                            ServiceClass.viewMessage("Прогресс обучения очищен",((SettingsActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                        }
                    }
                });
                // A null listener means the negative button only closes the dialog.
                builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.no_text), null);
                mDialog = builder.create();
                mDialog.show();
            }
        });


        return  view;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here stops a dialog from outliving the paused fragment. Only the dialog
        // referenced by mDialog is dismissed, and dismissing one that is already closed has no
        // effect.
        if(mDialog!=null) mDialog.dismiss();
    }
}
