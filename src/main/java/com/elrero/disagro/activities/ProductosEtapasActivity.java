/*
 * Shows one crop's growth stages in a horizontal carousel and, for the stage in focus, two lists
 * of products (follaje and suelo) read from Firestore. onCreate reads the crop, stage, section and
 * zone ids from the intent, sets up both lists with their tab buttons, then loads the crop's
 * stages. When that load succeeds, the carousel is filled and scrolled to the stage the intent
 * named, and configureRV loads that stage's products. After that, each carousel change stores the
 * new stage in etapa_uid and calls configureRV again. configureRV clears the shared lists and
 * hides any reply that arrives for a stage no longer current.
 */
package com.elrero.disagro.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;
import com.elrero.disagro.adapters.EtapasProductosAdapter;
import com.elrero.disagro.adapters.ProductosAdapter;
import com.elrero.disagro.models.Etapa;
import com.elrero.disagro.models.Producto;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ProductosEtapasActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener {

    Bundle mBundle;
    /**
     * zona_uid starts as "uid", and configureRV treats that value as "no zone given", so it runs
     * the query without the zone filter; an intent without extras keeps this value.
     */
    String cultivo_uid, etapa_uid, seccionuid, cultivo_nombre = "", zona_uid = "uid";
    EtapasProductosAdapter adapter;
    /**
     * Holds only the stages kept after filtering, so a carousel position maps straight to an index
     * here; onCurrentItemChanged reads the new stage id from this list.
     */
    ArrayList<Etapa> mEtapas = new ArrayList<>();
    /**
     * Carousel position of the current stage. It starts at 0, which stays in force when the
     * intent's stage id matches none of the kept stages.
     */
    Integer etapaSelected = 0;
    private DiscreteScrollView etapasRV;
    private RecyclerView follajeCV, sueloCV;
    private Button follajeBtn, sueloBtn;
    View indicatorView;
    ArrayList<Producto> mProductosFollaje = new ArrayList<>();
    ArrayList<Producto> mProductosSuelo = new ArrayList<>();
    StaggeredGridLayoutManager mFollajeStaggeredLayoutManager, mSueloStaggeredLayoutManager;
    ProductosAdapter follajeAdapter, sueloAdapter;
    /**
     * Both maps are used as sets of product names already added for the current stage; key and
     * value are the same name, and only whether a key is present is checked.
     */
    HashMap<String, String> mNombresProductosFollaje = new HashMap<>();
    HashMap<String, String> mNombresProductosSuelos = new HashMap<>();
    /**
     * Screen height in pixels, taken in onCreate and handed to every adapter built here.
     */
    int mHeight = 0;
    /**
     * Stays false until the first configureRV call, so carousel changes that fire while the stages
     * are still loading do not start a product query.
     */
    boolean isScrollEnabled = false;
    CardView cardView;
    String mPaisNombre = "";

    /**
     * Both click listeners read the tapped item from the list their adapter was built on, so
     * position must index that same list. They open ProductoActivity with the product and
     * is_Favorito set to false.
     */
    ProductosAdapter.OnItemClickListener follajeClickListener = new ProductosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(ProductosEtapasActivity.this, ProductoActivity.class);
            intent.putExtra("producto", mProductosFollaje.get(position));
            intent.putExtra("is_Favorito", false);
            startActivity(intent);
        }
    };
    ProductosAdapter.OnItemClickListener sueloClickListener = new ProductosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(ProductosEtapasActivity.this, ProductoActivity.class);
            intent.putExtra("producto", mProductosSuelo.get(position));
            intent.putExtra("is_Favorito", false);
            startActivity(intent);
        }
    };
    String nombre_etapa="";

    /**
     * Lists, tab buttons, the empty-state card and the indicator all start hidden; configureRV
     * decides what to show once products arrive. The stage query is started here, and
     * configureActionBar runs before its reply arrives, so the bar shows the crop name while the
     * stages are still loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos_etapas);

        // Each id is read only when extras exist; with no extras the ids stay null and zona_uid
        // keeps its default.
        mBundle = getIntent().getExtras();
        if(mBundle != null){
            cultivo_uid =  mBundle.getString("cultivo_uid");
            etapa_uid = mBundle.getString("etapa_uid");
            seccionuid = mBundle.getString("seccionuid");
            cultivo_nombre = mBundle.getString("cultivo_nombre");
            zona_uid = mBundle.getString("zona_uid");
        }

        SharedPreferences preferences = getSharedPreferences(this.getResources().getString(R.string.pref_name), MODE_PRIVATE);
        mPaisNombre = preferences.getString("pais_nombre", "nombre");

        sueloCV = findViewById(R.id.sueloCV);
        follajeCV = findViewById(R.id.follajeCV);
        sueloBtn = findViewById(R.id.sueloBtn);
        follajeBtn = findViewById(R.id.follajeBtn);
        etapasRV = findViewById(R.id.etapasRV);
        indicatorView = findViewById(R.id.indicatorView);
        cardView = findViewById(R.id.cardView);


        // INVISIBLE rather than GONE keeps each view's place in the layout, so the tab buttons
        // keep their positions when a list is shown or hidden.
        cardView.setVisibility(View.INVISIBLE);
        sueloCV.setVisibility(View.INVISIBLE);
        follajeCV.setVisibility(View.INVISIBLE);

        // Gets the full display height. It is read once, so both the product adapters and the
        // stage adapter are built with the same value.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mHeight = metrics.heightPixels;

        // Registers this activity to be told when the centred stage changes. The 150 ms transition
        // and a minimum scale of 0.8 make side items appear at 80% size.
        etapasRV.addOnItemChangedListener(this);
        etapasRV.setItemTransitionTimeMillis(150);
        etapasRV.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());

        getSupportActionBar().setTitle("");

        // Each list uses a one-column vertical staggered grid. Each adapter is given the list
        // object that configureRV later clears and refills in place, so notifyDataSetChanged on
        // that adapter shows the new content.
        mFollajeStaggeredLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        follajeCV.setLayoutManager(mFollajeStaggeredLayoutManager);
        follajeAdapter = new ProductosAdapter(this, mProductosFollaje, mHeight);
        follajeCV.setAdapter(follajeAdapter);
        follajeAdapter.setOnItemClickListener(follajeClickListener);

        mSueloStaggeredLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        sueloCV.setLayoutManager(mSueloStaggeredLayoutManager);
        sueloAdapter = new ProductosAdapter(this, mProductosSuelo, mHeight);
        sueloCV.setAdapter(sueloAdapter);
        sueloAdapter.setOnItemClickListener(sueloClickListener);


        // Tab switch: the tapped button turns black, the other grey, and only the matching list
        // stays visible. The indicator then slides to the button's x position in the window.
        // Android does not call this listener while configureRV has the button disabled.
        follajeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follajeBtn.setTextColor(Color.BLACK);
                sueloBtn.setTextColor(Color.GRAY);
                follajeCV.setVisibility(View.VISIBLE);
                sueloCV.setVisibility(View.INVISIBLE);
                int[] location = new int[2];

                follajeBtn.getLocationInWindow(location);

                int toX = location[0];
                // Animates translationX to the button's left edge in window coordinates over 500
                // ms. For example, a button at x = 540 moves the indicator to translationX 540.
                ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                animator.setDuration(500);
                animator.start();
            }
        });
        // Same as the follaje handler, with the two buttons and the two lists swapped.
        sueloBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sueloBtn.setTextColor(Color.BLACK);
                follajeBtn.setTextColor(Color.GRAY);
                sueloCV.setVisibility(View.VISIBLE);
                follajeCV.setVisibility(View.INVISIBLE);
                int[] location = new int[2];

                sueloBtn.getLocationInWindow(location);

                int toX = location[0];
                ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                animator.setDuration(500);
                animator.start();
            }
        });

        // Loads the crop's stages in their "orden" order. Everything after this call that depends
        // on the stages runs only inside the completion callback.
        FirebaseFirestore.getInstance().collection("Etapas")
                .whereEqualTo("cultivo_id", cultivo_uid)
                .orderBy("orden")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed or empty task leaves the carousel without an adapter, and
                        // configureRV is never called, so the product lists stay hidden.
                        if (task.isSuccessful() && task.getResult() != null) {
                            // cont counts only stages that pass the filter, so it equals the
                            // stage's index in mEtapas. With stages [A, NINGUNA, B] and etapa_uid
                            // equal to B's id, B gets index 1, which is its carousel position;
                            // counting every document would give 2.
                            Integer cont = 0;
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Etapa mEtapa = document.toObject(Etapa.class);
                                mEtapa.setUid(document.getId());
                                // Placeholder stages ("ninguna"/"ninguno") and unnamed ones are skipped
                                if(mEtapa.getNombre().equals("NINGUNA") || mEtapa.getNombre().equals("NINGUNO") || mEtapa.getNombre().equals("ninguna") || mEtapa.getNombre().equals("ninguno") || mEtapa.getNombre().equals("")){
                                }else{
                                    mEtapas.add(mEtapa);
                                    if(mEtapa.getUid().equals(etapa_uid)){
                                        etapaSelected = cont;
                                    }
                                    cont++;
                                }

                            }
                            // The adapter is built after the loop, so it sees the filled, filtered
                            // list.
                            adapter = new EtapasProductosAdapter(ProductosEtapasActivity.this, mEtapas, mHeight);
                            etapasRV.setAdapter(adapter);
                            // Scrolling to etapaSelected may fire onCurrentItemChanged, but the
                            // position then equals etapaSelected and isScrollEnabled is still
                            // false, so no second product load starts.
                            etapasRV.scrollToPosition(etapaSelected);

                            // First product load, for the stage from the intent. This call also
                            // sets isScrollEnabled, which lets later carousel changes reload
                            // products.
                            configureRV();
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

        configureActionBar();


    }
    /**
     * Puts a custom bar view in place of the default title, which onCreate set to empty. The view
     * shows the crop name and a home button.
     */
    private void configureActionBar() {
        final ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated with no parent, so its size comes from the LayoutParams given to
        // setCustomView below: full width, content height.
        View mCustomView = mInflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = mCustomView.findViewById(R.id.homeBtn);
        TextView cropTV = mCustomView.findViewById(R.id.cropTV);
        cropTV.setText(cultivo_nombre);


        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivity and then finishes this activity together with the activities
                // below it in the task that share its affinity, so Back from Home does not return
                // here.
                Intent mIntent = new Intent(ProductosEtapasActivity.this, HomeActivity.class);
                startActivity(mIntent);
                finishAffinity();
            }
        });

        // setDisplayShowCustomEnabled must also be true, or the bar keeps the custom view without
        // drawing it.
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY
        ));
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Loads the products of the stage held in etapa_uid and sets the tab buttons, lists, indicator
     * and empty card from the result. Callers change etapa_uid first and then call this method.
     */
    private void configureRV() {
        isScrollEnabled=true;
        // The lists and name maps are cleared in place, keeping the instances passed to the
        // adapters in onCreate, and the adapters are told. Without clearing them, switching stages
        // would append the new stage's products to the old ones, and the name check would hide
        // products whose names appeared in an earlier stage.
        mProductosFollaje.clear();
        mProductosSuelo.clear();
        mNombresProductosFollaje.clear();
        mNombresProductosSuelos.clear();
        follajeAdapter.notifyDataSetChanged();
        sueloAdapter.notifyDataSetChanged();
        // The stage id is captured when the query starts; each callback compares it with etapa_uid
        // and drops its result if they differ. For example, moving from stage A to B before A's
        // reply arrives makes A's reply return early, so B's lists are not polluted.
        // Objects.equals also covers a null etapa_uid.
        final String etapa = etapa_uid;

        // Two query forms: the sentinel "uid" means no zone filter, and any other zona_uid adds a
        // condition that the product's "zona" array contains that zone. Both sort by "nombre".
        if(zona_uid.equals("uid")) {
            FirebaseFirestore.getInstance().collection("Productos")
                    .whereEqualTo("cultivo_id", cultivo_uid)
                    .whereEqualTo("seccion_id", seccionuid)
                    .whereEqualTo("etapa_id", etapa_uid)
                    .orderBy("nombre")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A reply for a stage the user has since left is dropped.
                            if (!Objects.equals(etapa, etapa_uid)) {
                                return;
                            }
                            // Each product goes to the follaje list when its category id equals
                            // the first literal, or to the suelo list when it equals the second;
                            // any other category is ignored. Within each list only the first
                            // product with a given name is kept.
                            if (task.isSuccessful() && task.getResult() != null) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Producto mProducto = document.toObject(Producto.class);

                                    mProducto.setUid(document.getId());

                                    if (mProducto.getCategoria_id().equals("Dxny9RT0DGPARKZvCf1g")) {
                                        // A name already in the map means a product with that name
                                        // was added for this stage. For example, two documents
                                        // both named "X" give a single follaje entry, the one that
                                        // came first in query order.
                                        if (mNombresProductosFollaje.get(mProducto.getNombre()) == null) {
                                            mProductosFollaje.add(mProducto);
                                            mNombresProductosFollaje.put(mProducto.getNombre(), mProducto.getNombre());
                                        }
                                    } else {
                                        if (mProducto.getCategoria_id().equals("cX9VyLbJeWkwTvt5ANSd")) {
                                            if (mNombresProductosSuelos.get(mProducto.getNombre()) == null) {
                                                mProductosSuelo.add(mProducto);
                                                mNombresProductosSuelos.put(mProducto.getNombre(), mProducto.getNombre());
                                            }
                                        }
                                    }

                                }

                                // There are four outcomes. Both lists non-empty: follaje is shown
                                // and the indicator sits under the follaje button. Only follaje:
                                // suelo is disabled. Only suelo: follaje is disabled, and suelo is
                                // shown with the indicator. Neither: both buttons are disabled,
                                // the indicator is hidden and the empty card is shown.
                                if (mProductosFollaje.size() > 0) {
                                    follajeBtn.setEnabled(true);
                                    follajeBtn.setTextColor(Color.BLACK);
                                    follajeCV.setVisibility(View.VISIBLE);
                                    sueloCV.setVisibility(View.INVISIBLE);
                                    indicatorView.setVisibility(View.VISIBLE);
                                    follajeAdapter.notifyDataSetChanged();
                                    cardView.setVisibility(View.INVISIBLE);

                                    // The indicator moves here only when suelo is empty. When both
                                    // lists have products, the suelo block below performs the
                                    // single move to the follaje button.
                                    if (mProductosSuelo.size() == 0) {
                                        int[] location = new int[2];

                                        follajeBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    }
                                } else {
                                    // Disabling the button also stops its click listener, so the
                                    // user cannot switch to an empty list.
                                    follajeBtn.setEnabled(false);
                                    follajeBtn.setTextColor(Color.GRAY);
                                    follajeCV.setVisibility(View.INVISIBLE);

                                    // At this point follaje is known to be empty, so this holds
                                    // only when suelo is empty too; the empty card replaces the
                                    // indicator.
                                    if (mProductosFollaje.size() == 0 && mProductosSuelo.size() == 0) {
                                        indicatorView.setVisibility(View.INVISIBLE);
                                        cardView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // This block runs after the follaje block and can undo its
                                // visibility choice, so the visibility rules for both lists are
                                // settled here.
                                if (mProductosSuelo.size() > 0) {
                                    // follaje wins when both lists have products; suelo is shown
                                    // only when follaje is empty.
                                    if(mProductosFollaje.size()>0) {
                                        follajeCV.setVisibility(View.VISIBLE);
                                        sueloCV.setVisibility(View.INVISIBLE);
                                    }else{
                                        follajeCV.setVisibility(View.INVISIBLE);
                                        sueloCV.setVisibility(View.VISIBLE);
                                    }
                                    sueloBtn.setEnabled(true);
                                    sueloBtn.setTextColor(Color.BLACK);
                                    indicatorView.setVisibility(View.VISIBLE);
                                    sueloAdapter.notifyDataSetChanged();
                                    cardView.setVisibility(View.INVISIBLE);

                                    // The indicator goes to the button of the list that ends up
                                    // visible: suelo when follaje is empty, follaje otherwise.
                                    if (mProductosFollaje.size() == 0) {
                                        int[] location = new int[2];

                                        sueloBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    } else {
                                        int[] location = new int[2];

                                        follajeBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    }
                                } else {
                                    // When suelo is empty, its list stays hidden and its button is
                                    // disabled. Whatever the follaje block decided is left
                                    // unchanged, except that the empty card is shown when both
                                    // lists are empty.
                                    sueloBtn.setEnabled(false);
                                    sueloBtn.setTextColor(Color.GRAY);
                                    sueloCV.setVisibility(View.INVISIBLE);

                                    if (mProductosFollaje.size() == 0 && mProductosSuelo.size() == 0) {
                                        indicatorView.setVisibility(View.INVISIBLE);
                                        cardView.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                Log.d("ERROR", "Error getting documents: ", task.getException());
                            }
                        }
                    });
        }else{
            // Same filtering, deduplication and layout rules as the unfiltered branch. The only
            // difference is the extra whereArrayContains on "zona", which keeps only products
            // listed for zona_uid.
            FirebaseFirestore.getInstance().collection("Productos")
                    .whereEqualTo("cultivo_id", cultivo_uid)
                    .whereEqualTo("seccion_id", seccionuid)
                    .whereEqualTo("etapa_id", etapa_uid)
                    .whereArrayContains("zona", zona_uid)
                    .orderBy("nombre")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A reply for a stage the user has since left is dropped.
                            if (!Objects.equals(etapa, etapa_uid)) {
                                return;
                            }
                            if (task.isSuccessful() && task.getResult() != null) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Producto mProducto = document.toObject(Producto.class);

                                    mProducto.setUid(document.getId());

                                    // Category routing and name dedup match the unfiltered branch,
                                    // using the same two literals and the same two name maps.
                                    if (mProducto.getCategoria_id().equals("Dxny9RT0DGPARKZvCf1g")) {
                                        if (mNombresProductosFollaje.get(mProducto.getNombre()) == null) {
                                            mProductosFollaje.add(mProducto);
                                            mNombresProductosFollaje.put(mProducto.getNombre(), mProducto.getNombre());
                                        }
                                    } else {
                                        if (mProducto.getCategoria_id().equals("cX9VyLbJeWkwTvt5ANSd")) {
                                            if (mNombresProductosSuelos.get(mProducto.getNombre()) == null) {
                                                mProductosSuelo.add(mProducto);
                                                mNombresProductosSuelos.put(mProducto.getNombre(), mProducto.getNombre());
                                            }
                                        }
                                    }

                                }

                                // Same four-way layout outcome as the unfiltered branch: show
                                // follaje first, fall back to suelo, and show the empty card when
                                // both lists are empty.
                                if (mProductosFollaje.size() > 0) {
                                    follajeBtn.setEnabled(true);
                                    follajeBtn.setTextColor(Color.BLACK);
                                    follajeCV.setVisibility(View.VISIBLE);
                                    sueloCV.setVisibility(View.INVISIBLE);
                                    indicatorView.setVisibility(View.VISIBLE);
                                    follajeAdapter.notifyDataSetChanged();
                                    cardView.setVisibility(View.INVISIBLE);

                                    if (mProductosSuelo.size() == 0) {
                                        int[] location = new int[2];

                                        follajeBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    }
                                } else {
                                    follajeBtn.setEnabled(false);
                                    follajeBtn.setTextColor(Color.GRAY);
                                    follajeCV.setVisibility(View.INVISIBLE);

                                    if (mProductosFollaje.size() == 0 && mProductosSuelo.size() == 0) {
                                        indicatorView.setVisibility(View.INVISIBLE);
                                        cardView.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (mProductosSuelo.size() > 0) {
                                    if(mProductosFollaje.size()>0) {
                                        follajeCV.setVisibility(View.VISIBLE);
                                        sueloCV.setVisibility(View.INVISIBLE);
                                    }else{
                                        follajeCV.setVisibility(View.INVISIBLE);
                                        sueloCV.setVisibility(View.VISIBLE);
                                    }
                                    sueloBtn.setEnabled(true);
                                    sueloBtn.setTextColor(Color.BLACK);
                                    indicatorView.setVisibility(View.VISIBLE);
                                    sueloAdapter.notifyDataSetChanged();
                                    cardView.setVisibility(View.INVISIBLE);

                                    if (mProductosFollaje.size() == 0) {
                                        int[] location = new int[2];

                                        sueloBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    } else {
                                        int[] location = new int[2];

                                        follajeBtn.getLocationInWindow(location);

                                        int toX = location[0];
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", toX);
                                        animator.setDuration(500);
                                        animator.start();
                                    }
                                } else {
                                    sueloBtn.setEnabled(false);
                                    sueloBtn.setTextColor(Color.GRAY);
                                    sueloCV.setVisibility(View.INVISIBLE);

                                    if (mProductosFollaje.size() == 0 && mProductosSuelo.size() == 0) {
                                        indicatorView.setVisibility(View.INVISIBLE);
                                        cardView.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                Log.d("ERROR", "Error getting documents: ", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Called by the carousel when its centred item changes. It reloads products only for a real
     * move to a different stage after the first load has run.
     */
    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // Skips repeat calls for the position already current, such as the one after the initial
        // scrollToPosition.
        if(adapterPosition != etapaSelected){
            // Negative positions are ignored, so mEtapas is never indexed with a value below zero.
            if(adapterPosition>=0)
                if (isScrollEnabled) {
                    // etapa_uid is updated before configureRV runs. That ordering makes the new
                    // query use the new stage and makes replies to older queries fail their stage
                    // check.
                    etapaSelected = adapterPosition;
                    etapa_uid = mEtapas.get(adapterPosition).getUid();
                    nombre_etapa = mEtapas.get(adapterPosition).getNombre();

                    configureRV();
                }
        }
    }
}
