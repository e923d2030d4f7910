/*
 * Shows the problems recorded for one crop and category in a horizontal carousel, and below it the
 * products linked to whichever problem is centred. onCreate reads the crop, section, category,
 * zone and crop name from the launching intent, queries the Problemas collection and fills the
 * carousel. It then calls configureRV for the first problem. Each later carousel change updates
 * problema_uid and calls configureRV again, which clears both product lists and queries the
 * Productos collection again. The query callbacks, the product click listener and the carousel
 * listener all share the list and selection fields, and tapping a product opens ProductoActivity
 * with it.
 */
package com.elrero.disagro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;
import com.elrero.disagro.adapters.ProblemasAdapter;
import com.elrero.disagro.adapters.ProductosAdapter;
import com.elrero.disagro.models.Problema;
import com.elrero.disagro.models.Producto;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own carousel listener, so onCurrentItemChanged receives every change of the centred
 * position in problemasRV.
 */
public class ProblemasSolucionesActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener{


    String cultivo_uid;
    String problema_uid;
    String seccion_uid;
    String categoria_id;
    /**
     * Starts as the same "uid" value that configureRV checks before adding a zone filter; any
     * intent that carries extras overwrites it.
     */
    String zona_uid = "uid";
    private CardView cardView;
    private TextView nombreTV;
    private ImageView productoIV;
    private String mPaisNombre;
    /**
     * Positions come from productosAdapter, which is built over mProductos, so the index maps
     * straight into that list. The product travels as a Parcelable extra, and is_Favorito false
     * leaves the favourite button unchecked on the next screen.
     */
    ProductosAdapter.OnItemClickListener onItemClickListener = new ProductosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent mI = new Intent(ProblemasSolucionesActivity.this, ProductoActivity.class);
            mI.putExtra("producto", mProductos.get(position));
            mI.putExtra("is_Favorito", false);
            startActivity(mI);
        }
    };
    ProductosAdapter productosAdapter;
    private RecyclerView productosCV;
    Bundle mBundle;
    private LinearLayout mainHolder;
    ProblemasAdapter adapter;

    private DiscreteScrollView problemasRV;
    private InfiniteScrollAdapter infiniteAdapter;
    private String cultivo_nombre;

    /**
     * Adapter position of the problem whose products are shown. It starts at 0 to match the first
     * problem that onCreate selects, so a change event for position 0 does not trigger a second
     * query.
     */
    Integer problemaSelected=0;
    ArrayList<Problema> mProblemas=new ArrayList<>();
    /**
     * Stays false until configureRV first runs, so carousel events that arrive before the problem
     * list has loaded are ignored.
     */
    boolean isScrollEnabled = false;
    ArrayList<Producto> mProductos=new ArrayList<>();
    /**
     * Used only as a set of names already added to mProductos, to drop products whose name repeats
     * within one reply.
     */
    HashMap<String, String> mNombresProductos=new HashMap<>();

    /**
     * Screen height in pixels, read once in onCreate and handed to both adapters.
     */
    int mHeight;
    StaggeredGridLayoutManager mStaggeredLayoutManager;
    String nombre_problema = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problemas_soluciones);

        cardView = findViewById(R.id.cardView);
        mainHolder =  findViewById(R.id.mainHolder);
        nombreTV = findViewById(R.id.nombreTV);
        productoIV = findViewById(R.id.productoIV);
        productosCV = findViewById(R.id.productosCV);
        problemasRV = findViewById(R.id.problemasRV);


        // The extra keys differ from the field names: categoria_id comes from "problema_id" and
        // seccion_uid from "seccionuid". Without extras the ids stay null and zona_uid keeps its
        // default.
        mBundle = this.getIntent().getExtras();
        if (mBundle!=null){
            cultivo_uid = mBundle.getString("cultivo_uid");
            seccion_uid = mBundle.getString("seccionuid");
            categoria_id = mBundle.getString("problema_id");
            cultivo_nombre = mBundle.getString("cultivo_nombre");
            zona_uid = mBundle.getString("zona_uid");
        }

        SharedPreferences mSharedPref;
        mSharedPref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        mPaisNombre = mSharedPref.getString("pais_nombre", "nombre");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mHeight = metrics.heightPixels;

        // A one-column vertical staggered grid, so the products stack as a single list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productosCV.setLayoutManager(mStaggeredLayoutManager);
        productosAdapter = new ProductosAdapter(ProblemasSolucionesActivity.this,  mProductos,  mHeight);
        productosCV.setAdapter(productosAdapter);
        productosAdapter.setOnItemClickListener(onItemClickListener);

        // Stays hidden until a product query completes, and is shown only when that reply added no
        // products.
        cardView.setVisibility(View.INVISIBLE);

        problemasRV.addOnItemChangedListener(this);
        // Items away from the centre shrink to 80% of full size, and position changes animate over
        // 150 ms.
        problemasRV.setItemTransitionTimeMillis(150);
        problemasRV.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());


        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Both filters must match. Results keep the order Firestore returns, and the first
        // document that is kept becomes the initially selected problem.
        db.collection("Problemas")
                .whereEqualTo("cultivo_id", cultivo_uid)
                .whereEqualTo("categoria_id", categoria_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult()!=null){

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // The raw map is read for nombre_cientifico so that a missing
                                // field becomes an empty string rather than null.
                                HashMap<String, Object> clave = (HashMap<String, Object>) document.getData();
                                Problema mProblema = document.toObject(Problema.class);
                                if (clave.get("nombre_cientifico")!=null){
                                    mProblema.setNombre_cientifico((String)clave.get("nombre_cientifico"));
                                }else{
                                    mProblema.setNombre_cientifico("");
                                }
                                // Skip placeholder entries meaning "none"
                                if (!mProblema.getNombre().equals("NINGUNA")&&
                                    !mProblema.getNombre().equals("NINGUNO")&&
                                    !mProblema.getNombre().equals("ninguna")&&
                                    !mProblema.getNombre().equals("ninguno")&&
                                    !mProblema.getNombre().equals("")){
                                    // The Firestore document id becomes the problem uid, which
                                    // configureRV later sends as problema_id.
                                    mProblema.setUid(document.getId());

                                    mProblemas.add(mProblema);
                                }


                            }

                            // Placeholder names are removed before this check, so a category that
                            // holds only placeholder entries also ends in the toast-and-finish
                            // branch.
                            if (mProblemas.size() > 0) {

                                adapter = new ProblemasAdapter(ProblemasSolucionesActivity.this, mProblemas, mHeight);
                                problemasRV.setAdapter(adapter);
                                // Starting at index 0 matches the initial value of
                                // problemaSelected, so the carousel and the first product load
                                // point at the same problem.
                                problemasRV.scrollToPosition(0);

                                problema_uid = mProblemas.get(0).getUid();

                                configureRV();

                            } else {
                                Toast.makeText(ProblemasSolucionesActivity.this, "NO EXISTEN PROBLEMAS PARA ESTA CATEGORÍA", Toast.LENGTH_LONG).show();
                                ProblemasSolucionesActivity.this.finish();
                            }
                        }
                        else {
                            // A failed query only writes a log line; the activity stays open with
                            // an empty carousel.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });


        // Runs right after the query is sent, without waiting for its reply, so the bar is set
        // whether or not the query succeeds.
        configureActionBar();
    }

    /**
     * Installs the custo_bar layout as the action bar view, labelled with the crop name from the
     * intent. Its home button starts HomeActivity, and finishAffinity closes this activity and
     * those below it in the same affinity.
     */
    private void configureActionBar() {
        ActionBar actionBar=getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = v.findViewById(R.id.homeBtn);
        TextView cropTV=v.findViewById(R.id.cropTV);
        cropTV.setText(cultivo_nombre);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent=new Intent(ProblemasSolucionesActivity.this, HomeActivity.class);
                startActivity(mainIntent);
                finishAffinity();
            }
        });
        ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);



    }

    /**
     * Reloads the products for problema_uid. Both lists are cleared before the query is sent and
     * refilled only in its callback, so the list is empty until results arrive. Only the reply for
     * the problem still selected fills them.
     */
    private void configureRV() {
        // Setting the flag here means carousel changes start driving reloads only once the first
        // product load has been requested.
        isScrollEnabled = true;
        mProductos.clear();
        mNombresProductos.clear();
        // Snapshot of the selection at send time, which each callback compares with the current
        // field.
        final String problema = problema_uid;
        // "uid" means no zone was given, so products are not filtered by zone
        if(zona_uid.equals("uid")){
            CollectionReference productos = FirebaseFirestore.getInstance().collection("Productos");
            // Ordering by nombre makes products that share a name arrive one after another, and
            // the first of each is kept.
            Query consulta = productos
                    .whereEqualTo("cultivo_id", cultivo_uid)
                    .whereEqualTo("seccion_id", seccion_uid)
                    .whereEqualTo("problema_id", problema_uid)
                    .orderBy("nombre");

            consulta.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // A reply for a problem the user has since left is dropped.
                    if (!problema.equals(problema_uid)) {
                        return;
                    }
                    if (task.isSuccessful() && task.getResult()!=null){

                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Producto mProducto = document.toObject(Producto.class);
                            mProducto.setUid(document.getId());

                            // Worked example: names "A", "A", "B" in that order give two products,
                            // the first "A" and "B", because the second "A" finds its name already
                            // in mNombresProductos.
                            if(mNombresProductos.get(mProducto.getNombre())==null){
                                mProductos.add(mProducto);
                                mNombresProductos.put(mProducto.getNombre(), mProducto.getNombre());
                            }

                        }
                        // Refreshes the list once per reply, after every kept product has been
                        // added.
                        productosAdapter.notifyDataSetChanged();

                        // The card becomes visible only when this reply added no products.
                        if (mProductos.size()>0){
                            cardView.setVisibility(View.INVISIBLE);
                        }else{
                            cardView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        Log.d("ERROR", "Error getting documents: ", task.getException());
                    }
                }
            });
        }else{
            // The same query as the branch above plus a filter on the zona array containing
            // zona_uid. The reply is handled the same way, including the stale-reply check and the
            // name deduplication.
            CollectionReference productos = FirebaseFirestore.getInstance().collection("Productos");
            Query consulta = productos
                    .whereEqualTo("cultivo_id", cultivo_uid)
                    .whereEqualTo("seccion_id", seccion_uid)
                    .whereEqualTo("problema_id", problema_uid)
                    .whereArrayContains("zona", zona_uid)
                    .orderBy("nombre");

            consulta.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // A reply for a problem the user has since left is dropped.
                    if (!problema.equals(problema_uid)) {
                        return;
                    }
                    if (task.isSuccessful() && task.getResult()!=null){

                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Producto mProducto = document.toObject(Producto.class);
                            mProducto.setUid(document.getId());

                            if(mNombresProductos.get(mProducto.getNombre())==null){
                                mProductos.add(mProducto);
                                mNombresProductos.put(mProducto.getNombre(), mProducto.getNombre());
                            }

                        }
                        productosAdapter.notifyDataSetChanged();

                        if (mProductos.size()>0){
                            cardView.setVisibility(View.INVISIBLE);
                        }else{
                            cardView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        Log.d("ERROR", "Error getting documents: ", task.getException());
                    }
                }
            });
        }
    }

    /**
     * Reacts only when the centred position differs from the current selection, is non-negative,
     * and the problem list has loaded, as isScrollEnabled shows.
     */
    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Negative positions such as RecyclerView.NO_POSITION are skipped. For example, scrolling
        // from 0 to 2 sets problemaSelected to 2, takes that problem's uid and reloads its
        // products, while a repeated event for 2 does nothing.
        if(adapterPosition!=problemaSelected&&adapterPosition>=0){
            if(isScrollEnabled){

                problemaSelected=adapterPosition;

                problema_uid = mProblemas.get(adapterPosition).getUid();
                nombre_problema = mProblemas.get(adapterPosition).getNombre_categoria();

                configureRV();
            }
        }
    }
}
