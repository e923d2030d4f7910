/*
 * Binds a list of Problema records into horizontally sized RecyclerView cards from row_problema,
 * showing name, scientific name and an image. onCreateViewHolder inflates a card and caches its
 * views in a ViewHolder, and onBindViewHolder fills it for a position. Each card's width is set
 * from the height value passed in at construction. The text panel's background is tinted by the
 * problem's category. The image is read from a cached PNG on external storage when present,
 * otherwise loaded from the URL with Picasso.
 */
package com.elrero.disagro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Problema;

import java.io.File;
import java.util.ArrayList;

public class ProblemasAdapter extends RecyclerView.Adapter<ProblemasAdapter.ViewHolder> {
    Context mContext;
    private ArrayList<Problema> mProblemas;
    /**
     * Size reference from the caller; onBindViewHolder sets each card's width to 30% of it.
     */
    int mHeight =0;

    /**
     * Eight-digit colors are parsed by Color.parseColor as #AARRGGBB, so each tint has alpha 0xC8
     * (200 of 255) and lets the view behind show through a little.
     */
    String colorEnfermedad="#C89B481A";
    String colorMaleza="#C8E0C843";
    String colorPlaga="#C82E6142";
    String colorDeficiencia="#C88A1E19";

    public ProblemasAdapter(Context context, ArrayList<Problema> problemas, int height) {
        this.mContext = context;
        this.mProblemas = problemas;
        this.mHeight = height;
    }

    /**
     * Callback for card taps, given the card view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }

    OnItemClickListener mItemClickListener;

    /**
     * Optional; with no listener set, taps do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mProblemas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_problema, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView problemaIV;
        public TextView nombreLbl, nombreCientificoTV;
        /**
         * The click target, and the view whose width is resized on each bind.
         */
        RelativeLayout mainHolder;
        LinearLayout fondoTexto;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = itemView.findViewById(R.id.mainHolder);
            problemaIV = itemView.findViewById(R.id.problemaIV);
            nombreLbl = itemView.findViewById(R.id.nombreProblema);
            nombreCientificoTV = itemView.findViewById(R.id.nombreCientificoTV);
            fondoTexto=itemView.findViewById(R.id.fondoTexto);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the whole card view and the holder's position at the moment of the tap.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Problema problema = mProblemas.get(position);

        // Multiplying before dividing keeps integer precision; e.g. mHeight 1000 gives 1000*30/100
        // = 300 px, while 1000*(30/100) would be 0.
        viewHolder.mainHolder.getLayoutParams().width =  mHeight * 30 / 100;
        // Needed so the changed width in the existing layout params takes effect on a recycled
        // view.
        viewHolder.mainHolder.requestLayout();

        viewHolder.nombreLbl.setText(problema.getNombre());
        viewHolder.nombreCientificoTV.setText(problema.getNombre_cientifico());

        // Matching is exact and case-sensitive; a category other than these four leaves
        // fondoTexto's background untouched, and a null category throws.
        if(problema.getNombre_categoria().equals("Maleza")){
            viewHolder.fondoTexto.setBackgroundColor(Color.parseColor(colorMaleza));
        }else if(problema.getNombre_categoria().equals("Enfermedad")){
            viewHolder.fondoTexto.setBackgroundColor(Color.parseColor(colorEnfermedad));
        }else if(problema.getNombre_categoria().equals("Plaga")){
            viewHolder.fondoTexto.setBackgroundColor(Color.parseColor(colorPlaga));
        }else if(problema.getNombre_categoria().equals("Deficiencia")){
            viewHolder.fondoTexto.setBackgroundColor(Color.parseColor(colorDeficiencia));
        }

        // Prefer the locally cached copy of the image, named after the URL token
        int posicionInicial = problema.getImagen().indexOf("token=") + 6;
        // indexOf locates "token=" and +6 skips it, e.g. "...&token=xyz" gives "xyz"; if "token="
        // is absent, -1+6 starts the token at index 5.
        String token = problema.getImagen().substring(posicionInicial,problema.getImagen().length());
        // Looked up as <external storage>/.<app_name>/problemas/<uid>-<token>.png; this adapter
        // reads the file but never writes it.
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + mContext.getResources().getString(R.string.app_name)+"/problemas/"+problema.getUid()+"-"+token+".png";
        File imagen = new File(path);
        if(imagen.exists()){
            Picasso.with(mContext).load(imagen).into(viewHolder.problemaIV);
        }else{
            // No local copy, so Picasso fetches the full remote URL instead.
            Picasso.with(mContext).load(problema.getImagen()).into(viewHolder.problemaIV);
        }
    }

}
