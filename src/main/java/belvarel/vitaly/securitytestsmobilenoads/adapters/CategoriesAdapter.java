/*
 * Shows categories in a RecyclerView as header rows and category rows, and styles each category
 * row by its kind: ordinary categories get a colour chosen by number, marathon rows a fixed
 * colour, and training rows a fixed colour plus a progress percent. The percent comes from
 * getPercent, which reads saved preferences through ServiceClass to pick one category guid and
 * then turns its stage numbers into text. Clicking a row disables it and calls the listener; the
 * row is enabled again the next time it is bound, for example after swap refills the list and
 * notifies the view.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnCategoryItemClickListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private OnCategoryItemClickListener mClickListener;

    public AlertDialog mDialog;

    /**
     * Overwritten by the constructor, so the adapter holds the caller's list, and swap clears and
     * refills that same object.
     */
    private ArrayList<CategoryClass> mCategoryClasses = new ArrayList<>();

    public CategoriesAdapter(ArrayList<CategoryClass> categoryClasses, Context context, Activity activity,
                             OnCategoryItemClickListener listener) {
        // Keeps references only; the context is used for assets, colours, string resources and the
        // preferences read in getPercent.
        mCategoryClasses = categoryClasses;
        mClickListener = listener;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than TYPE_HEADER gets the category row layout.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_header_item, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position needs a non-null CategoryClass, since isHeader is called on it directly.
        CategoryClass categoryClass = mCategoryClasses.get(position);
        return categoryClass.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryClass categoryClass = mCategoryClasses.get(position);
        // Branches on the holder class, which matches the view type because onCreateViewHolder
        // builds a HeaderViewHolder only for header positions.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).mHeaderText.setText(categoryClass.getName());
        } else {
            // Loads the light font from assets on every item bind and applies it to the name and
            // percent text; the small text keeps the font from its layout.
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");

            ((ItemViewHolder) holder).mNameCategory.setTypeface(font);
            ((ItemViewHolder) holder).mAdvancedCategoryText.setTypeface(font);
            ((ItemViewHolder) holder).bind(categoryClass, mClickListener);
            ((ItemViewHolder) holder).mNameCategory.setText(categoryClass.getName());
            ((ItemViewHolder)holder).mSmallCategoryText.setVisibility(View.VISIBLE);
            ((ItemViewHolder)holder).mSmallCategoryText.setText(categoryClass.getSmallText());

            // The attention icon is shown only for categories that are not actual, and is hidden
            // in the other case because a recycled row may still show it.
            if (!categoryClass.isActual()) {
                ((ItemViewHolder)holder).mAttentionCategory.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder)holder).mAttentionCategory.setVisibility(View.GONE);
            }

            // Ordinary categories are coloured by number 1 to 3. Any other number leaves whatever
            // background the recycled row had. The percent panel is hidden, since a recycled
            // training row would still show its percent.
            if (!categoryClass.isMarathon() && !categoryClass.isEducateCategory()) {
                ((ItemViewHolder)holder).mAdvancedLayout.setVisibility(View.GONE);
                // For example num 2 paints the colour panel blue.
                switch (categoryClass.getNum()) {
                    case 1:
                        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                        // setBackgroundDrawable; both receive the colour resource loaded as a
                        // drawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ItemViewHolder)holder).mColorFrame.setBackground(ResourcesCompat.getDrawable(mContext
                                    .getResources(), R.color.colorRed, null));
                        } else {
                            ((ItemViewHolder)holder).mColorFrame.setBackgroundDrawable(ResourcesCompat
                                    .getDrawable(mContext
                                            .getResources(), R.color.colorRed, null));
                        }
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ItemViewHolder)holder).mColorFrame.setBackground(ResourcesCompat.getDrawable(mContext
                                    .getResources(), R.color.colorBlue, null));
                        } else {
                            ((ItemViewHolder)holder).mColorFrame.setBackgroundDrawable(ResourcesCompat
                                    .getDrawable(mContext
                                            .getResources(), R.color.colorBlue, null));
                        }
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ((ItemViewHolder)holder).mColorFrame.setBackground(ResourcesCompat.getDrawable(mContext
                                    .getResources(), R.color.colorLightGreen, null));
                        } else {
                            ((ItemViewHolder)holder).mColorFrame.setBackgroundDrawable(ResourcesCompat
                                    .getDrawable(mContext
                                            .getResources(), R.color.colorLightGreen, null));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Checked before the marathon case, so a category flagged as both marathon and
                // training is drawn as a training row with the percent.
                if (categoryClass.isEducateCategory()){
                    // Computed on each bind of a training row from the preferences current at that
                    // moment. getPercent reads nothing from the category, so every training row
                    // shows the same value.
                    final String advString = getPercent();

                    ((ItemViewHolder)holder).mAdvancedCategoryText.setText(advString);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((ItemViewHolder)holder).mColorFrame.setBackground(
                                ResourcesCompat.getDrawable(mContext.getResources(),
                                        R.color.colorPrimary, null));
                    } else {
                        ((ItemViewHolder)holder).mColorFrame.setBackgroundDrawable(ResourcesCompat
                                .getDrawable(mContext.getResources(),
                                        R.color.colorPrimary, null));
                    }

                    ((ItemViewHolder)holder).mAdvancedLayout.setVisibility(View.VISIBLE);

                } else {
                    ((ItemViewHolder)holder).mAdvancedCategoryText.setText(null);
                    // Marathon rows clear the percent text and hide its panel, so a recycled
                    // training row loses its percent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((ItemViewHolder)holder).mColorFrame.setBackground(ResourcesCompat.getDrawable(mContext
                                .getResources(), R.color.colorPrimaryDark, null));
                    } else {
                        ((ItemViewHolder)holder).mColorFrame.setBackgroundDrawable(
                                ResourcesCompat.getDrawable(mContext.getResources(),
                                        R.color.colorPrimaryDark, null));
                    }
                    ((ItemViewHolder)holder).mAdvancedLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    // Training progress of the chosen category as a percent string
    private String getPercent() {
        // Ends as a guid, an empty string or null: branches that find no block at all leave it
        // empty, while branches asking a found block for its top category set null when there is
        // none.
        String category_guid = "";
        String chooseCategoryGuid = "";
        String block_guid;

        category_guid = ServiceClass.getSharedPrefString(mContext.getString(R.string.EDUCATE_CATEGORY_GUID_PREF),
                mContext);
        // With a saved training category, the saved block is checked first.
        if (category_guid != null && !category_guid.equals("")) {
            block_guid = ServiceClass.getSharedPrefString(mContext.getString(R.string.BLOCK_PREF), mContext);
            if (block_guid != null && !block_guid.equals("")) {
                BlockClass blockClass = ServiceClass.getBlockByGuid(mContext, block_guid);
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(mContext, category_guid);

                if (blockClass != null) {
                    // Keeps the saved category when it belongs to no block (id 0) or to the saved
                    // block. Example: a category in block 3 is kept when the saved block's id is
                    // 3; with id 5 the top category of block 5 is used instead, or an empty guid
                    // if block 5 has none.
                    if (category_block_id == 0 || category_block_id == blockClass.getId()) {
                        chooseCategoryGuid = category_guid;
                    } else {
                        UniversalClass categoryTop = ServiceClass.getTopCategoryFromBlock(mContext,
                                blockClass.getId());
                        if (categoryTop == null) {
                            chooseCategoryGuid = "";
                        } else {
                            chooseCategoryGuid = categoryTop.getGuid();
                        }
                    }
                } else {
                    // A saved block guid that matches no block keeps the saved category without
                    // any block test; getActualBlock is not consulted here.
                    chooseCategoryGuid = category_guid;
                }

            } else {
                // Without a saved block, the same test is made against getActualBlock.
                BlockClass actualBlock = ServiceClass.getActualBlock(mContext);
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(mContext, category_guid);

                if (actualBlock != null) {
                    if (category_block_id == 0 || category_block_id == actualBlock.getId()) {
                        chooseCategoryGuid = category_guid;
                    } else {
                        UniversalClass categoryTop = ServiceClass.getTopCategoryFromBlock(mContext,
                                actualBlock.getId());
                        if (categoryTop == null) {
                            chooseCategoryGuid = "";
                        } else {
                            chooseCategoryGuid = categoryTop.getGuid();
                        }
                    }
                } else {
                    // With no actual block, the saved category is kept.
                    chooseCategoryGuid = category_guid;
                }
            }
        } else {
            // With no saved category, a guid can only come from a block's top category.
            block_guid = ServiceClass.getSharedPrefString(mContext.getString(R.string.BLOCK_PREF), mContext);
            if (block_guid != null && !block_guid.equals("")) {
                BlockClass blockClass = ServiceClass.getBlockByGuid(mContext, block_guid);

                if (blockClass != null) {
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(mContext, blockClass
                            .getId());
                    if (categoryClass == null) {
                        chooseCategoryGuid = null;
                    } else {
                        chooseCategoryGuid = categoryClass.getGuid();
                    }
                } else {
                    // A saved block guid that matches no block falls back to the actual block's
                    // top category; if there is no actual block either, the guid stays empty.
                    BlockClass actualBlock = ServiceClass.getActualBlock(mContext);

                    if (actualBlock != null) {
                        final UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(mContext,
                                actualBlock.getId());
                        if (categoryClass == null) {
                            chooseCategoryGuid = null;
                        } else {
                            chooseCategoryGuid = categoryClass.getGuid();
                        }
                    }
                }
            } else {
                // Nothing saved: the actual block's top category is used, and the guid stays empty
                // when there is no actual block.
                BlockClass actualBlock = ServiceClass.getActualBlock(mContext);
                if (actualBlock != null) {
                    final UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(mContext,
                            actualBlock.getId());
                    if (categoryClass == null) {
                        chooseCategoryGuid = null;
                    } else {
                        chooseCategoryGuid = categoryClass.getGuid();
                    }
                }
            }
        }

        // A finished training shows 100% without reading stage numbers.
        boolean isEducateFinish = ServiceClass.isEducateFinishByCategoryGuid(mContext, chooseCategoryGuid);

        String s;

        if (isEducateFinish) {
            s = "100%";
        } else {
            int stage_num = ServiceClass.getCurrentStageByCategoryGuid(mContext, chooseCategoryGuid);
            int all_stage_count = ServiceClass.getMaxStageByCategoryGuid(mContext, chooseCategoryGuid);
            // A zero stage count returns 0% before the division below is reached.
            if (all_stage_count == 0) {
                s = "0%";
            } else {
                // Stage numbers are treated as starting at 1, so being on stage 1 means nothing is
                // done yet; stage 0 also shows 0%.
                if ((stage_num == 1) || (stage_num == 0)) {
                    s = "0%";
                } else {
                    // Counts the stages before the current one as done: stage 3 of 8 gives (3 - 1)
                    // / 8 * 100 = 25.0, and stage 2 of 3 gives 33.33.
                    Double resultDouble = ((double) (stage_num - 1) / all_stage_count) * 100.0;

                    // "%.0f" rounds to a whole number with no decimals, so 33.33 becomes "33" and
                    // 66.67 becomes "67" before the percent sign is appended; the default locale
                    // decides which digit characters are used.
                    s = String.format(Locale.getDefault(), "%.0f", Double.isNaN(resultDouble) ? 0 : resultDouble) + "%";
                }
            }
        }

        return s;
    }

    /**
     * Clears before copying data in, then notifyDataSetChanged rebinds every visible row, which
     * also re-enables clicked rows. The list changed is the one passed to the constructor.
     */
    public void swap(ArrayList<CategoryClass> data) {
        mCategoryClasses.clear();
        mCategoryClasses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCategoryClasses.size();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeaderText;

        /**
         * Looks up the header TextView once, when the holder is created.
         */
        HeaderViewHolder(View view) {
            super(view);
            mHeaderText = view.findViewById(R.id.headerCategoryText);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mColorFrame;
        TextView mNameCategory;
        ImageView mAttentionCategory;
        RelativeLayout mAdvancedLayout;
        TextView mAdvancedCategoryText;
        TextView mSmallCategoryText;

        /**
         * Finds the six row views once; onBindViewHolder sets each of their visibility, text or
         * background again on every bind.
         */
        ItemViewHolder(View view){
            super(view);

            mAttentionCategory = view.findViewById(R.id.attentionImageView);
            mAdvancedLayout = view.findViewById(R.id.advancedInfoLayout);
            mColorFrame = view.findViewById(R.id.colorCategoryPanel);
            mAdvancedCategoryText = view.findViewById(R.id.advancedCategoryText);
            mNameCategory = view.findViewById(R.id.nameCategoryText);
            mSmallCategoryText = view.findViewById(R.id.smallCategoryText);
        }

        /**
         * Re-enables the row on every bind because a click leaves it disabled; without this, a
         * clicked row that is recycled would stay unclickable.
         */
        void bind(final CategoryClass item, final OnCategoryItemClickListener listener) {
            itemView.setEnabled(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the row before calling the listener means further taps fire
                    // nothing until the row is bound again, so each bind allows at most one
                    // onItemClick.
                    v.setEnabled(false);
                    listener.onItemClick(item);
                }
            });
        }
    }
}
