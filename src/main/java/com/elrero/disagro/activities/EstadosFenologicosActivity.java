/*
 * Shows the phenological stages of one crop in a horizontal carousel, above a strip of stage
 * images with a sliding selector, and opens the products screen for the chosen stage. onCreate
 * reads the crop and zone from the launching extras and wires the carousel and the OK button. It
 * then queries Firestore for the crop's stages, ordered by "orden". When the query completes,
 * updateRV builds the adapter, the image strip and the selector offsets from the same list, so an
 * adapter position, a strip slot and an mOrigenes index all refer to the same stage. currentItem,
 * set by the carousel's center-item callback, is shared by the OK button, the selector animation
 * and the adapter's name labels.
 */
package com.elrero.disagro.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Etapa;

import java.io.File;
import java.util.ArrayList;

public class EstadosFenologicosActivity extends AppCompatActivity {

    private Button okButton;
    private LinearLayout etapasLL;
    private RecyclerView etapasCV;

    /**
     * Matched against each stage's cultivo_id in the query and forwarded to the next screen.
     */
    String cultivo_uid = "";
    /**
     * Stages kept after filtering, in query order; the adapter holds this same list, which is
     * filled before updateRV runs.
     */
    ArrayList<Etapa> mEtapas = new ArrayList<>();
    /**
     * Adapter position of the carousel's centered stage; starts at the first stage.
     */
    Integer currentItem = 0;
    EtapasAdapter adapter;
    String mPaisNombre = "";
    String cultivo_nombre = "";

    View selectorView;
    LinearLayout selectorLL;

    /**
     * Forwarded unchanged to ProductosEtapasActivity; it keeps "uid" only when the activity starts
     * without extras.
     */
    String zona_uid = "uid";
    /**
     * Pixel x-offset of each stage's slot in the strip, indexed like mEtapas; read to move the
     * selector.
     */
    ArrayList<Double> mOrigenes = new ArrayList<>();

    /**
     * The launching extras, extended with the stage keys and reused as the next screen's extras.
     */
    Bundle mBundle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cultivo_uid = extras.getString("cultivo_uid");
            cultivo_nombre = extras.getString("cultivo_nombre");
            zona_uid = extras.getString("zona_uid");
            mBundle = extras;
        }

        setContentView(R.layout.activity_estados_fenologicos);

        mPaisNombre = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE).getString("pais_nombre", "nombre");

        okButton = findViewById(R.id.okButton);
        etapasLL = findViewById(R.id.etapasLL);
        etapasCV = findViewById(R.id.etapasCV);

        selectorView = findViewById(R.id.selectorView);
        selectorLL = findViewById(R.id.selectorLL);


        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no stage to open before the stages arrive, or for a crop without any.
                if (mEtapas.isEmpty()) {
                    return;
                }
                Intent mainIntent = new Intent(EstadosFenologicosActivity.this, ProductosEtapasActivity.class);
                // Writing into mBundle overwrites earlier values, so coming back and picking
                // another stage sends the newly selected etapa_uid.
                mBundle.putString("cultivo_uid", cultivo_uid);
                mBundle.putString("etapa_uid", mEtapas.get(currentItem).getUid());
                mBundle.putString("zona_uid", zona_uid);

                mainIntent.putExtras(mBundle);
                startActivity(mainIntent);
            }
        });

        CarouselLayoutManager lm = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        lm.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // Fires when a new item becomes centered: the selector slides to that stage's strip slot
        // over 500 ms, and all rows rebind so that only the centered one shows its name.
        lm.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                currentItem = adapterPosition;
                ObjectAnimator animator = ObjectAnimator.ofFloat(selectorView, "translationX", mOrigenes.get(currentItem).floatValue());
                animator.setDuration(500);
                animator.start();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        etapasCV.setLayoutManager(lm);
        etapasCV.setHasFixedSize(true);
        final CenterScrollListener centerScrollListener = new CenterScrollListener();
        // Scrolls the carousel to center the nearest item when a scroll stops.
        etapasCV.addOnScrollListener(centerScrollListener);


        // Asynchronous: the list stays empty, and the OK button does nothing, until this
        // completes.
        FirebaseFirestore.getInstance().collection("Etapas")
                .whereEqualTo("cultivo_id", cultivo_uid)
                .orderBy("orden")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Etapa etapa = document.toObject(Etapa.class);
                                // Drops placeholder stages named NINGUNA or NINGUNO in all upper
                                // or all lower case, and stages with an empty name; a mixed-case
                                // spelling such as "Ninguna" is kept.
                                if(!etapa.getNombre().equals("NINGUNA") &&
                                        !etapa.getNombre().equals("NINGUNO") &&
                                        !etapa.getNombre().equals("ninguna") &&
                                        !etapa.getNombre().equals("ninguno") &&
                                        !etapa.getNombre().equals("")) {
                                    // The document id becomes the stage uid, which names the
                                    // cached image and is sent on as etapa_uid.
                                    etapa.setUid(document.getId());
                                    mEtapas.add(etapa);
                                }
                            }
                            updateRV();
                        } else {
                            // On failure the list stays empty and updateRV is not called, so the
                            // carousel and the strip remain blank.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

    }


    /**
     * Uses the system display density, not the activity's. At 480 dpi the factor is 3, so 30 dp
     * gives 90 px and 20 dp gives 60 px.
     */
    public static int convertDpToPixel(float dp) {
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return Math.round(px);
    }

    /**
     * Builds every view that depends on the loaded stages. It is called once, after the query, so
     * the image strip and mOrigenes are appended to only once.
     */
    private void updateRV() {
        int height = 0;
        int width = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The full screen height is passed to the adapter, which sizes each card from it.
        height = metrics.heightPixels;
        width = metrics.widthPixels;


        // Subtracts 30 dp on each side plus 20 dp, then splits the rest evenly. At 1080 px and 480
        // dpi: 1080 - 180 - 60 = 840, and with 5 stages each slot is 168 px (integer division). A
        // crop without stages divides by one.
        int itemWidth = (width - convertDpToPixel(30)*2 - convertDpToPixel(20))/Math.max(mEtapas.size(), 1);

        adapter = new EtapasAdapter(this, mEtapas, height);
        etapasCV.setAdapter(adapter);
        // The weight sums equal the stage count and each child has weight 1, so every image and
        // the selector take one equal slot.
        etapasLL.setWeightSum(mEtapas.size());
        selectorLL.setWeightSum(mEtapas.size());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        selectorView.setLayoutParams(lp);

        Integer pos = 0;

        for(Etapa etapa : mEtapas){

            ImageView etapaIV = new ImageView(this);
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            imageViewParams.weight = 1;
            etapaIV.setLayoutParams(imageViewParams);

            etapasLL.addView(etapaIV);

            // Offsets grow by itemWidth per stage: with 168 px slots, the third stage (pos 2)
            // starts at 336 px.
            int x = pos*itemWidth;
            mOrigenes.add(Double.valueOf(x));
            pos++;

            // Takes everything after the first "token=" as the image token. If the URL has none,
            // indexOf gives -1 and the substring starts at index 5.
            int index = etapa.getImagenes().indexOf("token=")+6;
            String token = etapa.getImagenes().substring(index, etapa.getImagenes().length());

            String rootPath = Environment.getExternalStorageDirectory().getPath();
            // The cached file is named by stage uid and token, so it matches only the stage and
            // image token it was saved for.
            String path = rootPath+"/."+getResources().getString(R.string.app_name)+"/etapas/"+etapa.getUid()+"-"+token+".png";

            // Loads the local copy when the file exists, otherwise the remote URL from
            // getImagenes.
            if((new File(path)).exists() ) {

                Picasso.with(this).load(new File(path)).into(etapaIV);
            }else {

                Picasso.with(this).load(etapa.getImagenes()).into(etapaIV);

            }
        }
    }

    /**
     * Inner, non-static adapter: it reads the activity's currentItem when binding, so a row shows
     * its name only for the centered stage.
     */
    public class EtapasAdapter extends RecyclerView.Adapter<EtapasAdapter.ViewHolder>{
        Context mContext;
        private ArrayList<Etapa> mEtapas;
        int mHeight = 0;

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView nombreLbl;
            ImageView etapaIV;
            RelativeLayout mainHolder;

            public ViewHolder(View itemView){
                super(itemView);
                mainHolder = itemView.findViewById(R.id.mainHolder);
                etapaIV = itemView.findViewById(R.id.etapaIV);
                nombreLbl = itemView.findViewById(R.id.nombreEtapa);
            }
        }

        public EtapasAdapter(Context context, ArrayList<Etapa> etapas, int height){
            this.mContext = context;
            this.mEtapas = etapas;
            this.mHeight = height;
        }

        @Override
        public int getItemCount() {
            return mEtapas.size();
        }

        @Override
        public EtapasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.row_etapa, parent, false);

            ViewHolder vh = new EtapasAdapter.ViewHolder(view);
            return vh;
        }

        public void onBindViewHolder(EtapasAdapter.ViewHolder viewHolder, int position){
            Etapa etapa = mEtapas.get(position);


            // The card height is 27.5% of the screen height, computed in integer steps: 1920 px
            // gives 1920*50/100 = 960, then 960*55/100 = 528 px.
            viewHolder.mainHolder.getLayoutParams().height = mHeight*50/100*55/100;
            viewHolder.mainHolder.requestLayout();

            if (position == currentItem) {
                viewHolder.nombreLbl.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nombreLbl.setVisibility(View.INVISIBLE);
            }

            viewHolder.nombreLbl.setText(etapa.getNombre());


            // Same cache lookup as in updateRV, so the card and the strip image resolve to the
            // same file.
            int index = etapa.getImagenes().indexOf("token=")+6;
            String token = etapa.getImagenes().substring(index, etapa.getImagenes().length());
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            String path = rootPath+"/."+mContext.getResources().getString(R.string.app_name)+"/etapas/"+etapa.getUid()+"-"+token+".png";

            if((new File(path)).exists() ) {

                Picasso.with(mContext).load(new File(path)).into(viewHolder.etapaIV);
            }else {

                Picasso.with(mContext).load(etapa.getImagenes()).into(viewHolder.etapaIV);

            }
        }
    }
}
