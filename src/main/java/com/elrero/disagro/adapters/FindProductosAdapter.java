/*
 * Binds a list of Producto records into RecyclerView rows from row_findpruducto. Each row shows
 * the name, a justified description, crop, stage and problem labels, and an image. RecyclerView
 * calls onCreateViewHolder to inflate a row and build a ViewHolder that looks up its views once,
 * then calls onBindViewHolder to fill that holder for a position. The image comes from a PNG on
 * external storage when one exists for the product, and otherwise from the remote URL through
 * Picasso. Row taps go to the listener given to setOnItemClickListener.
 */
package com.elrero.disagro.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Producto;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.File;
import java.util.ArrayList;

public class FindProductosAdapter extends RecyclerView.Adapter<FindProductosAdapter.ViewHolder> {
    Context mContext;
    /**
     * The caller's list is stored as is, not copied, so later edits to it appear once the adapter
     * is notified.
     */
    private ArrayList<Producto> mProductos;
    int mHeight =0;

    public FindProductosAdapter(Context context, ArrayList<Producto> productos, int height) {
        this.mContext = context;
        this.mProductos = productos;
    }

    /**
     * Callback for row taps, given the row view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }

    OnItemClickListener mItemClickListener;

    /**
     * Optional; until a listener is set, ViewHolder.onClick ignores taps.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mProductos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.row_findpruducto, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productoIV;
        public TextView nombreTV;
        public JustifiedTextView descripcionTV;
        public TextView cultivoTV,etapaTV,problemaTV;

        LinearLayout mainHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = itemView.findViewById(R.id.mainHolder);
            productoIV = itemView.findViewById(R.id.productoIV);
            nombreTV = itemView.findViewById(R.id.nombreTV);
            descripcionTV = itemView.findViewById(R.id.descripcionTV);
            cultivoTV = itemView.findViewById(R.id.cultivoTV);
            etapaTV = itemView.findViewById(R.id.etapaTV);
            problemaTV = itemView.findViewById(R.id.problemaTV);
            // Only the mainHolder area reports taps, and it reports them through the enclosing
            // adapter's listener.
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Hands over the whole row view, not the child that was tapped.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Producto producto = mProductos.get(position);

        viewHolder.nombreTV.setText(producto.getNombre());
        // The crop, stage and problem values get fixed Spanish prefixes, so a null value shows as
        // e.g. "Etapa: null".
        viewHolder.cultivoTV.setText("Cultivo: "+producto.getNombre_cultivo());
        viewHolder.descripcionTV.setText(producto.getDescripcion());
        viewHolder.etapaTV.setText("Etapa: "+producto.getNombre_etapa());
        viewHolder.problemaTV.setText("Problema: "+producto.getNombre_problema());

        // Prefer the locally cached copy of the image, named after the URL token
        int posicionInicial = producto.getImagenes().indexOf("token=") + 6;
        // indexOf finds where "token=" starts and +6 skips its six characters, so for a URL ending
        // "&token=abc123" the token is "abc123"; if "token=" is absent, indexOf gives -1 and the
        // token starts at index 5.
        String token = producto.getImagenes().substring(posicionInicial,producto.getImagenes().length());
        // The path is <external storage>/.<app_name>/productos/<uid>-<token>.png; this adapter
        // only reads it and never writes it.
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + mContext.getResources().getString(R.string.app_name)+"/productos/"+producto.getUid()+"-"+token+".png";
        File imagen = new File(path);
        // A file found here is shown even if the remote image has changed, as long as the uid and
        // the token stay the same.
        if(imagen.exists()){
            Picasso.with(mContext).load(imagen).into(viewHolder.productoIV);
        }else{
            Picasso.with(mContext).load(producto.getImagenes()).into(viewHolder.productoIV);
        }

    }

}
