/*
 * Binds crop stages to rows showing a name and an image, each row's width set from the height
 * passed to the constructor. The image is read from a PNG under the app's hidden etapas folder on
 * external storage when one exists, named from the stage uid and the token in its URL, and
 * otherwise Picasso loads the URL. This adapter writes no files. Row taps are passed to the
 * listener set with setOnItemClickListener.
 */
package com.elrero.disagro.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Etapa;

import java.io.File;
import java.util.ArrayList;

public class EtapasProductosAdapter extends RecyclerView.Adapter<EtapasProductosAdapter.ViewHolder> {

    private ArrayList<Etapa> mEtapas;

    Context mContext;

    OnItemClickListener mItemClickListener;

    /**
     * Base size in pixels; each row's width is 30% of it.
     */
    int mHeight = 0;

    // Provide a suitable constructor (depends on the kind of dataset)
    public EtapasProductosAdapter(Context context, ArrayList<Etapa> myDataset, int height) {
        this.mContext = context;
        this.mEtapas = myDataset;
        this.mHeight = height;

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RelativeLayout mainHolder;
        public TextView nombreLbl;
        ImageView etapaIV;

        public ViewHolder(View v) {
            super(v);

            mainHolder = v.findViewById(R.id.mainHolder);
            etapaIV = v.findViewById(R.id.etapaIV);
            nombreLbl = v.findViewById(R.id.nombreEtapa);

            mainHolder.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if(mItemClickListener!=null){
                // Passes the whole row view and the holder's adapter position; nothing happens
                // before a listener is set.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EtapasProductosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_etapaproducto, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Etapa etapa = mEtapas.get(position);

        android.view.ViewGroup.LayoutParams params = holder.mainHolder.getLayoutParams();
        // Integer arithmetic: mHeight 1920 gives 1920*30/100 = 576 px per row.
        params.width = mHeight*30/100;
        holder.mainHolder.requestLayout();

        holder.nombreLbl.setText(etapa.getNombre());

        String imagenURL = etapa.getImagenes();
        // Token is the text after "token=": "...&token=k9" gives "k9".
        String token = imagenURL.substring(imagenURL.indexOf("token=")+6,imagenURL.length());
        String root = Environment.getExternalStorageDirectory().getPath();
        // For uid "e3" and token "k9" the file looked up is "e3-k9.png" under etapas.
        String imgPath = root + "/."+ mContext.getResources().getString(R.string.app_name) +"/etapas/" + etapa.getUid() + "-" + token + ".png";
        File imgFile = new  File(imgPath);

        if(imgFile.exists()){
            Picasso.with(mContext)
                    .load(imgFile)
                    .into(holder.etapaIV);
        } else{

            // On a miss each bind loads from the URL, since nothing here saves the image to the
            // etapas folder.
            Picasso.with(mContext)
                    .load(etapa.getImagenes())
                    .into(holder.etapaIV);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mEtapas.size();
    }

}
