/*
 * Binds a list of Producto records into RecyclerView rows from row_producto, each showing a name,
 * a justified description and an image. onCreateViewHolder inflates a row and caches its views in
 * a ViewHolder, and onBindViewHolder fills it for a position. The image is taken from a PNG under
 * the app's hidden products folder on external storage when one exists, otherwise from the remote
 * URL via Picasso. Taps on a row are forwarded to the listener set with setOnItemClickListener.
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

public class ProductosAdapter extends RecyclerView.Adapter<ProductosAdapter.ViewHolder> {
    Context mContext;
    /**
     * Kept by reference; the adapter reads it on every count and bind.
     */
    private ArrayList<Producto> mProductos;
    int mHeight = 0;

    public ProductosAdapter(Context context, ArrayList<Producto> productos, int height) {
        this.mContext = context;
        this.mProductos = productos;
    }

    /**
     * Callback for row taps, given the row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    OnItemClickListener mItemClickListener;

    /**
     * Optional; until it is set, taps are ignored.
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
        // With attachToRoot false, the row is returned unattached so RecyclerView can add it,
        // while parent still provides layout params.
        View view = inflater.inflate(R.layout.row_producto, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout mainHolder;
        ImageView productoIV;
        public TextView nombreTV;
        public JustifiedTextView descripcionTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = itemView.findViewById(R.id.mainHolder);
            productoIV = itemView.findViewById(R.id.productoIV);
            nombreTV = itemView.findViewById(R.id.nombreTV);
            descripcionTV = itemView.findViewById(R.id.descripcionTV);
            // Only mainHolder is clickable through the adapter's listener.
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Passes itemView, so the listener receives the whole row rather than the tapped
                // child.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Producto producto = mProductos.get(position);

        viewHolder.nombreTV.setText(producto.getNombre());
        // The description goes into a JustifiedTextView, so its lines are spread to the full
        // width.
        viewHolder.descripcionTV.setText(producto.getDescripcion());

        // Prefer the locally cached copy of the image, named after the URL token
        int posicionInicial = producto.getImagenes().indexOf("token=") + 6;
        // indexOf finds "token=" and +6 skips its six characters; "...&token=abc" yields "abc",
        // and a URL without "token=" starts the token at index 5.
        String token = producto.getImagenes().substring(posicionInicial,producto.getImagenes().length());
        // Same folder and naming as FindProductosAdapter, <uid>-<token>.png under /productos/, so
        // both list types reuse one cached file per product image.
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + mContext.getResources().getString(R.string.app_name)+"/productos/"+producto.getUid()+"-"+token+".png";
        File imagen = new File(path);
        // The existence check runs on every bind, so a file written later is picked up the next
        // time the row is rebound.
        if(imagen.exists()){
            Picasso.with(mContext).load(imagen).into(viewHolder.productoIV);
        }else{
            Picasso.with(mContext).load(producto.getImagenes()).into(viewHolder.productoIV);
        }
    }

}
