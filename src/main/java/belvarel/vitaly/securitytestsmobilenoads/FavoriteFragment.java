/*
 * Shows the user's favourite questions for one category and lets them start, resume or clear a
 * test over them. onCreateView only inflates the layout and prepares the RecyclerView; onResume
 * calls LoadFavorite, which works out chooseCategoryId from saved preferences and the current
 * block, attaches the click handlers, rebuilds classes and a new FavoriteAdapter, and switches
 * panels by the adapter's header count. startFavoriteTest, the button handlers and the delete menu
 * action read classes and mAdapter, so they rely on LoadFavorite having run first. Picking a
 * category, removing a star, clearing the list and changing the font all end by calling
 * LoadFavorite again.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.FavoriteActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.adapters.FavoriteAdapter;
import belvarel.vitaly.securitytestsmobilenoads.adapters.OnStarClickListener;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Several methods cast getActivity() to FavoriteActivity for its action bar and root layout, so
 * the fragment must be hosted by that activity or those casts throw ClassCastException.
 */
public class FavoriteFragment extends Fragment{

    private RecyclerView mFavoriteRecycleView;
    /**
     * Declared as the generic adapter type, but every use casts it to FavoriteAdapter; it is null
     * until LoadFavorite first runs, and the button handlers that read it are only attached inside
     * LoadFavorite, after the part that assigns it has been reached.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayout topLayout;
    private RelativeLayout bottomLayout;
    /**
     * Id of the category whose favourites are listed and tested; 0 means no category could be
     * resolved, and that 0 is passed unchanged to the favourites query, the logic lookup and the
     * test builder.
     */
    private int chooseCategoryId;
    private TextView categoryChoose, favoriteCount;
    private CardView cardView;
    private ScrollView clearScroll;
    private ImageView saveImage;
    /**
     * Holds only the most recently created dialog; each new dialog overwrites the reference, so
     * onPause can dismiss just that one.
     */
    private AlertDialog mDialog;
    public FavoriteFragment() {

    }

    /**
     * Rows handed to the adapter, replaced on each load; the delete action removes favourites only
     * for rows whose isHeader() is true, and while it is still the initial empty list the delete
     * action just shows the empty-list message.
     */
    ArrayList<UniversalClass> classes = new ArrayList<>();

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this flag Android would never call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment, and the font and delete actions would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Установка актионбара
        ActionBar actionBar = ((FavoriteActivity) getActivity()).getSupportActionBar();
        // The support action bar can be null when the activity theme provides none, so the up
        // arrow and title are only set when it exists.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Избранные вопросы");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_favorite, container,false);
        categoryChoose = v.findViewById(R.id.categoryChooseText);
        favoriteCount = v.findViewById(R.id.allFavoriteCount);
        topLayout = v.findViewById(R.id.topStagePanel);
        bottomLayout = v.findViewById(R.id.startFavoriteTestButton);
        clearScroll = v.findViewById(R.id.picPanelFavorite);
        cardView = v.findViewById(R.id.card_viewFavorite);
        saveImage = v.findViewById(R.id.saveFavoriteImage);
        mFavoriteRecycleView = v.findViewById(R.id.favorite_recycle_view);
        // Dividers come from the HorizontalDividerItemDecoration library with its default
        // settings; it is added once here, so reloads that swap the adapter do not stack extra
        // dividers.
        mFavoriteRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
                getActivity()).build());
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip a
        // full relayout when items change.
        mFavoriteRecycleView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mFavoriteRecycleView.setLayoutManager(mLayoutManager);
        // No adapter is set here; the list stays empty until onResume calls LoadFavorite and sets
        // one.
        return v;
    }

    //Загрузка избранных вопросов данной категории
    public void LoadFavorite (){
        //Получаем сохраненную категорию для избранных вопросов
        String category_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().
                        getString(R.string.FAVORITE_CATEGORY_GUID_PREF),
                getActivity().getApplicationContext());
        //получаем сохраненный раздел
        if (category_guid == null || category_guid.equals("")) {
            // No favourite category is saved, so the top category of a block is shown instead: the
            // saved block if its guid resolves, otherwise the actual block from getActualBlock.
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().
                            getString(R.string.BLOCK_PREF),
                    getActivity().getApplicationContext());
            //Если сохранения разделы нет, берем актуальный раздел
            if (block_guid == null || block_guid.equals("")) {
                // With no saved block the actual block is used; a null block or a block without
                // categories both end with chooseCategoryId 0 and the placeholder "-".
                BlockClass blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                if (blockClass != null) {
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                    //Если в разделе даже нет подкатегорий
                    if (categoryClass != null) {
                        chooseCategoryId = categoryClass.getId();
                        categoryChoose.setText(categoryClass.getText());
                    } else {
                        chooseCategoryId = 0;
                        categoryChoose.setText("-");
                    }
                } else {
                    chooseCategoryId = 0;
                    categoryChoose.setText("-");
                }
            }

            //если сохраненный раздел есть, отображаем самую старшую категорию данного раздела
            else {
                // A saved block guid that no longer resolves returns null here, which sends
                // control to the else branch that falls back to getActualBlock.
                BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                if (blockClass != null) {
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                    //Если у сохраненного раздела есть категории
                    if (categoryClass != null) {
                        chooseCategoryId = categoryClass.getId();
                        categoryChoose.setText(categoryClass.getText());
                    } else {
                        chooseCategoryId = 0;
                        categoryChoose.setText("-");
                    }
                } else {
                    //если сохранный раздел удален или неактивен
                    BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                    // Same outcome table as the no-saved-block path: the top category of the
                    // actual block, or 0 and "-" when there is no block or it has no categories.
                    if (actualBlock != null) {
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), actualBlock.getId());
                        //Если в разделе даже нет подкатегорий
                        if (categoryClass != null) {
                            chooseCategoryId = categoryClass.getId();
                            categoryChoose.setText(categoryClass.getText());
                        } else {
                            chooseCategoryId = 0;
                            categoryChoose.setText("-");
                        }
                    } else {
                        //нет активных разделов
                        chooseCategoryId = 0;
                        categoryChoose.setText("-");
                    }
                }
            }
        } else {
            //сохраненная категория
            //проверяем на актуальность
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().
                            getString(R.string.BLOCK_PREF),
                    getActivity().getApplicationContext());
            // A favourite category is saved; it is kept only if its block id is 0 or equals the
            // block in use. Example: the saved category belongs to block 5 while the block in use
            // has id 7, so the top category of block 7 is shown instead, and the saved preference
            // itself is not rewritten.
            if (block_guid == null || block_guid.equals("")) {
                    //сохраненного раздела нет
                BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                // The category's block id is looked up before actualBlock is null-checked; it only
                // matters when a block exists.
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), category_guid);
                //сравниваем раздел категории с актуальным разделом
                if (actualBlock != null) {
                    //категория не привязанная из какого-то раздела
                    if (category_block_id == 0 || category_block_id == actualBlock.getId()) {
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                        // Each branch in this half uses the same null guard, so an unknown
                        // category guid yields id 0 and the text "-".
                        chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                        categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                    } else {
                        //категория не из активного раздела
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), actualBlock.getId());
                        chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                        categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                    }
                } else {
                    //все разделы деактивированы
                    UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                    chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                    // With no actual block there is nothing to compare against, so the saved
                    // category is used as it is.
                    categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                }
            } else {
                //есть сохраненный раздел
                BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                // Same check as above, but against the saved block rather than the actual block.
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), category_guid);
                //раздел сохраненной категории и сохранного раздела совпали
                if (blockClass != null) {
                    //категория не привязанная из какого-то раздела
                    if (category_block_id == 0 || category_block_id == blockClass.getId()) {
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                        chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                        categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                    } else {
                        //категория не из активного раздела
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                        chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                        categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                    }
                } else {
                    //сохраненного раздела нет
                    UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                    // When the saved block guid no longer resolves, this path does not fall back
                    // to getActualBlock; the saved category is used directly.
                    chooseCategoryId = categoryClass == null? 0: categoryClass.getId();
                    categoryChoose.setText(categoryClass == null? "-": categoryClass.getText());
                }
            }
        }
        //Обработчик нажатия кнопки, для выбора категории избранных вопросов
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockClass blockClass;
                // The block is read again at click time rather than reused from the load, so a
                // block saved since the last LoadFavorite is honoured.
                String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().
                                getString(R.string.BLOCK_PREF),
                        getActivity().getApplicationContext());
                if (block_guid == null || block_guid.equals("")) {
                    blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                } else {
                    blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                }

                // If no block resolves, id 0 is passed to getCategoriesByBlockId.
                final ArrayList<UniversalClass> allCategory = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass==null? 0: blockClass.getId());
                String[] categoriesArray = null;
                // A null result shows no dialog at all; an empty list still yields a zero-length
                // array, so a dialog with only its title is shown.
                if (allCategory != null) {
                    // Names are copied in list order so the dialog's which index maps back to the
                    // same element of allCategory.
                    categoriesArray = new String[allCategory.size()];
                    for (int i = 0; i < allCategory.size(); i++) {
                        categoriesArray[i] = allCategory.get(i).getText();
                    }
                }
                if (categoriesArray != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Выберите разряд");
                    builder.setItems(categoriesArray, new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialogInterface,int which){
                            //Сохраняем новую категорию для избранных вопросов
                            ServiceClass.setSharedPrefString(getActivity().getApplicationContext().
                                            getString(R.string.FAVORITE_CATEGORY_GUID_PREF),
                                    allCategory.get(which).getGuid(),
                                    getActivity().getApplicationContext());
                            // The guid is saved before LoadFavorite so the reload takes the
                            // saved-category path; every branch of that path sets categoryChoose
                            // again, so this text is then replaced by whatever the resolution
                            // picks.
                            categoryChoose.setText(allCategory.get(which).getText());
                            LoadFavorite();
                        }
                    });
                    mDialog = builder.create();
                    mDialog.show();
                }
            }
        });
        //Обработчик нажатия кнопки для начала тестирования избранных вопросов
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty string under JSON_FAVORITE_PREF is a saved favourite test; only then
                // is the resume prompt offered.
                final String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_FAVORITE_PREF), getActivity().getApplicationContext());
                if (oldTest != null && !oldTest.equals("")) {
                    AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
                    alertBld.setMessage("Возобновить сохраненный тест?");
                    alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Gson gson = new GsonBuilder().create();
                            // Gson rebuilds the TestClass from the saved JSON and it is sent under
                            // the same "EXTRA_TEST" key as a new test, so TestActivity receives
                            // both kinds the same way.
                            TestClass testClass = gson.fromJson(oldTest, TestClass.class);
                            Bundle args = new Bundle();
                            args.putSerializable("EXTRA_TEST", testClass);
                            Intent intent = new Intent(getActivity(), TestActivity.class);
                            intent.putExtras(args);
                            startActivity(intent);
                        }
                    });
                    alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Answering "No" starts a new test from the current favourites, after
                            // the same empty-list check as the other branch.
                            if (((FavoriteAdapter) mAdapter).getHeaderCount() == 0) {
                                ServiceClass.viewMessage("Список избранного пуст", ((FavoriteActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                            } else {
                                startFavoriteTest();
                            }
                        }
                    });
                    mDialog = alertBld.create();
                    mDialog.show();
                } else {
                    // Without a saved test the fresh test starts directly, unless the adapter
                    // reports no favourites, in which case only the empty-list message is shown.
                    if (((FavoriteAdapter) mAdapter).getHeaderCount() == 0) {
                        ServiceClass.viewMessage("Список избранного пуст", ((FavoriteActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startFavoriteTest();
                    }
                }
            }
        });
        //Сохраняем данные из таблицы избранного в массив
        ArrayList<String> guids = ServiceClass.getAllFavoriteGuids(getActivity().getApplicationContext());
        // classes is replaced on every load. startFavoriteTest and the delete action both read
        // this list, so they act on the currently shown category.
        classes = ServiceClass.getFavoriteQuestions(getActivity().getApplicationContext(), guids, chooseCategoryId);
        // A new adapter is built on each load rather than updating the old one; setAdapter below
        // swaps it in, so the star listener and counts always belong to the current data.
        mAdapter = new FavoriteAdapter(classes, getActivity().getApplicationContext(), getActivity());
        //Обработчик нажатия кнопки "избранное"
        ((FavoriteAdapter)mAdapter).setOnStarClickListener(new OnStarClickListener() {
            @Override
            public void onStarClick(boolean success, UniversalClass item) {
                // The success flag passed by the adapter is ignored; the removal result only
                // chooses the message, and LoadFavorite runs either way so the list matches
                // storage.
                if (ServiceClass.removeFromFavorite(getActivity().getApplication(), item.getGuid())) {
                    ServiceClass.viewMessage("Вопрос успешно удален из избранного", ((FavoriteActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                } else {
                    ServiceClass.viewMessage("Ошибка при удалении вопроса из избранного", ((FavoriteActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                }
                LoadFavorite();
            }
        });
        // The adapter is attached before the count is read, and the visibility switch below
        // depends on that same adapter.
        mFavoriteRecycleView.setAdapter(mAdapter);

        //Процесс работы с интерфейсом (заголовки прячутся или появляются)
        int count = ((FavoriteAdapter)mAdapter).getHeaderCount();
        favoriteCount.setText(String.valueOf(count));
        // Example: 3 favourites show the card and list and hide clearScroll; 0 favourites hide
        // both and show clearScroll instead.
        if (count > 0) {
            cardView.setVisibility(View.VISIBLE);
            mFavoriteRecycleView.setVisibility(View.VISIBLE);
            clearScroll.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.GONE);
            mFavoriteRecycleView.setVisibility(View.GONE);
            clearScroll.setVisibility(View.VISIBLE);
        }
        //отображаем или запрещаем нажатие на элемент "сохранение теста"
        String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_FAVORITE_PREF), getActivity().getApplicationContext());
        // The save icon is visible only when a saved test exists, matching the case in which the
        // start button offers to resume.
        if (oldTest == null || oldTest.equals("")) {
            saveImage.setVisibility(View.GONE);
        } else {
            saveImage.setVisibility(View.VISIBLE);
        }
    }

    //Запускаем тест
    private void startFavoriteTest (){
        //Получение количества вопросов для теста
        int favoriteTestInt = ServiceClass.getSharedPrefInt(getString(R.string.FAVORITE_TEST_COUNT_PREF), getActivity().getApplicationContext());
        // Number of questions put into the test, chosen by the FAVORITE_TEST_COUNT_PREF setting
        // below.
        int qCount;

        //Проверка на то, выбрали ли пользователи количество вопросов для теста в настрйках или оно равно количеству избранных вопросов
        switch (favoriteTestInt) {
            // Setting value 2 takes every favourite; any other value, including an unset
            // preference, goes to default.
            case 2: qCount = ((FavoriteAdapter)mAdapter).getHeaderCount();
                break;
            default:
                // The default uses the question count of the category's logic, capped at the
                // number of favourites. Example: the logic asks for 20 and there are 12
                // favourites, so qCount is 12; with 30 favourites it stays 20.
                int logicById = ServiceClass.getLogicByCategoryId(getActivity().getApplicationContext(), chooseCategoryId);
                qCount = ServiceClass.getQuestionsCountByLogicId(getActivity().getApplicationContext(), logicById);
                if (qCount > ((FavoriteAdapter)mAdapter).getHeaderCount()) {
                    qCount = ((FavoriteAdapter)mAdapter).getHeaderCount();
                }
        }
        //Создается экзэмпляр класс TestClass, в который кладутся все вопросы и необоходиый данные для проведения задания
        TestClass testClass = new TestClass();
        // Both flags mark the test as a favourite test, and numbering starts at question 1.
        testClass.setTest(true);
        testClass.setFavoriteTest(true);
        testClass.setCategoryId(chooseCategoryId);
        //Получение выбранной категории по её идентификатору
        UniversalClass universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), chooseCategoryId);
        // A category id that does not resolve, such as 0, gives an empty title rather than a null.
        testClass.setTitleName(universalClass ==null? "": universalClass.getText());
        testClass.setCurrentNum(1);
        // The current classes are passed so the questions are drawn from the favourites loaded for
        // chooseCategoryId.
        testClass.setQuestions(ServiceClass.getTestFavoriteQuestions(getActivity().getApplicationContext(),
                chooseCategoryId, classes, qCount));
        Bundle args = new Bundle();
        // Same "EXTRA_TEST" key as the resume path, so TestActivity reads new and resumed tests
        // alike.
        args.putSerializable("EXTRA_TEST",testClass);
        //Запус экрана теста
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onResume (){
        // Reloading on every resume keeps the list, the count and the save icon in step with
        // storage whenever the fragment comes back to the foreground, for example after the test
        // screen closes.
        super.onResume();
        //В методе OnResume загружаются избранные вопросы
        LoadFavorite();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu_favorite items action_font and action_delete are handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_favorite, menu);
    }

    @Override
    public void onPause (){
        super.onPause();
        // Closes whichever dialog was created last, so none stays open while the fragment is
        // paused.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {
            //нажатие кнопки возврата
            case android.R.id.home:
                // The up arrow set in onCreateView is handled like the system back button.
                getActivity().onBackPressed();
                return true;

            //Нажатие кнопки вызова диалогового окна для выбора шрифта
            case R.id.action_font:
                final String[] fonts = {getString(R.string.small_font),
                        getString(R.string.medium_font),
                        getString(R.string.large_font)};
                // The current size is read when the dialog is built; stored values 1, 2 and 3
                // match items 0, 1 and 2.
                final int fontSizeInt = ServiceClass.getSharedPrefInt(getActivity().getApplicationContext()
                        .getString(R.string.FONT_SIZE_PREF), getActivity().getApplicationContext());
                AlertDialog.Builder builder_font = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder_font.setTitle("Выберите шрифт");
                builder_font.setItems(fonts, new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialogInterface,int which){
                        switch (which) {
                            case 0:
                                // Example: the stored size is 2 and the user picks item 1, so
                                // nothing is written or reloaded; picking item 0 stores 1 and
                                // reloads the list.
                                if (fontSizeInt != 1) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF),
                                            1, getActivity().getApplicationContext());
                                    LoadFavorite();
                                }
                                break;
                            case 1:
                                if (fontSizeInt != 2) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 2,
                                            getActivity().getApplicationContext());
                                    LoadFavorite();
                                }
                                break;
                            case 2:
                                if (fontSizeInt != 3) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_PREF), 3,
                                            getActivity().getApplicationContext());
                                    LoadFavorite();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog = builder_font.create();
                mDialog.show();
                return true;

            //Нажатие кнопки удаления избранного
            case R.id.action_delete:
                // Returns early on an empty classes list, so no confirmation dialog is shown when
                // there is nothing to clear.
                if (classes.size() == 0) {
                    ServiceClass.viewMessage("Список избранного пуст", ((FavoriteActivity)getActivity()).getRootLayout(), getActivity().getApplicationContext());
                    return true;
                }
                AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
                alertBld.setMessage("Очистить список избранного?");
                alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // accept turns false once any removal fails, and stays false.
                        boolean accept = true;
                        for (UniversalClass u: classes) {
                            if (u.isHeader()) {
                                // The &= operator always evaluates its right side, so every header
                                // row is still removed even after an earlier removal fails.
                                accept &= ServiceClass.removeFromFavorite(getActivity().getApplicationContext(), u.getGuid());
                            }

                        }
                        // On any failure no message is shown, but LoadFavorite still runs so the
                        // list shows whatever remains.
                        if (accept) {
                            ServiceClass.viewMessage("Список избранного очищен", ((FavoriteActivity)getActivity()).getRootLayout(), getActivity().getApplicationContext());
                        }
                        LoadFavorite();
                    }
                });
                // Declining only closes the dialog and leaves the favourites as they were.
                alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mDialog = alertBld.create();
                mDialog.show();
                return true;
            default:
                // Items this fragment does not handle go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
