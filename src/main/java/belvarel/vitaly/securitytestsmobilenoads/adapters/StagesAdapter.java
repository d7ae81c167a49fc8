/*
 * Shows one card per StageClass in a RecyclerView and reports taps to an OnStageItemClickListener.
 * A locked stage shows only the lock image. An unlocked stage shows the best-result text and
 * percent, plus a check or forward image derived from ServiceClass's current stage for the stage's
 * category. It also shows a save image when the test stored under JSON_EDUCATE_PREF matches this
 * category and stage. The constructor keeps the passed list itself, and swap refills it in place.
 */
package belvarel.vitaly.securitytestsmobilenoads.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.StageClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnStageItemClickListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class StagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the constructor received; swap clears and refills it, so the caller's list
     * changes too.
     */
    private ArrayList<StageClass> mStageClasses = new ArrayList<>();
    private OnStageItemClickListener mClickListener;
    private Context mContext;

    public StagesAdapter(ArrayList<StageClass> stageClasses, Context context, OnStageItemClickListener listener) {
        mStageClasses = stageClasses;
        mClickListener = listener;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stage_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final StageClass stageClass = mStageClasses.get(position);
        // Card title is the fixed prefix followed by the stage number.
        final String text_main = "Этап " + stageClass.getNum();

        ((ItemViewHolder) holder).bind(stageClass, mClickListener);

        ((ItemViewHolder) holder).mNameStage.setText(text_main);
        ((ItemViewHolder) holder).mThemesName.setText(stageClass.getThemesText());
        ((ItemViewHolder) holder).mPercentText.setText(stageClass.getPercentText());

        // Every image and text visibility is set in both branches, so a recycled card never keeps
        // the state of a stage bound earlier.
        if (stageClass.isLock()) {
            ((ItemViewHolder) holder).mLockImage.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).mBestText.setVisibility(View.GONE);
            ((ItemViewHolder) holder).mPercentText.setVisibility(View.GONE);
            ((ItemViewHolder) holder).mCheckImage.setVisibility(View.GONE);
            ((ItemViewHolder) holder).mSaveImage.setVisibility(View.GONE);

        } else {
            ((ItemViewHolder) holder).mLockImage.setVisibility(View.GONE);
            ((ItemViewHolder) holder).mBestText.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).mPercentText.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).mCheckImage.setVisibility(View.VISIBLE);

            // The saved test is read and parsed with Gson on each bind of an unlocked stage; a
            // null or empty string hides the save image.
            String oldTest = ServiceClass.getSharedPrefString(mContext.getString(R.string.JSON_EDUCATE_PREF), mContext.getApplicationContext());
            if (oldTest != null && !oldTest.equals("")) {
                Gson gson = new GsonBuilder().create();
                TestClass testClass = gson.fromJson(oldTest, TestClass.class);

                // The save image shows only when both the category guid and the stage number equal
                // those of the saved test.
                if (stageClass.getChooseGuid().equals(testClass.getChooseCategoryGuid()) &&
                        stageClass.getNum() == testClass.getCurrentStage()) {
                    ((ItemViewHolder) holder).mSaveImage.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).mSaveImage.setVisibility(View.GONE);
                }
            } else {
                ((ItemViewHolder) holder).mSaveImage.setVisibility(View.GONE);
            }

            // The check circle appears when the current stage is non-zero and differs from this
            // stage; otherwise the forward arrow appears. With current stage 3, stage 1 shows the
            // check circle and stage 3 the arrow; with 0 every stage shows the arrow.
            final int current_stage = ServiceClass.getCurrentStageByCategoryGuid(mContext, stageClass.getChooseGuid());
            if ((current_stage != stageClass.getNum()) && (current_stage != 0)) {
                ((ItemViewHolder) holder).mCheckImage.setImageDrawable(
                        ResourcesCompat.getDrawable(mContext.getResources(),
                                R.drawable.svg_check_circle, null));
            } else {
                ((ItemViewHolder) holder).mCheckImage.setImageDrawable(
                        ResourcesCompat.getDrawable(mContext.getResources(),
                                R.drawable.svg_forward, null));
            }
        }

        ((ItemViewHolder) holder).mMainLayout.setEnabled(true);
        ((ItemViewHolder) holder).mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel disables itself before notifying, so further taps on it do nothing
                // until the next bind sets it enabled again.
                view.setEnabled(false);
                mClickListener.onItemClick(stageClass, view);
            }
        });
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mLockImage;
        ImageView mCheckImage;
        ImageView mSaveImage;

        RelativeLayout mMainLayout;
        LinearLayout mResultLayout;
        TextView mNameStage;
        TextView mThemesName;
        TextView mPercentText;
        TextView mBestText;

        ItemViewHolder(View view) {
            super(view);
            mLockImage = view.findViewById(R.id.lockImageView);
            mCheckImage = view.findViewById(R.id.checkImage);
            mSaveImage = view.findViewById(R.id.saveImage);
            mMainLayout = view.findViewById(R.id.mainStagePanel);
            mResultLayout = view.findViewById(R.id.stageResultPanel);
            mNameStage = view.findViewById(R.id.stageMainText);
            mThemesName = view.findViewById(R.id.themesMainStage);
            mPercentText = view.findViewById(R.id.bestStagePercentText);
            mBestText = view.findViewById(R.id.bestText);
        }

        /**
         * Sets a listener on the whole item view that passes the stage and the tapped view;
         * onBindViewHolder separately sets one on mMainLayout, which disables itself first.
         */
        void bind(final StageClass item, final OnStageItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, v);
                }
            });
        }
    }

    /**
     * data must not be null; its entries replace the current ones and the whole list is redrawn.
     */
    public void swap(ArrayList<StageClass> data) {
        mStageClasses.clear();
        mStageClasses.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mStageClasses.size();
    }
}
