/*
 * Binds agritec categories to rows of fixed height, each with a title, a main image and an
 * optional icon. Each image is looked up first as a PNG under the app's hidden agritec folder on
 * external storage, named from the category uid and the token in its URL. On a hit Picasso shows
 * the file; on a miss Picasso shows the URL and a separate Universal Image Loader download writes
 * the file for later binds. Row taps go to the listener set with setOnItemClickListener.
 */
package com.elrero.disagro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.CategoriaAgritec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CategoriasAgritecAdapter extends RecyclerView.Adapter<CategoriasAgritecAdapter.ViewHolder> {

    private ArrayList<CategoriaAgritec> mCategorias;

    Context mContext;

    OnItemClickListener mItemClickListener;

    /**
     * Row height in pixels applied to every row's mainHolder; 0 unless the constructor sets it.
     */
    int mHeight = 0;

    //ImageLoader
    ImageLoader imageLoader;

    // Provide a suitable constructor (depends on the kind of dataset)
    public CategoriasAgritecAdapter(Context context, ArrayList<CategoriaAgritec> myDataset, int height) {
        this.mContext = context;
        this.mCategorias = myDataset;
        this.mHeight = height;

        //Init ImageLoader
        imageLoader = ImageLoader.getInstance();

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }

    /**
     * Holds one row's views; the click is taken on mainHolder, not on the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public LinearLayout mainHolder;
        public TextView agriTV;
        public ImageView iconIV;
        public ImageView agriIV;

        public ViewHolder(View v) {
            super(v);

            mainHolder = v.findViewById(R.id.mainHolder);
            agriIV = v.findViewById(R.id.agriIV);
            iconIV = v.findViewById(R.id.iconIV);
            agriTV = v.findViewById(R.id.agriTV);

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
    public CategoriasAgritecAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_categoria, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CategoriaAgritec categoria = mCategorias.get(position);

        android.view.ViewGroup.LayoutParams paramsA = holder.mainHolder.getLayoutParams();
        // Every row gets the same height, since mHeight is set once in the constructor.
        paramsA.height=mHeight;
        holder.mainHolder.requestLayout();

        holder.agriTV.setText(categoria.getTitulo());

        // -- Imagen de Categoria
        String imagenURL = categoria.getImagen();
        // Token is the text after "token=": "...&token=k9" gives "k9", so the file name is
        // "{uid}-k9.png".
        String tokenA = imagenURL.substring(imagenURL.indexOf("token=")+6,imagenURL.length());
        String root = Environment.getExternalStorageDirectory().getPath();
        // Must match the name built in saveImage; a new token means a new file and a fresh
        // download.
        String imgPath = root + "/."+ mContext.getResources().getString(R.string.app_name) +"/agritec/" + categoria.getUid() + "-" + tokenA + ".png";
        File imgFile = new  File(imgPath);

        if(imgFile.exists()){
            Picasso.with(mContext)
                    .load(imgFile)
                    .into(holder.agriIV);

        } else{

            // Shows the URL right away; the download on the next line only fills the cache, so
            // later binds take the file branch.
            Picasso.with(mContext)
                    .load(categoria.getImagen())
                    .into(holder.agriIV);

            downLoadImagenCategoria(categoria.getImagen(), categoria.getUid());
        }

        // -- Imagen Icon de Categoria

        if (categoria.getIcono()!=null && !categoria.getIcono().equals("")){

            String iconoURL = categoria.getIcono();
            // Same token rule as the main image, but the file name carries "-Icon-" so icon and
            // main image of one category do not overwrite each other.
            String tokenB = iconoURL.substring(iconoURL.indexOf("token=")+6,iconoURL.length());
            String rootB = Environment.getExternalStorageDirectory().getPath();
            String imgPathB = rootB + "/."+ mContext.getResources().getString(R.string.app_name) +"/agritec/" + categoria.getUid() + "-Icon-" + tokenB + ".png";
            File imgFileB = new  File(imgPathB);

            if(imgFileB.exists()){
                Picasso.with(mContext)
                        .load(imgFileB)
                        .into(holder.iconIV);
            } else{

                Picasso.with(mContext)
                        .load(categoria.getIcono())
                        .into(holder.iconIV);

                // Filled from the URL while the icon is saved under {uid}-Icon-{token}.png.
                downLoadImagenIconCategoria(categoria.getIcono(), categoria.getUid());

            }

        } else {
            // A recycled holder may still show, or still be loading, another row's icon.
            Picasso.with(mContext).cancelRequest(holder.iconIV);
            holder.iconIV.setImageDrawable(null);
        }

    }

    /**
     * Downloads the icon and hands it to saveImageIcon; the token is taken once here so it matches
     * the name read in onBindViewHolder.
     */
    private void downLoadImagenIconCategoria(String imageURL, final String uid){

        String token = imageURL.substring(imageURL.indexOf("token=")+6, imageURL.length());

        imageLoader.loadImage(imageURL, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                saveImageIcon(loadedImage, uid, token);
            }
        });

    }

    private void saveImageIcon(Bitmap finalBitmap, String uid, String token) {

        String root = Environment.getExternalStorageDirectory().getPath();
        String myDir = root + "/." + mContext.getResources().getString(R.string.app_name) + "/agritec";

        // Must stay in step with imgPathB in onBindViewHolder: uid "c7" and token "k9" give
        // "c7-Icon-k9.png".
        String fname = uid + "-Icon-" + token + ".png";

        File file = new File (myDir, fname);

        if (finalBitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value 50.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();

            } catch (IOException e) {
            }
        }

    }

    /**
     * Same flow as the icon download, ending in saveImage and the "{uid}-{token}.png" name.
     */
    private void downLoadImagenCategoria(String imageURL, final String uid){

        String token = imageURL.substring(imageURL.indexOf("token=")+6, imageURL.length());

        imageLoader.loadImage(imageURL, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                saveImage(loadedImage, uid, token);
            }
        });

    }

    private void saveImage(Bitmap finalBitmap, String uid, String token) {

        String root = Environment.getExternalStorageDirectory().getPath();
        String myDir = root + "/." + mContext.getResources().getString(R.string.app_name) + "/agritec";

        // Must stay in step with imgPath in onBindViewHolder: uid "c7" and token "k9" give
        // "c7-k9.png".
        String fname = uid +"-"+ token + ".png";

        File file = new File (myDir, fname);

        if (finalBitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();

            } catch (IOException e) {
            }
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mCategorias.size();
    }


}
