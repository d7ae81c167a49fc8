/*
 * Shows a dialog fragment where the user picks one category and any number of themes for a block,
 * then hands the picks back to the target fragment. The arguments carry the block id, the current
 * category and the preselected theme ids. onCreateDialog copies them into category_choose and
 * theme_choose and builds radio buttons and check boxes from ServiceClass lookups; the widget
 * listeners then keep those two fields in step with the widgets. The first theme box works as an
 * "all themes" switch, and block_all_check stops its bulk fill or clear when other code only wants
 * to change its checked state. The positive button calls sendResult, which sends both fields in an
 * Intent.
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

/**
 * Meant to be created through newInstance so the arguments bundle holds the keys below;
 * onCreateDialog calls getArguments() without a null check.
 */
public class MarathonDialog extends DialogFragment {

    /**
     * Argument keys written by newInstance and read in onCreateDialog.
     */
    public static final String BLOCK_ID="BLOCK_ID";
    public static final String CATEGORY_ID="CATEGORY_ID";
    public static final String THEME_IDs="THEME_IDs";

    /**
     * Extra keys under which sendResult returns the chosen category id and the theme id list.
     */
    public static final String CATEGORY_RESULT="CATEGORY_RESULT";
    public static final String THEME_RESULT="THEME_RESULT";

    //компоненты
    private int category_choose;
    /**
     * Selected theme ids. onCreateDialog and the all-themes listener replace this list, and each
     * theme box listener edits it in place, so sendResult sends whatever list the field holds at
     * click time.
     */
    private ArrayList<Integer> theme_choose=new ArrayList<>();

    //флаг
    private boolean block_all_check=false;

    /**
     * Builds the view in this order: categories, the all-themes box, one box per theme, then a
     * final pass that sets the all-themes box. Checking a box from code fires its listener, so
     * each listener is attached before the matching setChecked call.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //извлекаем аргументы и инициализируем выбор
        int block_id =getArguments().getInt(BLOCK_ID);
        int category_id=getArguments().getInt(CATEGORY_ID);
        // Starts at the incoming id, so if no radio button matches it and the user picks none, the
        // same id goes back unchanged.
        category_choose=category_id;

        // A fresh list is filled with a copy of the argument list, so edits never touch the
        // bundle's list; a null argument leaves it empty.
        theme_choose=new ArrayList<>();
        ArrayList<Integer> themes=getArguments().getIntegerArrayList(THEME_IDs);
        if (themes!=null) {
            for (int i = 0; i < themes.size(); i++) {
                theme_choose.add(themes.get(i));
            }
        }

        //кастомная вьюха
        View view=View.inflate(getActivity().getApplicationContext(),R.layout.filter_marathon_dialog,null);
        //получаем категории
        ArrayList<UniversalClass> universalClasses= ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(),block_id);
        float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels, adding 0.5 before the int cast to round: density 2.0 gives
        // 16.5, cast to 16; density 1.5 gives 12.5, cast to 12.
        final int margin_8dp = (int) ((8 * scale) + 0.5f);
        //размеры для радиокнопок и чекбоксов
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // This one LayoutParams object, with an 8 dp top and bottom margin, is shared by every
        // radio button and check box below.
        params.setMargins(0,margin_8dp,0,margin_8dp);
        // A null category list leaves the radio group empty, and category_choose keeps the
        // incoming id.
        if (universalClasses!=null){
            final RadioGroup categoryGroup=view.findViewById(R.id.categoryGroup);
            for (UniversalClass u : universalClasses){
                RadioButton radioButton=new RadioButton(getActivity().getApplicationContext());
                //параметры
                radioButton.setTag(u.getId());
                // The tag set just above holds the category id; the listener reads it back as the
                // choice and uses it to tell this button from its siblings.
                radioButton.setText(u.getText());
                radioButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                radioButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                radioButton.setButtonDrawable(R.drawable.apptheme_btn_radio_holo_light);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        if (isCheck){
                            // Checking a button makes its tag the chosen category, highlights its
                            // text and unchecks every sibling whose tag differs; unchecking only
                            // restores the normal text colour.
                            category_choose=(int)compoundButton.getTag();
                            compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                            //сбрасываем чек с остальных
                            for (int i=0;i<categoryGroup.getChildCount();i++){
                                // Each setChecked(false) fires that sibling's listener with
                                // isCheck false, which only resets its colour.
                                if (categoryGroup.getChildAt(i).getTag()!=compoundButton.getTag()){
                                    RadioButton checkRadio=(RadioButton)categoryGroup.getChildAt(i);
                                    checkRadio.setChecked(false);
                                }
                            }
                        }
                        else{
                            compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                        }
                    }
                });
                //размеры
                radioButton.setLayoutParams(params);
                categoryGroup.addView(radioButton);

                if (u.getId()==category_id){
                    // Checking after the listener is attached and the button is added makes the
                    // listener run, so the preselected category is highlighted and its siblings
                    // cleared as if tapped.
                    radioButton.setChecked(true);
                }
            }
        }
        //получаем темы
        ArrayList<UniversalClass> themeClasses= ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(),block_id);
        // A null theme list adds no boxes at all, not even the all-themes one, and theme_choose
        // stays as copied from the arguments.
        if (themeClasses!=null){
            final LinearLayout themeGroup=view.findViewById(R.id.themeGroup);
            //первая кнопка все темы
            final CheckBox allThemeCheck=new CheckBox(getActivity().getApplicationContext());
            // Tag 0 marks the all-themes box. The loops below skip it by comparing tags, and the
            // theme box listener also skips index 0, because this box is added first.
            allThemeCheck.setTag(0);
            allThemeCheck.setText("Все темы");
            allThemeCheck.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
            allThemeCheck.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
            allThemeCheck.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
            allThemeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    // On a user tap block_all_check is false, so this fills or clears the whole
                    // selection. Theme box listeners and the setup code raise the flag before they
                    // change this box, so then only the colour changes.
                    if (isCheck) {
                        compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                        //блокировка
                        if (!block_all_check){
                            //заполняем массив и выделяем чекбоксы
                            theme_choose=new ArrayList<Integer>();
                            for (int i=0;i<themeGroup.getChildCount();i++){
                                if (themeGroup.getChildAt(i).getTag()!=compoundButton.getTag()){
                                    // Rebuilds theme_choose from every theme box's tag. Checking a
                                    // box that is still unchecked fires its listener, which finds
                                    // the id already present and only recolours and updates the
                                    // all-themes box.
                                    theme_choose.add((int)(themeGroup.getChildAt(i).getTag()));
                                    if (!(((CheckBox)themeGroup.getChildAt(i)).isChecked())){
                                        ((CheckBox)themeGroup.getChildAt(i)).setChecked(true);
                                    }
                                }
                            }
                        }
                        //включение из списка
                        allThemeCheck.setChecked(true);
                    }
                    else{
                        compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                        //блокировка
                        if (!block_all_check){
                            //убираем из массива и снимаем выделение с чекбоксов
                            for (int i=0;i<themeGroup.getChildCount();i++){
                                if (themeGroup.getChildAt(i).getTag()!=compoundButton.getTag()){
                                    // The cast to Integer makes remove drop the element equal to
                                    // the id rather than the one at that index; an id not in the
                                    // list is ignored.
                                    theme_choose.remove((Integer)(themeGroup.getChildAt(i).getTag()));
                                    if ((((CheckBox)themeGroup.getChildAt(i)).isChecked())){
                                        ((CheckBox)themeGroup.getChildAt(i)).setChecked(false);
                                    }
                                }
                            }
                        }
                        //включение из списка
                        allThemeCheck.setChecked(false);
                    }
                }
            });
            //первая кнопка все темы
            allThemeCheck.setLayoutParams(params);
            themeGroup.addView(allThemeCheck);
            //Все остальные
            for (UniversalClass u : themeClasses){
                // Each theme box keeps theme_choose in step with its own state. It sets the
                // all-themes box while block_all_check is raised, so that box's listener only
                // recolours and does not check or clear every theme.
                final CheckBox checkButton=new CheckBox(getActivity().getApplicationContext());
                //параметры
                checkButton.setTag(u.getId());
                checkButton.setText(u.getText());
                checkButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                checkButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                checkButton.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
                checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        //нажатие
                        if (isCheck){
                            //заносим в массив
                            if (!theme_choose.contains((Integer)(compoundButton.getTag()))){
                                // The contains check keeps ids unique when a box is checked while
                                // its id is already listed, as happens during setup or an
                                // all-themes fill.
                                theme_choose.add((Integer)(compoundButton.getTag()));
                            }
                            //задаем цвет текста
                            compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorPrimaryDark, null));
                            //проверка на все чекнутые
                            boolean all_check=true;
                            for (int i=0;i<themeGroup.getChildCount();i++){
                                //проверяем все чеки и по индексу и исключаем самого себя иначе постоянно неверно проверка
                                if (!(((CheckBox)themeGroup.getChildAt(i)).isChecked()) && (i!=0) && (themeGroup.getChildAt(i).getTag()!=compoundButton.getTag())){
                                    all_check=false;
                                    break;
                                }
                            }
                            //ставим на первую кнопку
                            if (all_check){
                                // The flag is raised only around this call, so the all-themes
                                // listener sees it set and skips its fill loop.
                                block_all_check=true;
                                ((CheckBox)themeGroup.getChildAt(0)).setChecked(true);
                                block_all_check=false;
                            }
                            else{
                                block_all_check=true;
                                ((CheckBox)themeGroup.getChildAt(0)).setChecked(false);
                                block_all_check=false;
                            }
                        }
                        //снятие с чека
                        else{
                            //делаем первую чек-кнопку не зависимо от всех остальных не выделенная
                            theme_choose.remove((Integer)(compoundButton.getTag()));
                            // One unchecked theme means not all themes are chosen, so the first
                            // box is cleared without looking at the others.
                            compoundButton.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.blackTextColor, null));
                            block_all_check=true;
                            ((CheckBox)themeGroup.getChildAt(0)).setChecked(false);
                            block_all_check=false;
                        }
                    }
                });
                //параметры
                checkButton.setLayoutParams(params);
                themeGroup.addView(checkButton);
                // Preselected themes are checked after the listener is attached. This adds nothing
                // new to theme_choose, but it updates the all-themes box.
                if (theme_choose!=null){
                    if (theme_choose.contains(u.getId())){
                        checkButton.setChecked(true);
                    }
                }
            }
            //начальное заполнение
            if ((theme_choose!=null) && (theme_choose.size()!=0)){
                boolean all_check=true;
                for (int i=0;i<themeGroup.getChildCount();i++){
                    // The all-themes box is skipped by its tag 0.
                    if ((themeGroup.getChildAt(i).getTag()!=allThemeCheck.getTag()) && !(((CheckBox)themeGroup.getChildAt(i)).isChecked())){
                        all_check=false;
                        break;
                    }
                }
                if (all_check){
                    block_all_check=true;
                    allThemeCheck.setChecked(true);
                    block_all_check=false;
                }
                else{
                    block_all_check=true;
                    allThemeCheck.setChecked(false);
                    block_all_check=false;
                }
            }
            else{
                //сброс всех чек кнопок
                for (int i=0;i<themeGroup.getChildCount();i++){
                    // With nothing preselected, no theme box was checked above, so clearing them
                    // fires no listener. The all-themes box is then cleared while the flag is
                    // raised.
                    if ((themeGroup.getChildAt(i).getTag()!=allThemeCheck.getTag())){
                        ((CheckBox)themeGroup.getChildAt(i)).setChecked(false);
                    }
                }
                block_all_check=true;
                allThemeCheck.setChecked(false);
                block_all_check=false;
            }
        }


        // Only a positive button is set, so closing the dialog any other way sends no result and
        // the target keeps its old filter.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        return builder.setView(view)
                .setTitle("Фильтр марафона")
                .setPositiveButton(R.string.apply_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .create();
    }

    //метод возврата результата в целевой фрагмент
    private void sendResult(int Result_Code){
        // Without a target fragment the picks are dropped and nothing is sent.
        if (getTargetFragment()==null){
            return;
        }
        Intent intent=new Intent();
        intent.putExtra(CATEGORY_RESULT,category_choose);
        intent.putIntegerArrayListExtra(THEME_RESULT,theme_choose);
        // Calls the target's onActivityResult directly with its request code, and the Intent
        // carries the current theme_choose list.
        getTargetFragment().onActivityResult(getTargetRequestCode(),Result_Code,intent);
    }

    /**
     * Factory that fills the arguments onCreateDialog reads.
     */
    public static MarathonDialog newInstance(int blockId, int currentCategory,ArrayList<Integer> themesIds){
        Bundle args=new Bundle();
        // The ints are stored boxed as Integer, which getInt reads back. themesIds may be null,
        // which onCreateDialog treats as no preselection.
        args.putSerializable(BLOCK_ID,blockId);
        args.putSerializable(CATEGORY_ID,currentCategory);
        args.putIntegerArrayList(THEME_IDs,themesIds);

        MarathonDialog filterDialog=new MarathonDialog();
        // A retained instance keeps the fragment object across configuration changes, but
        // onCreateDialog still reseeds the selection from the arguments each time it runs.
        filterDialog.setRetainInstance(true);
        filterDialog.setArguments(args);
        return filterDialog;
    }
}
