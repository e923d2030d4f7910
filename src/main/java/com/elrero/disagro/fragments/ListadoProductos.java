/*
 * Loads the products for the user's saved country from Firestore and lets the user filter them by
 * typing. A first query reads Cultivos whose pais matches, ordered by nombre. Each crop found then
 * starts its own Productos query by cultivo_id. Every product returned is appended to mProductos,
 * to the displayed list mProductosBusqueda, and to a matching search string in mInfoProductos. The
 * text watcher rebuilds mProductosBusqueda from mProductos by testing the string at the same
 * index, and tapping a row opens ProductoActivity with the product from the filtered list.
 */
package com.elrero.disagro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.elrero.disagro.R;
import com.elrero.disagro.activities.ProductoActivity;
import com.elrero.disagro.adapters.FindProductosAdapter;
import com.elrero.disagro.models.Cultivo;
import com.elrero.disagro.models.Producto;

import java.util.ArrayList;
import java.util.HashMap;

public class ListadoProductos extends Fragment {
    RecyclerView productosRV;
    /**
     * Every product loaded so far; index i here matches index i in mInfoProductos.
     */
    ArrayList<Producto> mProductos = new ArrayList<>();
    /**
     * The list the adapter displays: either the products that match the search text or a copy of
     * every product.
     */
    ArrayList<Producto> mProductosBusqueda = new ArrayList<>();
    FindProductosAdapter productosAdapter;
    /**
     * Parallel to mProductos: one joined text of the searchable fields per product, added in the
     * same loop and the same order.
     */
    ArrayList<String> mInfoProductos = new ArrayList<>();
    /**
     * Crops returned by the first query; each one's uid starts one product query.
     */
    ArrayList<Cultivo> mCultivos = new ArrayList<>();
    String pais = "";
    EditText findET;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    public ListadoProductos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmen_lista_productos, container, false);
        productosRV = rootView.findViewById(R.id.productosRV);
        findET = rootView.findViewById(R.id.findET);

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The saved country, or the literal "uid" when none is stored; this local is the value the
        // crop query filters on.
        final String pais = preferences.getString("pais","uid");

        findET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text matches case-insensitively as a substring; typing "Maiz" becomes
                // "maiz" and matches any product whose joined text contains "MAIZ" or "maiz".
                if(!TextUtils.isEmpty(findET.getText())){
                    mProductosBusqueda.clear();
                    // Walks mProductos by index and reads mInfoProductos at the same index, which
                    // holds only because findProductosPorCultivo appends to both lists together.
                    for (int i = 0; i < mProductos.size(); i++) {
                        if(mInfoProductos.get(i).toLowerCase().contains(findET.getText().toString().toLowerCase())){
                            mProductosBusqueda.add(mProductos.get(i));
                        }
                    }
                }else {
                    // Empty text puts every loaded product back on screen.
                    mProductosBusqueda.clear();
                    for(Producto producto: mProductos) {
                        mProductosBusqueda.add(producto);
                    }
                }

                // Runs on every keystroke and redraws the whole list, since the displayed list was
                // rebuilt from scratch.
                productosAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productosRV.setLayoutManager(mStaggeredLayoutManager);
        // Creates the adapter before the text listener or any query callback can call
        // notifyDataSetChanged on it. A view made again loads the lists afresh.
        mProductos.clear();
        mProductosBusqueda.clear();
        mInfoProductos.clear();
        mCultivos.clear();
        updateRV();

        FirebaseFirestore.getInstance().collection("Cultivos").whereEqualTo("pais", pais).orderBy("nombre").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On failure or a null result the error is only logged, and no product
                        // queries start.
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                HashMap<String, Object> data = (HashMap<String, Object>) document.getData();
                                Cultivo cultivo = new Cultivo();
                                cultivo.createCultivoFromMap(data, document.getId());
                                mCultivos.add(cultivo);

                                // One product query per crop; the queries finish independently, so
                                // products are grouped by crop in completion order, sorted by
                                // nombre only within each crop.
                                findProductosPorCultivo(cultivo.getUid());
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

        return rootView;
    }

    private void findProductosPorCultivo( String uid_Cultivo){
        FirebaseFirestore.getInstance().collection("Productos").whereEqualTo("cultivo_id", uid_Cultivo).orderBy("nombre").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Document fields map onto Producto by name; the document id is
                                // not one of them, so it is copied into uid separately.
                                Producto producto = document.toObject(Producto.class);
                                producto.setUid(document.getId());
                                mProductos.add(producto);
                                // Also appended to the displayed list, so products appear as each
                                // crop's query returns.
                                mProductosBusqueda.add(producto);

                                // Fields are joined with "-", so search text can span two fields:
                                // a name "Urea" followed by the description "Granulado" gives
                                // "...Urea-Granulado-...", which the query "urea-gran" matches.
                                String infoProducto = producto.getNombre_cultivo() + "-" +
                                        producto.getNombre_etapa() + "-" +
                                        producto.getNombre_problema() + "-" +
                                        producto.getNombre() + "-" +
                                        producto.getDescripcion() + "-" +
                                        producto.getArgumento_de_venta() + "-" +
                                        producto.getMomento_de_dosis() + "-" +
                                        producto.getUtilidad_elementos() + "-";

                                mInfoProductos.add(infoProducto);

                            }
                            // Called once for each crop query that succeeds.
                            productosAdapter.notifyDataSetChanged();
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Binds the adapter to mProductosBusqueda, not mProductos, so filtering changes what is shown.
     */
    private void updateRV() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        productosAdapter = new FindProductosAdapter(getContext(), mProductosBusqueda, height);
        productosAdapter.setOnItemClickListener(onItemClickListener);
        productosRV.setAdapter(productosAdapter);
    }

    /**
     * A field initializer, so it exists before updateRV passes it to the adapter in onCreateView.
     */
    FindProductosAdapter.OnItemClickListener onItemClickListener = new FindProductosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent i = new Intent(getContext(), ProductoActivity.class);
            // The position refers to mProductosBusqueda, the displayed list; reading mProductos
            // would open a different product whenever a filter is active.
            i.putExtra("producto",mProductosBusqueda.get(position));
            // Opens the product screen with is_Favorito false, while the favourites list passes
            // true.
            i.putExtra("is_Favorito", false);
            startActivity(i);
        }
    };


}
