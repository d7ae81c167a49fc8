/*
 * Robolectric tests of ServiceClass's static data methods against the databases it builds from the
 * app's assets, called with the arguments the screens use. Most tests start from the current
 * block's first category. Preferences set through ServiceClass switch the block, the test type or
 * the list filter, and later calls read those settings. Statistics, favourites and education
 * progress are written and then read back through the same class.
 */
package belvarel.vitaly.securitytestsmobilenoads.services;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The data layer on the shipped assets, called as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClassTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private UniversalClass firstCategory() {
        // The first category in the category list of the block getActualBlock returns.
        return ServiceClass.getCategoriesByBlockId(context, ServiceClass.getActualBlock(context).getId()).get(0);
    }

    private static int trueCount(QuestionClass q) {
        int count = 0;
        for (AnswerClass a : q.getAnswers()) {
            if (a.isTrue()) count++;
        }
        return count;
    }

    @Test
    public void currentBlockCategoriesComeWithEducationAndMarathonRows() {
        ArrayList<CategoryClass> list = ServiceClass.getAllCategories(context);
        // header, three categories, header, education, marathon
        assertEquals(7, list.size());
        // Index 1 is the first category, marked current; the education row sits at index 5 and the
        // marathon row at index 6.
        assertTrue(list.get(0).isHeader());
        assertEquals("6-й разряд", list.get(1).getName());
        assertTrue(list.get(1).getSmallText().endsWith(", актуальный"));
        assertTrue(list.get(5).isEducateCategory());
        assertTrue(list.get(6).isMarathon());

        // another block chosen in the settings gives its own categories, marked out of date
        ArrayList<String> guids = ServiceClass.getAllBlocksGuid(context);
        // Choosing the last block guid in BLOCK_PREF makes the list show that block's categories
        // marked out of date, and getTypeExist returns -1 for it.
        ServiceClass.setSharedPrefString(context.getString(R.string.BLOCK_PREF), guids.get(guids.size() - 1), context);
        list = ServiceClass.getAllCategories(context);
        assertTrue(list.get(1).getSmallText().endsWith(", устаревший"));
        assertEquals(-1, ServiceClass.getTypeExist(context));
    }

    @Test
    public void examHasTheLinkedQuestionCountEachWithOneTrueAnswer() {
        UniversalClass category = firstCategory();
        // The category maps to a logic id, which sets the exam at 10 questions with 2 allowed
        // errors.
        int logicId = ServiceClass.getLogicByCategoryId(context, category.getId());
        int count = ServiceClass.getQuestionsCountByLogicId(context, logicId);
        assertEquals(10, count);
        assertEquals(2, ServiceClass.getErrorCountByLogicId(context, logicId));

        ArrayList<QuestionClass> questions = ServiceClass.getTestQuestions(context, logicId, category.getId());
        assertEquals(count, questions.size());
        // Questions come back numbered from 1 in order, each with 3 answers of which exactly one
        // is true.
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(i + 1, questions.get(i).getNum());
            assertEquals(3, questions.get(i).getAnswers().size());
            assertEquals(1, trueCount(questions.get(i)));
        }
    }

    @Test
    public void periodicCheckTakesItsOwnLogicAndOnlyMarkedQuestions() {
        // TEST_TYPE_PREF set to 1 switches to the periodic check: getTypeExist reports 1, and the
        // category maps to a logic allowing 1 error, with its question count still matching the
        // fetched list.
        ServiceClass.setSharedPrefInt(context.getString(R.string.TEST_TYPE_PREF), 1, context);
        assertEquals(1, ServiceClass.getTypeExist(context));
        UniversalClass category = firstCategory();
        int logicId = ServiceClass.getLogicByCategoryId(context, category.getId());
        assertEquals(1, ServiceClass.getErrorCountByLogicId(context, logicId));

        ArrayList<QuestionClass> questions = ServiceClass.getTestQuestions(context, logicId, category.getId());
        assertEquals(ServiceClass.getQuestionsCountByLogicId(context, logicId), questions.size());
        // The same call returns fewer questions once LIST_TYPE_PREF is true, which restricts the
        // list to marked questions.
        ArrayList<UniversalClass> marked = ServiceClass.getQuestions(context, category.getId(), 0);
        ServiceClass.setSharedPrefBoolean(context.getString(R.string.LIST_TYPE_PREF), true, context);
        ArrayList<UniversalClass> onlyMarked = ServiceClass.getQuestions(context, category.getId(), 0);
        assertTrue(onlyMarked.size() < marked.size());
    }

    @Test
    public void educationStagesTakeTheNextQuestionsOfEachTheme() {
        String guid = firstCategory().getGuid();
        // The category has 3 stages: stage 1 gives 6 questions and stage 3 gives 12, with no guid
        // shared between them. Stage 2 (index 1) starts locked.
        assertEquals(3, ServiceClass.getMaxStageByCategoryGuid(context, guid));
        ArrayList<QuestionClass> first = ServiceClass.getEducateQuestions(context, guid, 1);
        ArrayList<QuestionClass> third = ServiceClass.getEducateQuestions(context, guid, 3);
        assertEquals(6, first.size());
        assertEquals(12, third.size());
        for (QuestionClass q : third) {
            for (QuestionClass p : first) {
                assertFalse(q.getGuid().equals(p.getGuid()));
            }
        }
        assertTrue(ServiceClass.getAllStages(context, guid).get(1).isLock());

        // Saving stage 2 as current unlocks it. The percentage of 20.0 saved for stage 1 reads
        // back as "80%".
        ServiceClass.saveCurrentEducateStage(context, guid, 2, false, false);
        ServiceClass.savePercentByCategoryGuid(context, guid, 1, 0, 20.0);
        assertEquals(2, ServiceClass.getCurrentStageByCategoryGuid(context, guid));
        assertEquals("80%", ServiceClass.getPercentCategoryEducateAsString(context, guid, 1));
        assertFalse(ServiceClass.getAllStages(context, guid).get(1).isLock());
        // clearEducate resets the current stage to 0.
        ServiceClass.clearEducate(context);
        assertEquals(0, ServiceClass.getCurrentStageByCategoryGuid(context, guid));
    }

    @Test
    public void favouritesAddedAndRemovedPersist() {
        UniversalClass category = firstCategory();
        String guid = ServiceClass.getQuestions(context, category.getId(), 0).get(0).getGuid();
        assertFalse(ServiceClass.isQuestInFavorite(context, guid));
        // addToFavorite stores the guid; favourites for the category then come back with it first
        // and 4 entries in total.
        ServiceClass.addToFavorite(context, guid);
        assertTrue(ServiceClass.isQuestInFavorite(context, guid));
        ArrayList<UniversalClass> favourites = ServiceClass.getFavoriteQuestions(context, ServiceClass.getAllFavoriteGuids(context), category.getId());
        assertEquals(guid, favourites.get(0).getGuid());
        assertEquals(4, favourites.size());
        // Removing the guid leaves no favourite guids.
        ServiceClass.removeFromFavorite(context, guid);
        assertFalse(ServiceClass.isQuestInFavorite(context, guid));
        assertTrue(ServiceClass.getAllFavoriteGuids(context).isEmpty());
    }

    @Test
    public void statisticsSavedForACategoryReadBackSummed() {
        String category = firstCategory().getGuid();
        StatisticClass statistic = new StatisticClass();
        statistic.setTestCount(4);
        statistic.setAcceptCount(3);
        ServiceClass.saveGlobalStatisticByCategoryGuid(context, statistic, category);
        // Theme T2 is saved twice, and only its latest save counts: 10 + 6 = 16 questions and 7 +
        // 5 = 12 right, not 21 and 17.
        ServiceClass.saveThemeStatistic(context, "T1", category, 10, 7);
        ServiceClass.saveThemeStatistic(context, "T2", category, 5, 5);
        ServiceClass.saveThemeStatistic(context, "T2", category, 6, 5);

        StatisticClass read = ServiceClass.getStatisticsByCategoryGuid(context, category);
        assertEquals(4, read.getTestCount());
        assertEquals(3, read.getAcceptCount());
        StatisticClass themes = ServiceClass.getThemeStatisticsByCategoryGuid(context, category);
        assertEquals(16, themes.getTestCount());
        assertEquals(12, themes.getAcceptCount());

        // clearAllStatistic zeroes the category's global record.
        ServiceClass.clearAllStatistic(context);
        assertEquals(0, ServiceClass.getStatisticsByCategoryGuid(context, category).getTestCount());
    }

    @Test
    public void oldStatisticMovesIntoTheTablesOnce() {
        // Old-format statistics JSON is placed in SAVE_SETTINGS, and the move is run twice. The
        // totals show it is applied once: 4 finished with 1 false gives 4 tests and 3 accepted,
        // and the theme's 3 right and 2 errors give 5 and 3.
        ServiceClass.setSharedPrefString(context.getString(R.string.SAVE_SETTINGS),
                "{\"sixClass\":{\"falseCount\":1,\"finishCount\":4,\"themeClasses\":[{\"themeEnum\":\"guns\",\"trues\":3,\"errors\":2}]}}", context);
        ServiceClass.saveOldStatistic(context);
        ServiceClass.saveOldStatistic(context);

        UniversalClass six = firstCategory();
        StatisticClass read = ServiceClass.getStatisticsByCategoryGuid(context, six.getGuid());
        assertEquals(4, read.getTestCount());
        assertEquals(3, read.getAcceptCount());
        StatisticClass themes = ServiceClass.getThemeStatisticsByCategoryGuid(context, six.getGuid());
        assertEquals(5, themes.getTestCount());
        assertEquals(3, themes.getAcceptCount());
    }

    @Test
    public void staleOrMissingDatabaseFileIsReplacedByTheAsset() throws Exception {
        // The first call creates the asset database. Overwriting its file with non-database bytes
        // does not break the next call, which still finds 2 blocks.
        assertNotNull(ServiceClass.getActualBlock(context).getGuid());
        FileOutputStream out = new FileOutputStream(context.getDatabasePath("ohrana.db"));
        out.write("not a database".getBytes());
        out.close();
        assertEquals(2, ServiceClass.getAllBlocks(context).size());

        assertFalse(ServiceClass.isQuestInFavorite(context, "G"));
        // After the user database file is deleted, adding and reading a favourite still succeed.
        assertTrue(context.getDatabasePath("user_security.db").delete());
        assertTrue(ServiceClass.addToFavorite(context, "G"));
        assertTrue(ServiceClass.isQuestInFavorite(context, "G"));
    }
}
