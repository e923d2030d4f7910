/*
 * Shows the crops of the saved country and logs how long the user spends in each one. onCreateView
 * reads the country from shared preferences, shows a blocking progress dialog and queries
 * Firestore "Cultivos"; crops not marked hidden go into mCultivos, and their image URLs go into
 * mUrls. For each kept crop it starts the stage, product and problem caching tasks, then resolves
 * each crop image from disk or by download. contadorUrls counts resolved images, and when it
 * equals mUrls.size() updateRV closes the dialog and builds the adapter from mCultivos and
 * mImagenesPaths. A crop click records the time, and onResume later sends the elapsed seconds to
 * Firebase Analytics.
 */
package com.elrero.disagro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrero.disagro.R;
import com.elrero.disagro.activities.AgritecDinamicoActivity;
import com.elrero.disagro.activities.CategoriasActivity;
import com.elrero.disagro.activities.CategoriasOcultarActivity;
import com.elrero.disagro.activities.CategoriasSemillaActivity;
import com.elrero.disagro.adapters.CultivosAdapter;
import com.elrero.disagro.async.EtapasTask;
import com.elrero.disagro.async.ProblemasTask;
import com.elrero.disagro.async.ProductosTask;
import com.elrero.disagro.helpers.KenBurnsView;
import com.elrero.disagro.helpers.LoopViewPager;
import com.elrero.disagro.models.Cultivo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CultivosFragment extends Fragment {
    /**
     * Built in the constructor and handed to the adapter in updateRV; it opens one of three
     * category screens for the tapped crop.
     */
    CultivosAdapter.OnItemClickListener onItemClickListener;

    KenBurnsView kenBurnsView;

    FrameLayout viewPagerFrame;

    RecyclerView cultivosRV;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    ImageLoader imageLoader;
    ProgressDialog mDatosDialog;
    private String mPaisNombre;
    /**
     * Epoch milliseconds: tiempoInicial is set when a crop is opened, tiempoFinal when the user
     * comes back.
     */
    Long tiempoInicial, tiempoFinal;
    /**
     * Index into mCultivos of the crop last opened; onResume reads its name.
     */
    Integer previousPosition;

    private static final String TAG = "CULTIVOS";
    ArrayList<Cultivo> mCultivos;
    /**
     * Maps a crop uid to an ArrayList<String> of local image paths; values are stored as Object,
     * so every read casts them back.
     */
    HashMap<String, Object> mImagenesPaths;
    /**
     * Every image URL of the shown crops; its size is the count contadorUrls must reach before the
     * list appears.
     */
    ArrayList<String> mUrls;
    /**
     * Number of crop images resolved so far, whether found on disk, saved, failed or cancelled.
     */
    Integer contadorUrls;
    /**
     * Set by a crop click and cleared by onResume, so exactly one event is logged per opened crop.
     */
    boolean isCultivosChoosed;

    public CultivosFragment() {
        // Required empty public constructor
        mImagenesPaths = new HashMap<>();
        mCultivos = new ArrayList<>();
        mUrls = new ArrayList<>();
        contadorUrls = 0;
        mPaisNombre = "";
        isCultivosChoosed = false;
        tiempoFinal = tiempoInicial = 0L;
        previousPosition = 0;

        onItemClickListener = new CultivosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flag, position and start time let onResume log the time spent in the crop
                // when the user returns.
                isCultivosChoosed = true;
                previousPosition = position;
                tiempoInicial = Calendar.getInstance().getTimeInMillis();

                Intent intent;
                // Seeds are tested first, so a crop with both tieneSemillas and ocultar_proteccion
                // set opens the seeds screen.
                if (mCultivos.get(position).isTieneSemillas()){
                    intent = new Intent(getContext(), CategoriasSemillaActivity.class);
                    // All three branches pass the crop uid under the same key "culvito_id", along
                    // with its name.
                    intent.putExtra("culvito_id", mCultivos.get(position).getUid());
                    intent.putExtra("cultivo_nombre", mCultivos.get(position).getNombre());
                    intent.putExtra("cultivo_semilla", mCultivos.get(position).getImagenSemilla());
                    startActivity(intent);
                }
                else if (mCultivos.get(position).isOcultar_proteccion()){
                    intent = new Intent(getContext(), CategoriasOcultarActivity.class);
                    intent.putExtra("culvito_id", mCultivos.get(position).getUid());
                    intent.putExtra("cultivo_nombre", mCultivos.get(position).getNombre());
                    startActivity(intent);
                }
                else {
                    intent = new Intent(getContext(), CategoriasActivity.class);
                    intent.putExtra("culvito_id", mCultivos.get(position).getUid());
                    intent.putExtra("cultivo_nombre", mCultivos.get(position).getNombre());
                    startActivity(intent);
                }

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from a crop opened from this list is logged.
        if (isCultivosChoosed){
            tiempoFinal = Calendar.getInstance().getTimeInMillis();
            // Example: a click at 1,000 ms and a return at 91,500 ms give dif = 90,500 and difSeg
            // = 90.5 seconds.
            Long dif = tiempoFinal-tiempoInicial;
            Double difSeg = dif.doubleValue()/1000;
            // Reads the crop by the stored position, so mCultivos must keep its order between the
            // click and the return.
            String cultivo_nombre = mCultivos.get(previousPosition).getNombre();
            String cultivo_nombre_text = "Cultivo_"+cultivo_nombre;
            // Only lowercase acute vowels are replaced, so "Cultivo_Maíz" becomes "Cultivo_Maiz";
            // every other character is kept as is.
            cultivo_nombre_text = cultivo_nombre_text.replace("á", "a");
            cultivo_nombre_text = cultivo_nombre_text.replace("é", "e");
            cultivo_nombre_text = cultivo_nombre_text.replace("í", "i");
            cultivo_nombre_text = cultivo_nombre_text.replace("ó", "o");
            cultivo_nombre_text = cultivo_nombre_text.replace("ú", "u");

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            // The country is set as a user property and also sent in the event bundle.
            mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

            Bundle eventBundle = new Bundle();
            eventBundle.putString("pais",mPaisNombre);
            eventBundle.putDouble("tiempo", difSeg);

            mFirebaseAnalytics.logEvent(cultivo_nombre_text, eventBundle);


            // After the reset, a resume without a new crop click logs nothing, and the start time
            // is set to now.
            tiempoFinal = 0L;
            previousPosition = 0;
            isCultivosChoosed = false;
            tiempoInicial = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cultivos, container, false);
        kenBurnsView = view.findViewById(R.id.ken_burns_view);
        viewPagerFrame = view.findViewById(R.id.view_pager_frame);
        LinearLayout agritec_layout = view.findViewById(R.id.agritectLL);
        // The start time that onResume measures against, set again when a crop is opened.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();

        agritec_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AgritecDinamicoActivity.class);
                startActivity(intent);
            }
        });

        cultivosRV = view.findViewById(R.id.cultivosRV);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        // Without saved values the defaults "uid" and "nombre" are used, and the query matches
        // crops whose pais equals "uid".
        String pais_uid = sharedPreferences.getString("pais", "uid");
        mPaisNombre = sharedPreferences.getString("pais_nombre", "nombre");

        // One column, so the staggered grid acts as a vertical list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        cultivosRV.setLayoutManager(mStaggeredLayoutManager);

        imageLoader = ImageLoader.getInstance();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        mDatosDialog = new ProgressDialog(getContext());
        mDatosDialog.setTitle("CONECTANDO AL SERVIDOR");
        mDatosDialog.setMessage("Descargando datos...");
        mDatosDialog.setCancelable(false);
        // The dialog cannot be cancelled; updateRV dismisses it, or a failed crops query.
        mDatosDialog.show();


        // The caching tasks get this context, as the fragment may be gone when the crops arrive.
        final Context context = getContext();
        db.collection("Cultivos")
                .whereEqualTo("pais", pais_uid)
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult()!=null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Document data is read as a raw map because Cultivo is filled
                                // from it by createCultivoFromMap rather than by toObject.
                                HashMap<String, Object> data = (HashMap<String, Object>) document.getData();
                                Cultivo cultivo = new Cultivo();
                                cultivo.createCultivoFromMap(data, document.getId());
                                // Hidden crops are neither listed nor cached, and their URLs are
                                // not counted.
                                if (!cultivo.isOcultar()){
                                    mCultivos.add(cultivo);
                                    // "imagenes" holds the crop's image URLs; a crop without it
                                    // adds nothing to mUrls.
                                    ArrayList<String> list = (ArrayList<String>) data.get("imagenes");
                                    if (list != null) {
                                        for (String imagenUrl: list){
                                            mUrls.add(imagenUrl);
                                        }
                                    }
                                }

                            }

                            // Starts stage, product and problem caching for each crop now held
                            // in mCultivos. Each task writes to its own folder.
                            for (Cultivo cultivo: mCultivos){
                                // Each task's doInBackground only sends its own query, so all
                                // three return at once and their downloads run later in callbacks.
                                new EtapasTask(context, cultivo.getUid()).execute();
                                new ProductosTask(context, cultivo.getUid()).execute();
                                new ProblemasTask(context, cultivo.getUid()).execute();
                            }

                            // The second pass starts a download for every image of the crops kept
                            // above, so that exactly the URLs in mUrls are counted.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Documents are parsed again to get uid and hidden flag, and the
                                // same test as the first pass means every URL in mUrls is resolved
                                // once.
                                HashMap<String, Object> data = (HashMap<String, Object>) document.getData();
                                Cultivo cultivo = new Cultivo();
                                cultivo.createCultivoFromMap(data, document.getId());

                                ArrayList<String> list = (ArrayList<String>) data.get("imagenes");
                                if (list != null && !cultivo.isOcultar()) {
                                    for (String imagenUrl: list){
                                        downLoadImagenCultivo(imagenUrl, cultivo.getUid());
                                    }
                                }

                            }
                            // With no image to wait for, the list shows at once.
                            if (mUrls.isEmpty()) {
                                updateRV();
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            // On failure the dialog closes but no adapter is set, so the list
                            // stays empty.
                            mDatosDialog.dismiss();
                        }
                    }

                });

        configureAgritecKBV();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Crops still loading when the list goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Called once, when contadorUrls reaches mUrls.size() or straight away when there are no URLs;
     * it passes the screen height in pixels to the adapter along with the crops and their paths.
     */
    private void updateRV(){
        mDatosDialog.dismiss();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs an attached activity to read the display metrics.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        CultivosAdapter adapter = new CultivosAdapter(getContext(), mCultivos, mImagenesPaths, height);
        adapter.setOnItemClickListener(onItemClickListener);
        cultivosRV.setAdapter(adapter);
    }

    private void downLoadImagenCultivo(String imageUrl, String uid){
        // A detached fragment returns here without counting the image, so that crop's count is
        // never completed.
        if (getContext()==null){
            return;
        }
        int index = imageUrl.indexOf("token=");
        // For "...?alt=media&token=c0de", index+6 skips "token=" and leaves "c0de", which goes
        // into the name <uid>-c0de.jpg.
        final String token = imageUrl.substring(index+6, imageUrl.length());
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/."+getContext().getResources().getString(R.string.app_name)+"/cultivos/"
                + uid+"-"+token+".jpg";

        File imageFile = new File(filePath);
        // A missing file is downloaded; success, failure and cancellation all end in saveImage,
        // which records and counts it.
        if (!imageFile.exists()) {
            imageLoader.loadImage(imageUrl,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            saveImage(loadedImage, uid,token);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed download still goes through saveImage with no bitmap, so
                            // the count can reach the total.
                            saveImage(null, uid, token);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            saveImage(null, uid, token);
                        }
                    });
        }else{
            // A cached image is recorded and counted at once, as saveImage does after a download.
            ArrayList<String> paths;
            if ( mImagenesPaths.get(uid) != null) {
                paths = (ArrayList<String>) mImagenesPaths.get(uid);
            }else{
                paths = new ArrayList<>();
            }
            paths.add(filePath);
            // The list is put back under the uid, which also stores it the first time it is
            // created.
            mImagenesPaths.put(uid,paths);
            contadorUrls = contadorUrls+1;
            // The list is shown once every image is available locally
            if (contadorUrls == mUrls.size()){
                updateRV();
            }
        }
    }

    /**
     * The path is recorded and the image counted even without a bitmap or when the write fails, so
     * the list still shows; that slide stays blank.
     */
    private void saveImage(Bitmap loadedImage, String filename, String token) {
        // Returning while detached leaves this image uncounted.
        if (getContext()==null){
            return;
        }
        // Builds the same path as downLoadImagenCultivo, so the recorded path matches where the
        // file would be.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/."+getContext().getResources().getString(R.string.app_name)+"/cultivos/"
                + filename+"-"+token+".jpg";

        ArrayList<String> paths;
        if ( mImagenesPaths.get(filename) != null) {
            paths = (ArrayList<String>) mImagenesPaths.get(filename);
        }else{
            paths = new ArrayList<>();
        }
        // Several images of one crop add to one list, for example two URLs of crop "A" give A ->
        // [A-t1.jpg, A-t2.jpg].
        paths.add(filePath);
        mImagenesPaths.put(filename,paths);

        File file = new File (filePath);

        if(loadedImage != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // The data is PNG even though the name ends in .jpg; PNG is lossless, so the value
                // 50 is ignored.
                loadedImage.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();

            } catch (FileNotFoundException e) {
                Log.d(TAG, "saveImage: "+e.toString());
            } catch (IOException e) {
                Log.d(TAG, "saveImage: "+e.toString());
            }
        }
        contadorUrls = contadorUrls+1;
        // With three URLs, the third resolved image makes the count 3 and calls updateRV; the
        // equality test fires only at that value.
        if (contadorUrls == mUrls.size()){
            updateRV();
        }
    }

    /**
     * Sets up the Agritec banner: the Ken Burns view changes image every 5000 ms with a 500 ms
     * fade between the two bundled drawables.
     */
    private void configureAgritecKBV(){
        kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        kenBurnsView.setSwapMs(5000);
        kenBurnsView.setFadeInOutMs(500);

        List<Integer> resourceIDs = Arrays.asList(
                R.drawable.agritecgeodos ,R.drawable.agritecgeo1);
        kenBurnsView.loadResourceIDs(resourceIDs);
        LoopViewPager.LoopViewPagerListener listener = new LoopViewPager.LoopViewPagerListener() {
            @Override
            public View OnInstantiateItem(int position) {
                // Pages are empty TextViews; the pager is only used to choose which image the Ken
                // Burns view shows.
                final TextView view = new TextView(getContext());
                return view;
            }

            @Override
            public void onPageSelected(int position) {
                kenBurnsView.forceSelected(position);
            }

            @Override
            public void onPageScroll(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollChanged(int position) {

            }
        };
        // One page per resource id, here two, so page positions match the image indexes used by
        // forceSelected.
        final LoopViewPager pager = new LoopViewPager(getContext(), resourceIDs.size(), listener);
        viewPagerFrame.addView(pager);
        // Links the view to the pager, and onPageSelected forces the matching image in return.
        kenBurnsView.setPager(pager);

    }
}
