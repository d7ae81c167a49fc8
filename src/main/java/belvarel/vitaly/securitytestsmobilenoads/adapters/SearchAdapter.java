/*
 * Shows a searchable list in a RecyclerView. Each header row (UniversalClass.isHeader()) and the
 * rows after it, up to the next header, form one block. mUniversalClasses holds what is displayed,
 * and mOriginalUniversalClasses is the full set that filterData rebuilds the display from.
 * filterData keeps each block in which any row's text contains the query and wraps every match in
 * a font tag. onBindViewHolder parses row text as HTML, so that tag shows as coloured text. swap
 * replaces both lists, and after swap or filterData the whole list is redrawn.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Displayed rows; filterData and swap clear and refill this list in place, and when the
     * constructor got a non-null list this is that same list object, so the caller's list changes
     * too.
     */
    private ArrayList<UniversalClass> mUniversalClasses = new ArrayList<>();
    /**
     * Unfiltered set that every filterData call starts from; only the constructor and swap fill
     * it.
     */
    private ArrayList<UniversalClass> mOriginalUniversalClasses = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType and used by onCreateViewHolder to choose the
     * layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;

    /**
     * With a null list the displayed list stays the empty one from the field initializer, so
     * nothing is shown until swap is called.
     */
    public SearchAdapter(ArrayList<UniversalClass> universalClasses, Context context) {
        mContext = context;
        mOriginalUniversalClasses = new ArrayList<>();
        if (universalClasses != null) {
            mUniversalClasses = universalClasses;
            mOriginalUniversalClasses.addAll(universalClasses);
        }
    }

    /**
     * Headers get search_header_item with a HeaderViewHolder and every other type gets search_item
     * with an ItemViewHolder; onBindViewHolder later tells them apart by holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the displayed list, so the type follows the current filter.
        final UniversalClass universalClass = mUniversalClasses.get(position);
        return universalClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Counts header rows in the displayed list, so after filterData it gives the number of
     * matching blocks rather than the total; a filtered list [H1, A1, H2, A2, A3] gives 2.
     */
    public int getQuestionCount() {
        int result=0;

        for (UniversalClass u: mUniversalClasses) {
            if (u.isHeader()==true) result++;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UniversalClass universalClass = mUniversalClasses.get(position);

        // Read from shared preferences on every bind, so a changed font size applies to rows bound
        // after the change.
        final int fontSizeInt = ServiceClass.getSharedPrefInt(mContext.getString(R.string.FONT_SIZE_PREF), mContext);

        if (holder instanceof HeaderViewHolder) {
            // Number and text are joined, so 12 and "Text" give "12. Text", then parsed as HTML so
            // highlight tags added by filterData render as colour instead of literal markup.
            final String header_text = universalClass.getNum() + ". " + universalClass.getText();
            // The FROM_HTML_MODE_LEGACY overload exists from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((HeaderViewHolder) holder).mHeaderText.setText(Html.fromHtml(header_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((HeaderViewHolder) holder).mHeaderText.setText(Html.fromHtml(header_text));
            }

            // Preference values 1, 2 and 3 map to the small, medium and large integer resources;
            // any other value falls back to medium.
            switch (fontSizeInt) {
                case 1:
                    ((HeaderViewHolder) holder).mHeaderText.setTextSize(mContext.getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                    break;
                case 2:
                    ((HeaderViewHolder) holder).mHeaderText.setTextSize(mContext.getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                    break;
                case 3:
                    ((HeaderViewHolder) holder).mHeaderText.setTextSize(mContext.getResources().getInteger(R.integer.LARGE_TEXT_SIZE));
                    break;
                default:
                    ((HeaderViewHolder) holder).mHeaderText.setTextSize(mContext.getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                    break;
            }

        } else {
            final String answer_text = universalClass.getNum() + ". " + universalClass.getText();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((ItemViewHolder) holder).mAnswerText.setText(Html.fromHtml(answer_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((ItemViewHolder) holder).mAnswerText.setText(Html.fromHtml(answer_text));
            }

            // A background is set in both branches so a recycled view never keeps the colour of
            // the row it showed before.
            if (universalClass.isTrueResult()) {
                // setBackground needs API 16; earlier versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((ItemViewHolder) holder).mAnswerText.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.color.ultraLightGreen, null));
                } else {
                    ((ItemViewHolder) holder).mAnswerText.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.color.ultraLightGreen, null));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((ItemViewHolder) holder).mAnswerText.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.color.backgroundGray, null));
                } else {
                    ((ItemViewHolder) holder).mAnswerText.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.color.backgroundGray, null));
                }
            }

            // Same font-size mapping as for header rows.
            switch (fontSizeInt) {
                case 1:
                    ((ItemViewHolder) holder).mAnswerText.setTextSize(mContext.getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                    break;
                case 2:
                    ((ItemViewHolder) holder).mAnswerText.setTextSize(mContext.getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                    break;
                case 3:
                    ((ItemViewHolder) holder).mAnswerText.setTextSize(mContext.getResources().getInteger(R.integer.LARGE_TEXT_SIZE));
                    break;
                default:
                    ((ItemViewHolder) holder).mAnswerText.setTextSize(mContext.getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                    break;
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mAnswerText;

        ItemViewHolder(View view) {
            super(view);
            mAnswerText = view.findViewById(R.id.answerSearchText);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;

        HeaderViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.questionSearchText);
        }
    }

    /**
     * Replaces both the displayed and unfiltered lists with the contents of data, which also drops
     * any active filter; data must not be null because addAll is called on it.
     */
    public void swap(ArrayList<UniversalClass> data) {
        mUniversalClasses.clear();
        mUniversalClasses.addAll(data);
        mOriginalUniversalClasses.clear();
        mOriginalUniversalClasses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUniversalClasses.size();
    }

    /**
     * query must not be null; matching is case-insensitive through lower-casing, and an empty
     * query restores the full list.
     */
    public void filterData(String query) {
        query = query.toLowerCase();

        // Only the displayed list is cleared, so repeated filtering always starts from the full
        // unfiltered set.
        mUniversalClasses.clear();
        if (query.isEmpty()) {

            mUniversalClasses.addAll(mOriginalUniversalClasses);

        } else {
            // блок для вопроса с ключом и его вариантами ответов
            ArrayList<UniversalClass> questionBlock = new ArrayList<>();
            // At each header, the header and its following non-header rows are gathered into
            // questionBlock, then i jumps so the loop's i++ lands on the next header. For [H1, A1,
            // A2, H2, A3], i=0 gives block [H1, A1, A2] with i set to 2; i=3 gives [H2, A3] with i
            // set to 4, ending the loop. Rows before the first header leave questionBlock empty
            // and are never shown while a query is set.
            for (int i = 0; mOriginalUniversalClasses.size() > i; i++) {
                if (mOriginalUniversalClasses.get(i).isHeader()) { // если является заголовком, то очищаем блок и добавляем этот заголовок
                    questionBlock.clear();
                    questionBlock.add(mOriginalUniversalClasses.get(i));

                    for (int a = i + 1; mOriginalUniversalClasses.size() > a; a++) {
                        if (mOriginalUniversalClasses.get(a).isHeader()) { //если доходим до следующего заголовка, то выходим из цикла
                            // One before the header because the outer for increments i next.
                            i = a - 1; // перемещаем шаг поиска на ту позицию, на которой нашли следующий заголовок
                            break;
                        }
                        questionBlock.add(mOriginalUniversalClasses.get(a)); // пока не нашли следующий заголовок добавляем ответы
                        // A block that runs to the end of the list moves i to the last index, so
                        // the outer loop stops after this pass.
                        if (mOriginalUniversalClasses.size() - 1 == a) { //если дошли до конца массива, ставим шаг поиска на последнюю позицию
                            i = mOriginalUniversalClasses.size() - 1;
                        }
                    }
                }

                // Rows are checked in order and the scan stops at the first hit, so a block is
                // added at most once even when several of its rows match.
                for (int b = 0; questionBlock.size() > b; b++) {
                    final String originalString = questionBlock.get(b).getText();
                    // The original text is searched, and a hit in any row of the block keeps the
                    // whole block. The highlighted rows are copies, so the originals stay plain.
                    if (originalString.toLowerCase().contains(query)) { //при совпадении добавляем все вопросы и ответы в общий массив
                        for (int r = 0; questionBlock.size() > r; r++) {
                            // The lower-cased query is passed; replaceAllHTML compares ignoring
                            // case and keeps the row's own casing inside the tag.
                            final String replace = replaceAllHTML(query, questionBlock.get(r).getText(), true);
                            mUniversalClasses.add(questionBlock.get(r).copyWithText(replace));
                        }

                        break; //выходим из цикла, так как дальше уже нет смысла проверять элементы в блоке
                    }
                }
            }
        }
        // The whole list is redrawn because rows are rebuilt, not moved.
        notifyDataSetChanged();
    }

    /**
     * Wraps every non-overlapping occurrence of findText in string with a font tag, scanning left
     * to right. Returns null for a null string, and returns the string unchanged for a null, empty
     * or longer findText.
     */
    private String replaceAllHTML(String findText, String string, boolean isCaseInsensitive) {
        if (string == null)
            return null;
        if (findText == null || findText.length() == 0)
            return string;

        if (findText.length() > string.length())
            return string;

        int counter = 0;
        String replace;
        // Continues while at least findText.length() characters remain from counter onward.
        while ((counter < string.length()) && (string.substring(counter).length() >= findText.length())) {

            String substringText = string.substring(counter, findText.length() + counter);

            if (isCaseInsensitive) {
                if (substringText.equalsIgnoreCase(findText)) {
                    replace = "<font color='#FFB300'>" + substringText + "</font>";
                    // After a hit, counter moves past the inserted markup so neither the tag nor
                    // the matched text is scanned again. For findText "ab" in "xAby", counter 1
                    // reads "Ab", which matches; the string becomes x<font
                    // color='#FFB300'>Ab</font>y. Counter then lands on the final "y", which is
                    // too short to match, so the loop ends.
                    string = string.substring(0, counter) + replace + string.substring(findText.length() + counter);
                    counter += replace.length();
                } else
                    counter++;
            } else {

                // Case-sensitive form of the same step; filterData always passes true, so this
                // branch is not reached from it.
                if (substringText.equals(findText)) {
                    replace = "<font color='#FFB300'>" + substringText + "</font>";
                    string = string.substring(0, counter) + replace + string.substring(findText.length() + counter);
                    counter += replace.length();
                } else
                    counter++;
            }
        }
        return string;
    }
}
