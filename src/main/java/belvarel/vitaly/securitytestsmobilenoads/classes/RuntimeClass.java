/*
 * Holds UI state in static fields so that any code in the process can share the current fragment,
 * the list filter ids, a refresh flag, a guid and a chosen category without passing them around.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import belvarel.vitaly.securitytestsmobilenoads.R;

public class RuntimeClass {
    /**
     * The defaults are resource identifiers of R.integer entries, not the integers those entries
     * hold, so callers must compare against the same R.integer constants.
     */
    public static int currentFragment= R.integer.MAIN_FRAGMENT;
    public static int currentEducateFragment=R.integer.EDUCATE_FRAGMENT;
    public static int listCategoryId=0;
    public static int listThemeId=0;

    /**
     * These are plain statics with no synchronization: they reset to these defaults when the
     * process starts again, and reads and writes are not guarded across threads.
     */
    public static boolean updateList=false;
    public static String educateGuid=null;

    public static CategoryClass categoryStartFragment=null;

    public static CategoryClass getCategoryStartFragment(){
        return categoryStartFragment;
    }
    public static void setCategoryStartFragment(CategoryClass categoryStartFragment){
        RuntimeClass.categoryStartFragment=categoryStartFragment;
    }

    public static int getCurrentEducateFragment() {
        return currentEducateFragment;
    }

    public static void setCurrentEducateFragment(int currentEducateFragment) {
        RuntimeClass.currentEducateFragment = currentEducateFragment;
    }

    public static String getEducateGuid() {
        return educateGuid;
    }

    public static void setEducateGuid(String educateGuid) {
        RuntimeClass.educateGuid = educateGuid;
    }

    public static boolean isUpdateList() {
        return updateList;
    }

    public static void setUpdateList(boolean updateList) {
        RuntimeClass.updateList = updateList;
    }

    public static int getListThemeId() {
        return listThemeId;
    }

    public static void setListThemeId(int listThemeId) {
        RuntimeClass.listThemeId = listThemeId;
    }

    public static int getListCategoryId() {
        return listCategoryId;
    }

    public static void setListCategoryId(int listCategoryId) {
        RuntimeClass.listCategoryId = listCategoryId;
    }

    public static int getCurrentFragment() {
        return currentFragment;
    }

    public static void setCurrentFragment(int currentFragment) {
        RuntimeClass.currentFragment = currentFragment;
    }
}
