/*
 * Binds crops to rows that show a name and a Ken Burns slideshow of the crop's image paths. The
 * paths come from a map keyed by crop uid and supplied by the caller with the list. Each bind
 * builds a new LoopViewPager with one page per path and puts it into the row's frame. The pager's
 * page selection drives which slide kenBurnsView shows. Row height depends on how many crops there
 * are, and taps go to the listener.
 */
package com.elrero.disagro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrero.disagro.R;
import com.elrero.disagro.helpers.KenBurnsView;
import com.elrero.disagro.helpers.LoopViewPager;
import com.elrero.disagro.models.Cultivo;

import java.util.ArrayList;
import java.util.HashMap;

public class CultivosAdapter extends RecyclerView.Adapter<CultivosAdapter.ViewHolder> {

    private ArrayList<Cultivo> mCultivos;

    /**
     * Crop uid to a list of image path strings; a value that is not an ArrayList of String fails
     * at the cast in onBindViewHolder.
     */
    HashMap<String,Object> mImagenesPaths = new HashMap<String,Object>();

    Context mContext;

    OnItemClickListener mItemClickListener;

    /**
     * Base height in pixels; rows take 66% of it for a single crop and 33% otherwise.
     */
    int mHeight = 0;

    // Provide a suitable constructor (depends on the kind of dataset)
    public CultivosAdapter(Context context, ArrayList<Cultivo> myDataset, HashMap<String,Object> mImagenes, int height) {
        this.mContext = context;
        this.mCultivos = myDataset;
        this.mImagenesPaths = mImagenes;
        this.mHeight = height;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public LinearLayout mainHolder;
        public TextView cultivoLbl;
        KenBurnsView kenBurnsView;
        FrameLayout viewPagerFrame;
        RelativeLayout mainRV;

        public ViewHolder(View v) {
            super(v);

            mainHolder = v.findViewById(R.id.mainHolder);
            cultivoLbl = v.findViewById(R.id.cultivoLbl);
            kenBurnsView = v.findViewById(R.id.kenBurnsView);
            viewPagerFrame = v.findViewById(R.id.view_pager_frame);
            mainRV = v.findViewById(R.id.mainRV);

            mainHolder.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if(mItemClickListener!=null){
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CultivosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cultivo, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Cultivo cultivo = mCultivos.get(position);

        // With mHeight 1920, one crop gets 1920*66/100 = 1267 px and each of several crops gets
        // 1920*33/100 = 633 px; integer division drops the fraction.
        if (mCultivos.size()==1){
            holder.mainRV.getLayoutParams().height = mHeight*66/100;
            holder.mainRV.requestLayout();
        }else{
            holder.mainRV.getLayoutParams().height = mHeight*33/100;
            holder.mainRV.requestLayout();
        }

        holder.cultivoLbl.setText(cultivo.getNombre());

        holder.kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each slide is shown for 5000 ms, with a 500 ms fade between slides.
        holder.kenBurnsView.setSwapMs(5000);
        holder.kenBurnsView.setFadeInOutMs(500);

        // A crop without images has no entry here and gets an empty slideshow.
        ArrayList<String> paths = (ArrayList<String>)mImagenesPaths.get(cultivo.getUid());
        if (paths == null) {
            paths = new ArrayList<>();
        }

        // kenBurnsView gets its own copy, so changes on either side leave the map's list
        // untouched.
        ArrayList<String> solidPaths = new ArrayList<>(paths);

        holder.kenBurnsView.loadStrings(solidPaths);

        LoopViewPager.LoopViewPagerListener lvpListener = new LoopViewPager.LoopViewPagerListener() {
            @Override
            public View OnInstantiateItem(int position) {
                // Pages are blank TextViews; the picture comes from kenBurnsView, which follows
                // the pager through onPageSelected.
                return new TextView(mContext);
            }

            @Override
            public void onPageScroll(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the slideshow on the slide the user swiped to; position is the pager's
                // page index, one per path.
                holder.kenBurnsView.forceSelected(position);
            }

            @Override
            public void onPageScrollChanged(int state) {

            }
        };

        // The page count equals the number of paths, so an empty list gives a pager with no pages.
        LoopViewPager viewPager = new LoopViewPager(mContext, paths.size(), lvpListener);

        // A recycled holder still holds the pager of the row it showed before.
        holder.viewPagerFrame.removeAllViews();
        holder.viewPagerFrame.addView(viewPager);

        // Links the slideshow to this bind's pager, which replaces the one from the previous bind.
        holder.kenBurnsView.setPager(viewPager);

    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mCultivos.size();
    }

}
