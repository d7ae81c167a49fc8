package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import belvarel.vitaly.securitytestsmobilenoads.BooksFragment;
import belvarel.vitaly.securitytestsmobilenoads.CategoryFragment;
import belvarel.vitaly.securitytestsmobilenoads.ListsFragment;
import belvarel.vitaly.securitytestsmobilenoads.MainFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.StartFragment;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Главное активити отвечающее за выбор определенного фрагмента,связанного с тестами.
 * Также вызывает соответствующие активити для других функций программы
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Holds only the most recently shown dialog, so that onPause can dismiss it.
     */
    private AlertDialog mDialog;
    /**
     * Set by selectFragment and selectStartFragment, and also by isFragmentExist when it finds a
     * match. The toolbar home button and the device back button read its class to choose between
     * going back to categories and opening the menu or exit dialog.
     */
    private Fragment mCurrentFragment;
    private FrameLayout mRootMain;

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    public DrawerLayout getDrawerLayout() {return mDrawerLayout;}

    public FrameLayout getRootLayout() {
        return mRootMain;
    }

    //Создание активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. saveOldStatistic runs on
        // every creation of the activity, including recreation after a configuration change.
        setContentView(R.layout.activity_main);
        //Сохранение старой статистики
        ServiceClass.saveOldStatistic(getApplicationContext());
        //Установка тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        //Нахождение основных элементов главного активити
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nvView);
        mRootMain = findViewById(R.id.main_root_fragment);
        //Обработчик кнопок бокового меню
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // Every branch closes the drawers first, the default one included. Returning true
            // marks the tapped item as selected.
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //Обработчик нажатий
                switch (item.getItemId()) {
                    case R.id.draw_main:
                        mDrawerLayout.closeDrawers();
                        //Выбор главного фрагмента
                        selectFragment(R.integer.MAIN_FRAGMENT);
                        break;
                    case R.id.draw_category:
                        mDrawerLayout.closeDrawers();
                        //Выбор фрагмента с разделами тестов
                        selectFragment(R.integer.CATEGORY_FRAGMENT);
                        break;
                    case R.id.draw_list:
                        mDrawerLayout.closeDrawers();
                        //Выбор фрагмента со списком тестов
                        selectFragment(R.integer.LIST_FRAGMENT);
                        break;
                    case R.id.draw_books:
                        mDrawerLayout.closeDrawers();
                        //Выбор фрагмента с книгами
                        selectFragment(R.integer.BOOKS_FRAGMENT);
                        break;
                    case R.id.draw_educate:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити режима обучения
                        Intent intentEducate = new Intent(getApplicationContext(),EducateActivity.class);
                        startActivity(intentEducate);
                        break;
                    case R.id.draw_marathon:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити с марафоном
                        Intent intentMarathon = new Intent(getApplicationContext(),MarathonActivity.class);
                        startActivity(intentMarathon);
                        break;
                    case R.id.draw_favorite:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити с избранными тестами
                        Intent intentFavorite = new Intent(getApplicationContext(),FavoriteActivity.class);
                        startActivity(intentFavorite);
                        break;
                    case R.id.draw_error_work:
                        mDrawerLayout.closeDrawers();
                        //Продолжение выполнения не оконченного теста с ошибками
                        resumeSavedErrorTest();
                        break;
                    case R.id.draw_settings:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити с настройками программы
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.draw_statistics:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити с разделом статистики пользователя
                        Intent intentStatistic = new Intent(getApplicationContext(), StatisticActivity.class);
                        startActivity(intentStatistic);
                        break;
                    case R.id.draw_about:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити "О программе"
                        Intent intentAbout = new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case R.id.draw_rate:
                        mDrawerLayout.closeDrawers();
                        //Открытие страницы приложения в магазине для возможности оценить
                        Uri uri = Uri.parse(getString(R.string.market_like));
                        // If no app can open the store link, startActivity throws and the catch
                        // opens the web address instead. The fallback intent gets none of these
                        // flags and has no catch of its own.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Если открыть ссылку магазина не удалось,
                        // то открывается страница приложения в Интернете
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.market_like_http))));
                        }
                        break;
                    case R.id.draw_products:
                        mDrawerLayout.closeDrawers();
                        //Переход к активити с приложениями
                        Intent intentApps = new Intent(getApplicationContext(), AppsActivity.class);
                        startActivity(intentApps);
                        break;
                    default:
                        mDrawerLayout.closeDrawers();
                        break;
                }
                return true;
            }

        });

        //Выбор фрагмента при создании активити в зависимости от предыдущего фрагмента текущей сесии
        int fragmentId = RuntimeClass.getCurrentFragment();
        // The id comes from RuntimeClass, so returning to this activity in the same session shows
        // the last section. An id that matches no case falls to the default branch and shows the
        // main fragment.
        selectFragment(fragmentId);
    }

    //Возобновление работы пользователем не оконченного с ошибками теста
    private void resumeSavedErrorTest(){
        //Получение сохраненного теста в виде JSON-строки
        final String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_ERROR_PREF),
                getApplicationContext());
        //Если сохраненный тест есть, то предлагается возобновить его
        if((oldTest != null )&&(!oldTest.equals(""))){
            // Reached only when the saved string is neither null nor empty. Otherwise the else
            // branch only shows a message.
            AlertDialog.Builder alertBld= new AlertDialog.Builder(this);
            alertBld.setMessage("Возобновить сохраненный тест?");
            alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    //Преобразование строки в класс теста
                    Gson gson = new GsonBuilder().create();
                    // The whole test is rebuilt from the saved JSON and sent as a Serializable
                    // extra. This method does not remove the saved string, so the offer stays
                    // available next time.
                    TestClass testClass = gson.fromJson(oldTest,TestClass.class);
                    //Установка в сериализуемый объект теста
                    Bundle bundle = new Bundle();
                    // "EXTRA_TEST" is the key under which the test travels in the intent extras.
                    bundle.putSerializable("EXTRA_TEST",testClass);
                    //Вызов активити с тестом
                    Intent intent = new Intent(getApplicationContext(),TestActivity.class);
                    //Загрузка информации в активити
                    intent.putExtras(bundle);
                    //Вызов активити
                    startActivity(intent);
                }
            });
            // The empty listener is enough, because an AlertDialog button dismisses the dialog by
            // itself.
            alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Kept so onPause can dismiss the dialog if the activity pauses while it is open.
            mDialog = alertBld.create();
            mDialog.show();
        }else{
            ServiceClass.viewMessage("Нет сохраненных тестов",getRootLayout(),getApplicationContext());
        }
    }

    //Функция выбора стартового фрагмента с тестами при выборе раздела тестов
    public void selectStartFragment(final CategoryClass category) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The start section is recorded even when the check below finds StartFragment already
        // shown. In that case the passed category is not applied and the existing fragment keeps
        // its own.
        RuntimeClass.setCurrentFragment(R.integer.START_FRAGMENT);
        if (!isFragmentExist(fragmentManager, StartFragment.class)) {
            Fragment currentFragment = new StartFragment(); //Если фрагмента нет
            //то создается новый
            Bundle bundle = new Bundle(); //Создание нового бандла для передачи информации в фрагмент
            // The category reaches the fragment through its arguments under
            // StartFragment.CATEGORY_BUNDLE.
            bundle.putSerializable(StartFragment.CATEGORY_BUNDLE, category);
            currentFragment.setArguments(bundle);
            // Replacing removes whatever fragment was in the container. commit() schedules the
            // change, so it is applied after this method returns.
            fragmentManager.beginTransaction().replace(R.id.fragment, currentFragment).commit(); //Запуск фрагмента
            mCurrentFragment = currentFragment; //Сохранение фрагмента
        }
    }

    //Функция выбора текущего фрагмента
    public void selectFragment(int fragmentId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment;
        // The cases are R.integer resource ids, not the values those resources hold. RuntimeClass
        // stores the same ids.
        switch (fragmentId) { //Выбор активного фрагмента
            // Each branch records its id before the existence check. When the fragment is already
            // shown, the method returns without a transaction, and mCurrentFragment has already
            // been set by isFragmentExist.
            case R.integer.MAIN_FRAGMENT:
                RuntimeClass.setCurrentFragment(fragmentId);
                if (!isFragmentExist(fragmentManager, MainFragment.class)) {
                    currentFragment = new MainFragment(); //Если фрагмента нет
                } else {
                    return;
                }
                break;
            case R.integer.CATEGORY_FRAGMENT:
                RuntimeClass.setCurrentFragment(fragmentId);
                if (!isFragmentExist(fragmentManager, CategoryFragment.class)) {
                    currentFragment = new CategoryFragment(); //Если фрагмента нет
                } else {
                    return;
                }
                break;
            case R.integer.LIST_FRAGMENT:
                RuntimeClass.setCurrentFragment(fragmentId);
                if (!isFragmentExist(fragmentManager, ListsFragment.class)) {
                    currentFragment = new ListsFragment(); //Если фрагмента нет
                } else {
                    return;
                }
                break;
            case R.integer.START_FRAGMENT:
                // Does not record the id here, because selectStartFragment does. The category
                // comes from RuntimeClass rather than from the caller.
                selectStartFragment(RuntimeClass.getCategoryStartFragment());
                return;
            case R.integer.BOOKS_FRAGMENT:
                RuntimeClass.setCurrentFragment(fragmentId);
                if (!isFragmentExist(fragmentManager, BooksFragment.class)) {
                    currentFragment = new BooksFragment(); //Если фрагмента нет
                } else {
                    return;
                }
                break;
            default:
                // An unknown id is stored as MAIN_FRAGMENT, so the next restore shows the main
                // fragment directly.
                RuntimeClass.setCurrentFragment(R.integer.MAIN_FRAGMENT);
                if (!isFragmentExist(fragmentManager, MainFragment.class)) {
                    currentFragment = new MainFragment(); //Если фрагмента нет
                } else {
                    return;
                }
                break;
        }
        // Reached only when a new fragment was created. The replaced fragment is dropped without
        // being added to the back stack.
        fragmentManager.beginTransaction().replace(R.id.fragment, currentFragment).commit(); //Запуск фрагмента
        mCurrentFragment = currentFragment; //Сохранение фрагмента
    }

    //Поиск фрагмента
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass) { //проверяется только первый непустой фрагмент менеджера
        // Null entries are skipped. For example, with fragments [null, CategoryFragment] and
        // MainFragment.class, the check compares only CategoryFragment and returns false.
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f != null) {
                    if (f.getClass() == fragmentClass) {
                        // A side effect: on a match mCurrentFragment points to the fragment
                        // actually held by the manager.
                        mCurrentFragment = f;
                        return true;
                    }
                    // The first non-null fragment decides the result, and later entries are never
                    // examined.
                    return false;
                }
            }
        }
        return false;
    }

    //Обработка нажатия кнопки на тулбаре
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Unlisted ids go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: //Обработка кнопки "Назад" на тулбаре
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) { //Если главное меню открыто, то оно закрывается
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    // On StartFragment the home button acts as "up" to categories; on any other
                    // fragment it opens the menu.
                    if (mCurrentFragment.getClass() == StartFragment.class) { //Если это стартовый фрагмент
                        selectFragment(R.integer.CATEGORY_FRAGMENT); //то перейти к фрагменту с категориями тестов
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START); //если нет то открывается главное меню
                    }
                }
                break;
            case R.id.action_about:
                //Переход к активити "О программе"
                Intent intentAbout = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.action_products:
                //Переход к активити с приложениями
                Intent intentApps = new Intent(getApplicationContext(), AppsActivity.class);
                startActivity(intentApps);
                break;
            default:
                return super.onOptionsItemSelected(item); //Если это не кнопки вышеперечисленные, то их обработчик по умолчанию
        }
        return true;
    }

    //Обработка нажатия кнопки "Назад" на устройстве
    @Override
    public void onBackPressed() { //Если нажать кнопку Назад на устройстве
        // If the drawer is open, back only closes it. An exception here is logged under tag "STM",
        // and handling continues below.
        try{
            if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) { //и бокове меню открыто,
                getDrawerLayout().closeDrawer(GravityCompat.START); //то оно закрывается
                return;
            }
        }catch (Exception err){
            Log.d("STM","Ошибка закрытия главного меню",err);
        }
        // Back from StartFragment returns to categories. Any other fragment asks for confirmation
        // before leaving.
        if (mCurrentFragment.getClass() == StartFragment.class) { //Если это стартовый фрагмент
            selectFragment(R.integer.CATEGORY_FRAGMENT); //то перейти к фрагменту с категориями тестов
        } else { //Если это любой другой фрагмент
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.exit_text);
            // Inside the anonymous listener, this refers to the listener, so the activity is
            // captured for the closeApp call.
            final MainActivity activity = this;
            builder.setPositiveButton(getApplicationContext().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.closeApp(); //выход из приложения
                }
            });
            // A null listener still dismisses the dialog and leaves the app running.
            builder.setNegativeButton(getApplicationContext().getString(R.string.no_text), null);
            mDialog = builder.create();
            mDialog.show();
        }
    }

    //Выход из приложения
    private void closeApp() { //вызов выхода из приложения
        // Calls the superclass directly, because this class's onBackPressed would show the exit
        // dialog again.
        super.onBackPressed();
    }

    //Обработка нажатия кнопок на устройстве
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        switch (KeyCode) {
            case KeyEvent.KEYCODE_MENU: //Обработка кнопки "Меню" на устройстве
                // The menu key only closes an open drawer and never opens it.
                try{
                    if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) { // и бокове меню открыто,
                        getDrawerLayout().closeDrawer(GravityCompat.START); //то оно закрывается
                    }
                }catch (Exception err){
                    Log.d("STM","Ошибка закрытия/открытия главного меню",err);
                }
                break;
            default:
                break;
        }
        // Always passed to the superclass, so default key handling still runs for every key, the
        // menu key included.
        return super.onKeyDown(KeyCode, event);
    }

    //Закрытие диалогового окна
    @Override
    protected void onPause() { //При закрытии активити убирается открытый диалог
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the paused activity. The field is
        // not cleared afterwards.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
