/*
 * Shows Semilla images in RecyclerView cells from row_semilla and caches each remote image as a
 * PNG on external storage. onBindViewHolder first looks for the cached file. When the file is
 * missing, it lets Picasso show the URL and also starts a separate Universal Image Loader
 * download. That download's completion callback writes the bitmap to the same path that later
 * binds check, so the next bind of that seed reads the local copy. Row taps are forwarded to an
 * optional listener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Semilla;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SemillasAdapter extends RecyclerView.Adapter<SemillasAdapter.ViewHolder> {
    Context mContext;
    private ArrayList<Semilla> mSemillas;
    int mHeight = 0;
    /**
     * Shared Universal Image Loader singleton, used only for the background download that feeds
     * the cache.
     */
    ImageLoader imageLoader;

    public SemillasAdapter(Context context, ArrayList<Semilla> semillas, int height) {
        mContext = context;
        mSemillas = semillas;
        mHeight = height;
        // getInstance returns the shared loader, which must be configured elsewhere before
        // loadImage is called.
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Callback for cell taps, given the cell view and its adapter position.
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
        return mSemillas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_semilla, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolder;
        public ImageView semillaIV;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = itemView.findViewById(R.id.mainHolder);
            semillaIV = itemView.findViewById(R.id.semillaIV);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the whole cell view and the holder's current position.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Semilla semilla = mSemillas.get(position);

        // Clips the cell's children to the outline of mainHolder, so the image takes the shape of
        // that view's background.
        viewHolder.mainHolder.setClipToOutline(true);

        // Prefer the locally cached copy; otherwise show the remote image and cache it
        int posicionInicial = semilla.getImagen().indexOf("token=") + 6;
        // indexOf finds "token=" and +6 skips it; "...&token=q1w2" gives "q1w2", and without
        // "token=" the token starts at index 5.
        String token = semilla.getImagen().substring(posicionInicial,semilla.getImagen().length());
        // This path must match the one built in saveImage, or files written there are never found
        // here.
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + mContext.getResources().getString(R.string.app_name)+"/semillas/"+semilla.getUid()+"-"+token+".png";
        File imagen = new File(path);
        if(imagen.exists()){
            Picasso.with(mContext).load(imagen).into(viewHolder.semillaIV);
        }else{
            Picasso.with(mContext).load(semilla.getImagen()).into(viewHolder.semillaIV);
            // Each bind of an uncached seed starts another download until the file exists, so fast
            // scrolling can request the same URL more than once.
            downLoadImagenCategoria(semilla.getImagen(),semilla.getUid());
        }
    }

    /**
     * Recomputes the token from the URL so the saved name matches the name onBindViewHolder looks
     * for; uid and token are final because the anonymous listener captures them.
     */
    private void downLoadImagenCategoria(String url, final String uid) {
        int posicionInicial = url.indexOf("token=") + 6;
        final String token = url.substring(posicionInicial,url.length());
        imageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Runs when the loader finishes, after onBindViewHolder has returned, so the save
                // happens later and does not hold up the bind.
                saveImage(loadedImage,uid,token);
            }
        });
    }

    /**
     * Writes the bitmap to /semillas/<uid>-<token>.png under the app's hidden external folder.
     * This method does not create the folder, so the write only succeeds if it already exists.
     */
    private void saveImage(Bitmap imagen,String uid,String token){
        String path = Environment.getExternalStorageDirectory().getPath() + "/." + mContext.getResources().getString(R.string.app_name)+"/semillas/"+uid+"-"+token+".png";
        File file = new File(path);
        // A null bitmap writes nothing, and no file is left behind.
        if(imagen!=null){
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 50 has no effect on the output.
                imagen.compress(Bitmap.CompressFormat.PNG, 50, fos);
                // An IOException is swallowed, so a failed save only means the image is fetched
                // again on a later bind.
                fos.close();
            } catch (IOException e) {}
        }
    }
}
