/*
 * Shows a favorites list in which each question header row is followed by its answer rows, and
 * lets the user search the list or remove a question with its star button. Two lists hold the
 * data: mOriginalUniversalClasses keeps the full set, and mUniversalClasses is what the
 * RecyclerView displays. swap refills both lists, while filterData rebuilds only the displayed one
 * from the full set. getItemViewType picks the header or answer layout from isHeader,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it with
 * HTML-rendered text sized by the saved font preference. A removal is confirmed in a dialog and
 * then handed to the OnStarClickListener.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Displayed rows, which may be filtered; every position passed to the RecyclerView callbacks
     * indexes this list.
     */
    private ArrayList<UniversalClass> mUniversalClasses = new ArrayList<>();
    /**
     * Unfiltered snapshot that filterData rebuilds from; only the constructor and swap change it.
     */
    private ArrayList<UniversalClass> mOriginalUniversalClasses = new ArrayList<>();
    private Context mContext;
    private OnStarClickListener mStarClickListener;
    private Activity mActivity;
    /**
     * Holds the most recent confirmation dialog; each star click creates a new one and replaces it
     * here.
     */
    public AlertDialog mDialog;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * When the argument is non-null, mUniversalClasses becomes that same list object, so later
     * swap and filterData calls change the caller's list, while mOriginalUniversalClasses gets its
     * own copy of the entries; a null argument leaves both lists empty.
     */
    public FavoriteAdapter(ArrayList<UniversalClass> universalClasses, Context context, Activity activity) {
        mContext = context;
        mOriginalUniversalClasses = new ArrayList<UniversalClass>();
        if (universalClasses != null){
            mUniversalClasses = universalClasses;
            mOriginalUniversalClasses.addAll(universalClasses);
        }
        mActivity = activity;
    }

    /**
     * The dialog's positive button calls this listener, so it has to be set before the user
     * confirms a removal.
     */
    public void setOnStarClickListener(OnStarClickListener value) {
        mStarClickListener = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_header_item, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item, parent, false);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position){
        // Header and answer rows need different layouts, so the type comes from the entry at that
        // position.
        UniversalClass universalClass = mUniversalClasses.get(position);
        return universalClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Counts header entries in the displayed list, so after filterData it returns the number of
     * matching questions rather than all favorites.
     */
    public int getQuestionCount(){
        int result = 0;
        for(UniversalClass u : mUniversalClasses){
            if(u.isHeader()){
                result++;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UniversalClass universalClass = mUniversalClasses.get(position);
        // The saved preference selects the text size: 1 is small, 2 medium, 3 large, and any other
        // value falls back to medium.
        int fontSizeInt = ServiceClass.getSharedPrefInt(mContext.getString(R.string.FONT_SIZE_PREF), mContext);
        if (holder instanceof FavoriteAdapter.HeaderViewHolder){
            // The number prefix is added only for display; filterData searches getText alone, so a
            // query that matches only the number finds nothing.
            final String header_text = universalClass.getNum() + ". " + universalClass.getText();
            // From API 24 on, fromHtml takes a mode flag; legacy mode keeps the parsing of the
            // one-argument call used below that level.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                ((HeaderViewHolder) holder).mHeaderText.setText(Html.fromHtml(header_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((HeaderViewHolder) holder).mHeaderText.setText(Html.fromHtml(header_text));
            }
            switch (fontSizeInt){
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
            ((HeaderViewHolder) holder).mStarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Удалить вопрос из избранного?");
                    builder.setPositiveButton(mContext.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only passes true and the header entry to the listener; the adapter
                            // itself removes nothing, so the caller must update the data, for
                            // example through swap.
                            mStarClickListener.onStarClick(true, universalClass);
                        }
                    });
                    // A null listener makes the negative button simply close the dialog.
                    builder.setNegativeButton(mContext.getString(R.string.no_text), null);
                    mDialog = builder.create();
                    mDialog.show();
                }
            });

        } else {
            String answer_text = universalClass.getNum() + ". " + universalClass.getText();
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                ((ItemViewHolder) holder).mAnswerText.setText(Html.fromHtml(answer_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((ItemViewHolder) holder).mAnswerText.setText(Html.fromHtml(answer_text));
            }
            // Both branches set a background, green for a correct answer and gray otherwise, so a
            // recycled answer row never keeps its previous entry's color.
            if(universalClass.isTrueResult()){
                // setBackground exists from API 16; older versions need setBackgroundDrawable.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    ((ItemViewHolder) holder).mAnswerText.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.color.ultraLightGreen, null));
                } else {
                    ((ItemViewHolder) holder).mAnswerText.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.color.ultraLightGreen, null));
                }
            } else {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    ((ItemViewHolder) holder).mAnswerText.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.color.backgroundGray, null));
                } else {
                    ((ItemViewHolder) holder).mAnswerText.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.color.backgroundGray, null));
                }
            }
            switch (fontSizeInt){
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

    /**
     * Copies the new entries into both lists, so any active filter is dropped and the full set is
     * shown until filterData runs again; data must not be the list object the adapter already
     * shows, or the clear empties it before it is copied.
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
     * Same count as getQuestionCount: header entries among the displayed rows.
     */
    public int getHeaderCount (){
        int result = 0;
        for(UniversalClass u : mUniversalClasses){
            if(u.isHeader()){
                result++;
            }
        }
        return result;
    }

    // Keeps whole question blocks (header plus its answers) in which any entry contains the query,
    // highlighting the matches.
    public void filterData(String query) {
        // Lowercasing here lets the contains check below ignore case, in line with the
        // case-insensitive highlighting.
        query = query.toLowerCase();
        mUniversalClasses.clear();

        if (query.isEmpty()) {
            // An empty query restores every entry without highlighting.
            mUniversalClasses.addAll(mOriginalUniversalClasses);

        } else {

            // Collects one header plus the answers that follow it; it is cleared and reused at
            // each new header.
            ArrayList<UniversalClass> questionBlock = new ArrayList<>();

            // Entries before the first header belong to no block, so they are dropped whenever the
            // query is non-empty.
            for(int i = 0; mOriginalUniversalClasses.size() > i; i++){
                if(mOriginalUniversalClasses.get(i).isHeader()){
                    questionBlock.clear();
                    questionBlock.add(mOriginalUniversalClasses.get(i));
                    // Scans forward to the next header and sets i to the last answer's index, so
                    // the outer i++ lands on that header and each block is read once. Example: for
                    // H1, a, b, H2, c, the outer loop starts only at indexes 0 and 3.
                    for(int a = i + 1; mOriginalUniversalClasses.size() > a; a++){
                        if(mOriginalUniversalClasses.get(a).isHeader()){
                            i = a - 1;
                            break;
                        } else {
                            questionBlock.add(mOriginalUniversalClasses.get(a));
                            // A block that runs to the end of the list has no next header, so i
                            // moves to the last index and the outer loop ends.
                            if((mOriginalUniversalClasses.size() - 1) == a){
                                i = mOriginalUniversalClasses.size() - 1;
                            }
                        }
                    }
                }
                // A block is kept when any one of its entries matches, header or answer; all of
                // its entries are then added, and the break stops after the first match so the
                // block is not added twice.
                for(int b = 0; questionBlock.size() > b; b++){
                    String originalString = questionBlock.get(b).getText();
                    if(originalString.toLowerCase().contains(query)){
                        for(int r = 0; questionBlock.size() > r; r++){
                            // The highlighted text goes into a copy, so the entries of
                            // mOriginalUniversalClasses keep their plain text.
                            String replace = replaceAllHTML(query, questionBlock.get(r).getText(), true);
                            mUniversalClasses.add(questionBlock.get(r).copyWithText(replace));
                        }
                        break;
                    }
                }
            }
        }

        // Filtering replaces the whole displayed list, so a full refresh is needed.
        notifyDataSetChanged();
    }

    // Wraps every occurrence of findText in a colored <font> tag.
    private String replaceAllHTML (String findText, String string, boolean isCaseInsensitive){
        // Null text gives null; an empty query, or one longer than the text, leaves the text
        // unchanged.
        if (string == null)
        {
            return null;
        }
        else if (findText == null || findText.length() == 0)
        {
            return string;
        }

        else if (findText.length() > string.length())
        {
            return string;
        }

        int counter = 0;
        String thePart;
        // Walks the text one position at a time and compares a window as long as findText at each
        // position.
        while (counter < string.length())
        {
            // Stops once fewer characters remain than findText has, since no match can start
            // there.
            if (string.substring(counter).length() >= findText.length())
            {
                thePart = string.substring(counter, findText.length() + counter);
            }
            else
            {
                break;
            }

            if (isCaseInsensitive ? thePart.equalsIgnoreCase(findText) : thePart.equals(findText))
            {
                // The tag wraps thePart as taken from the text, so the original letter case is
                // kept even though the query was lowercased.
                String replace = "<font color='#FFB300'>" + thePart + "</font>";
                String prefix = string.substring(0, counter);
                String suffix = string.substring(findText.length() + counter);
                string = prefix + replace + suffix;
                // Jumps past the inserted tag so its own characters are never matched. Example:
                // "ab" in "xaby" matches at 1, the text becomes x, the tagged ab, then y, and
                // counter moves to the y. Overlapping matches are skipped: in "aaa", "aa" wraps
                // only the first two letters.
                counter += replace.length();
                continue;
            }
            counter++;
        }
        return string;
    }

    /**
     * Header row: the numbered question text and the star button that starts a removal.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;
        ImageButton mStarImage;

        HeaderViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.questionFavoriteText);
            mStarImage = view.findViewById(R.id.starImageButton);
        }
    }

    /**
     * Answer row: a single text whose background marks correct answers.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mAnswerText;

        ItemViewHolder(View view) {
            super(view);
            mAnswerText = view.findViewById(R.id.answerFavoriteItem);

        }
    }
}
