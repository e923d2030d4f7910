/*
 * Caches crop-stage images on the device for one crop id. doInBackground only sends a Firestore
 * query for "Etapas" documents whose cultivo_id matches, ordered by "orden"; the completion
 * listener and the image callbacks run later. For each stage whose file is not already on disk,
 * the image is downloaded through Universal Image Loader and written by saveImage as a PNG under
 * external storage in a dot-prefixed folder named after the app, in "etapas". The file name joins
 * the document id and the URL's token, so the existence check and saveImage build the same path.
 */
package com.elrero.disagro.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Etapa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EtapasTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Each image callback overwrites this, so it holds whichever stage image finished loading
     * last.
     */
    Bitmap bitmap;
    ImageLoader imageLoader;
    String cultivo_uid;
    Context mContext;

    public EtapasTask(Context context, String cultivo_uid) {
        this.mContext = context;
        this.cultivo_uid = cultivo_uid;
        // The shared ImageLoader singleton; every task and the crops fragment use the same
        // instance.
        this.imageLoader = ImageLoader.getInstance();
    }
    @Override
    protected Bitmap doInBackground(Void... voids) {
        bitmap = null;

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Etapas")
                .whereEqualTo("cultivo_id", cultivo_uid)
                .orderBy("orden")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query or a null result is only logged; no file is read or
                        // written.
                        if (task.isSuccessful() && task.getResult()!=null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                final Etapa etapa = document.toObject(Etapa.class);
                                // The document id becomes the uid, which is the first half of the
                                // cached file name.
                                etapa.setUid(document.getId());
                                int index = etapa.getImagenes().indexOf("token=");
                                // The token is everything after "token=", so for
                                // ".../x.png?alt=media&token=ab12" index points at "token=" and
                                // index+6 skips its six characters, giving "ab12".
                                final String token = etapa.getImagenes().substring(index+6, etapa.getImagenes().length());
                                // Example: <external storage>/.<app_name>/etapas/<uid>-ab12.png; a
                                // new token in the URL gives a new name, so that image is fetched
                                // again.
                                String filePath = Environment.getExternalStorageDirectory().getPath()
                                        + "/."+mContext.getResources().getString(R.string.app_name)+"/etapas/"
                                        + etapa.getUid()+"-"+token+".png";

                                File imageFile = new File(filePath);

                                // An image already cached under this uid and token is not
                                // downloaded again.
                                if (!imageFile.exists()) {
                                    imageLoader.loadImage(etapa.getImagenes(),
                                            new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    bitmap = loadedImage;
                                                    // The same uid and token are passed on, so saveImage
                                                    // rebuilds exactly the path checked above.
                                                    saveImage(bitmap, etapa.getUid(),token);

                                                }
                                            });
                                }

                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }

                });

        return bitmap;
    }

    /**
     * Rebuilds the stage path from the id and token and writes the bitmap there as PNG. If the
     * folder is missing, FileOutputStream throws FileNotFoundException, which is an IOException
     * and is caught here, so the image is not saved.
     */
    private void saveImage(Bitmap loadedImage, String filename, String token) {


        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/."+mContext.getResources().getString(R.string.app_name)+"/etapas/"
                + filename+"-"+token+".png";
        File file = new File (filePath);

        if(loadedImage != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so Bitmap.compress ignores the quality value 50.
                loadedImage.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();


            } catch (IOException e) {

            }
        }
    }
}
