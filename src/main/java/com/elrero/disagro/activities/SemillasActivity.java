/*
 * Shows the seed entries of one crop in a two-column grid and opens a detail dialog for each.
 * onCreate reads the crop id and name from the intent extras and the country name from shared
 * preferences. It then queries Firestore under that crop, ordered by titulo, behind a progress
 * dialog that configureRV closes. A tap logs an analytics event and opens presentDialogWithSeed,
 * which takes the large image from a file on external storage when one exists and downloads it
 * otherwise. onStop logs how long the screen was in view, measured from tiempoInicial.
 */
package com.elrero.disagro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.adapters.SemillasAdapter;
import com.elrero.disagro.models.Semilla;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SemillasActivity extends AppCompatActivity {

    private RecyclerView semillasRV;
    /**
     * Set in onCreate only when the extras carry cultivo_uid; the id picks the Firestore document,
     * and the name goes into analytics event names and the dialog header.
     */
    String cultivo_uid;
    String cultivo_nombre;
    ProgressDialog mDatosDialog;
    /**
     * Millisecond timestamps from Calendar; tiempoInicial is reset in onCreate, onRestart and at
     * the end of onStop, and their difference is the logged time.
     */
    Long tiempoInicial = 0L;
    Long tiempoFinal = 0L;
    /**
     * Country name from preferences, sent as the "pais" user property and event parameter; stays
     * "" until onCreate reads it.
     */
    String mPaisNombre = "";

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Filled once by the Firestore callback and handed to the adapter as the same list, so an
     * adapter position indexes straight into it.
     */
    ArrayList<Semilla> mSemillas = new ArrayList<>();

    ImageLoader imageLoader;

    SemillasAdapter.OnItemClickListener onItemClickListener = new SemillasAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

            // position comes from the adapter over mSemillas, so it matches the query order by
            // titulo.
            Semilla semilla = mSemillas.get(position);

            // -- REGISTRO DE USO DE SEMILLA

            String EVENT_USO_SEMILLA = ("Semilla_" + cultivo_nombre + "_" + semilla.getTitulo()).
                    replace("á", "a").
                    replace("é", "e").
                    replace("í", "i").
                    replace("ó", "o").
                    replace("ú", "u");

            // -- Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SemillasActivity.this);

            // -- BASIC
            String country = mPaisNombre;
            // Sets the country both as a user property and as an event parameter, so it is
            // available either way in the reports.
            mFirebaseAnalytics.setUserProperty("pais", country);

            // -- send event params to firebase
            Bundle cbOpenParams = new Bundle();
            cbOpenParams.putString("pais", country);

            // -- Log Firebase Event
            mFirebaseAnalytics.logEvent(EVENT_USO_SEMILLA, cbOpenParams);

            // The event is logged before the dialog opens, so a tap counts even when the image
            // never loads.
            presentDialogWithSeed(semilla);

        }
    };

    /**
     * Logs the seconds since tiempoInicial under "Semilla_" plus the crop name. The clock restarts
     * when the screen comes back, so the next stop leaves out the time spent in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();

        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        Long bitacora = tiempoFinal-tiempoInicial;
        // Milliseconds to seconds with a fraction: 95250 ms gives 95.25 in the "tiempo" parameter.
        Double duracionDouble = Double.valueOf(bitacora)/1000f;

        // One event name per crop, not per seed; "Frijol" stays "Semilla_Frijol" and "Maíz"
        // becomes "Semilla_Maiz".
        String EVENT_TIEMPO_SEMILLAS = ("Semilla" + "_" + cultivo_nombre).
                replace("á", "a").
                replace("é", "e").
                replace("í", "i").
                replace("ó", "o").
                replace("ú", "u");

        // -- Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // -- BASIC
        String country = mPaisNombre;
        mFirebaseAnalytics.setUserProperty("pais", country);

        //Bitacora
        Bundle bitacoraBundle = new Bundle();
        bitacoraBundle.putString("pais", country);
        //TIEMPO
        bitacoraBundle.putDouble("tiempo", duracionDouble);

        // -- Log Firebase Event
        mFirebaseAnalytics.logEvent(EVENT_TIEMPO_SEMILLAS, bitacoraBundle);

        tiempoFinal=0L;
        tiempoInicial = Calendar.getInstance().getTimeInMillis();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semillas);

        semillasRV = findViewById(R.id.semillasRV);

        tiempoInicial = Calendar.getInstance().getTimeInMillis();

        imageLoader = ImageLoader.getInstance();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // cultivo_nombre is read only when cultivo_uid is present; both stay null otherwise.
            if (extras.get("cultivo_uid")!=null){
                cultivo_uid = extras.getString("cultivo_uid");
                cultivo_nombre = extras.getString("cultivo_nombre");
            }
        }

        // Two columns scrolling vertically; item heights are left to the adapter.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        semillasRV.setLayoutManager(mStaggeredLayoutManager);

        SharedPreferences sharedPref =  getSharedPreferences(
                getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);

        // When the key is missing, the literal "nombre" is what gets reported as the country.
        mPaisNombre = sharedPref.getString("pais_nombre", "nombre");

        getSupportActionBar().setTitle("");

        // Not cancelable. configureRV dismisses this dialog, or leaving the screen does.
        mDatosDialog = new ProgressDialog(this);
        mDatosDialog.setTitle("CONECTANDO AL SERVIDOR");
        mDatosDialog.setMessage("Descargando datos...");
        mDatosDialog.setCancelable(false);
        // Shown before the query starts so that the grid cannot be touched until configureRV runs.
        mDatosDialog.show();

        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        // Reads Cultivos/{cultivo_uid}/Categorias sorted by the titulo field; the listener runs
        // once, whether the read succeeds or fails.
        mFirestore.collection("Cultivos").
                document(cultivo_uid).
                collection("Categorias").
                orderBy("titulo").get().
                addOnCompleteListener( new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // With a failed read the list stays empty, and configureRV still runs so the
                        // dialog closes on an empty grid.
                        if (task.isSuccessful() && task.getResult()!=null){

                            for (QueryDocumentSnapshot document : task.getResult()) {

                                HashMap<String,Object> mapP = (HashMap<String, Object>)document.getData();

                                Semilla semilla = new Semilla();
                                // The Firestore document id goes to the model with the field map
                                // and names the cached image file in presentDialogWithSeed.
                                semilla.createSemillaFromMap(mapP, document.getId());

                                mSemillas.add(semilla);

                            }

                        }

                        configureRV();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Downloads an image and stores it under the same name that presentDialogWithSeed looks for,
     * so a later open finds it on disk.
     */
    private void downLoadImagenCategoria(String imageURL, final String uid){

        // Everything after "token=" in the URL: for "...&token=ab12" the token is "ab12".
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
        String myDir = root + "/." + getResources().getString(R.string.app_name) + "/semillas";

        // Gives "{uid}-big-{token}.png", the exact name built in presentDialogWithSeed; the two
        // must change together or the cache is never found.
        String fname = uid +"-big-"+ token + ".png";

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

    private void configureRV(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen height in pixels, passed to the adapter for its item sizing.
        int height = displayMetrics.heightPixels;

        // Built only after the query callback, so the adapter gets the filled list; with a failed
        // read it gets the empty one.
        SemillasAdapter mSemillasAdapter = new SemillasAdapter(this, mSemillas, height);

        semillasRV.setAdapter(mSemillasAdapter);
        mSemillasAdapter.setOnItemClickListener(onItemClickListener);

        mDatosDialog.dismiss();

    }

    /**
     * Fills and shows the seed dialog. A cached large image is loaded from disk and the dialog is
     * shown at once. Otherwise the image is downloaded and the dialog is shown only in
     * onLoadingComplete, so it does not appear if that callback never fires or the screen is gone.
     */
    private void presentDialogWithSeed(final Semilla semilla){

        // A new dialog is built on every tap; nothing is reused between taps.
        final Dialog dialog = new Dialog(SemillasActivity.this);
        dialog.setContentView(R.layout.dialog_semilla);

        JustifiedTextView recomendacionesTV = dialog.findViewById(R.id.recomendacionesTV);
        JustifiedTextView beneficiosTV = dialog.findViewById(R.id.beneficiosTV);
        JustifiedTextView caracteristicasTV = dialog.findViewById(R.id.caracteristicasTV);
        TextView descripcionTVTV = dialog.findViewById(R.id.descripcionTVTV);
        TextView semillaNombreTV = dialog.findViewById(R.id.semillaNombreTV);
        TextView cultivoTV = dialog.findViewById(R.id.cultivoTV);

        Button okButton = dialog.findViewById(R.id.okButton);

        final ImageView blurView = dialog.findViewById(R.id.blurView);

        recomendacionesTV.setText(semilla.getRecomendaciones());
        beneficiosTV.setText(semilla.getBeneficios());
        caracteristicasTV.setText(semilla.getCaracteristicas());
        cultivoTV.setText(cultivo_nombre);
        semillaNombreTV.setText(semilla.getTitulo());
        descripcionTVTV.setText(semilla.getDescripcion());

        // Header texts stay hidden until the image is set, then appear 300 ms later from the
        // Runnable below.
        cultivoTV.setVisibility(View.INVISIBLE);
        semillaNombreTV.setVisibility(View.INVISIBLE);
        descripcionTVTV.setVisibility(View.INVISIBLE);

        boolean fileExist = false;

        //Busco la imagen en el store.

        String imageString = semilla.getImagen_grande();
        // A new token in the URL gives a new file name, so an older cached file for the same seed
        // is not matched.
        String token = imageString.substring(imageString.indexOf("token=")+6,imageString.length());

        String root = Environment.getExternalStorageDirectory().getPath();
        String imgPath = root + "/."+ getResources().getString(R.string.app_name) +"/semillas/" + semilla.getUid() + "-big-" + token + ".png";
        File imgFile = new  File(imgPath);
        // Only the exact {uid}-big-{token}.png file counts as a hit.
        if(imgFile.exists()) fileExist = true;

        if (fileExist){

            // Picasso loads the file asynchronously, so the dialog may open a moment before the
            // image appears.
            Picasso.with(SemillasActivity.this)
                    .load(imgFile)
                    .into(blurView);

            Runnable displayInfo = new Runnable() {
                @Override
                public void run() {
                    cultivoTV.setVisibility(View.VISIBLE);
                    semillaNombreTV.setVisibility(View.VISIBLE);
                    descripcionTVTV.setVisibility(View.VISIBLE);
                }
            };

            // Handler created on this thread, so the Runnable runs on the UI thread's looper.
            new Handler().postDelayed(displayInfo, 300);
            dialog.show();

        }else{
            //Descargo Imagen
            imageLoader.loadImage(semilla.getImagen_grande(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    blurView.setImageBitmap(loadedImage);

                    Runnable displayInfo = new Runnable() {
                        @Override
                        public void run() {
                            cultivoTV.setVisibility(View.VISIBLE);
                            semillaNombreTV.setVisibility(View.VISIBLE);
                            descripcionTVTV.setVisibility(View.VISIBLE);
                        }
                    };

                    new Handler().postDelayed(displayInfo, 300);
                    // The user may have left the screen while the image was loading.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                }
            });

        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Lets the back key close the dialog as well as the OK button.
        dialog.setCancelable(true);

    }

}
