/*
 * Shows the signed-in user's favourite products in a single-column list, kept live from Firebase
 * Realtime Database. onCreateView builds the list and its adapter through updateRV first, then
 * attaches a value listener at usuarios/<encoded email>/favoritos. Each callback rebuilds the
 * shared mProductos list in place, notifies the adapter, and shows or hides the card that marks an
 * empty list. onDestroyView detaches that same listener, and tapping a row opens ProductoActivity
 * with the chosen product and is_Favorito set to true.
 */
package com.elrero.disagro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.disagro.R;
import com.elrero.disagro.Utils;
import com.elrero.disagro.activities.ProductoActivity;
import com.elrero.disagro.adapters.ProductosAdapter;
import com.elrero.disagro.models.Producto;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritosFragment extends Fragment {
    RecyclerView productosRV;
    CardView cardView;
    /**
     * Shared by the adapter and the database listener; the listener clears and refills this same
     * list object rather than replacing it, then notifies the adapter.
     */
    ArrayList<Producto> mProductos = new ArrayList<>();
    ProductosAdapter productosAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    DatabaseReference favoritosRef;
    /**
     * Kept so onDestroyView can remove exactly the listener that onCreateView added.
     */
    ValueEventListener favoritosListener;

    public FavoritosFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_favoritos, container, false);
        productosRV = rootView.findViewById(R.id.productosRV);
        cardView = rootView.findViewById(R.id.cardView);
        // Stays hidden until the first database callback shows whether any favourites exist.
        cardView.setVisibility(View.INVISIBLE);

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);

        // One span in the vertical direction gives a plain single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productosRV.setLayoutManager(mStaggeredLayoutManager);

        // Must run before the listener is attached, because onDataChange calls
        // notifyDataSetChanged on productosAdapter and that field is only set here.
        updateRV();

        // The email saved under "user_mail" selects the user's node; when nothing is saved, the
        // literal "email" is used instead.
        String email = preferences.getString("user_mail","email");

        // The email goes through Utils.encodeEmail before it becomes a child key under usuarios.
        favoritosRef = FirebaseDatabase.getInstance().getReference().child("usuarios").child(Utils.encodeEmail(email)).child("favoritos");
        // A value listener fires once with the current data and again on every later change under
        // favoritos, so the list follows edits made elsewhere.
        favoritosListener = favoritosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing or childless node goes to the else branch, which empties the list and
                // shows the card.
                if( snapshot.getValue() != null && snapshot.getChildrenCount() > 0){
                    Producto producto;
                    mProductos.clear();
                    for(DataSnapshot postSnapshot: snapshot.getChildren()){
                        // Each child under favoritos is read as a map of field names to values.
                        HashMap<String,Object> userData = (HashMap<String, Object>) postSnapshot.getValue();
                        producto = new Producto();
                        producto.setNombre((String) userData.get("nombre"));
                        // Some fields are stored under two key spellings, and both are checked;
                        // when both are present the later check wins, so with "argumento_venta"
                        // and "argumento_de_venta" both set, the product gets the value of
                        // "argumento_de_venta".
                        if(userData.get("argumento_venta") != null)
                            producto.setArgumento_de_venta((String) userData.get("argumento_venta"));
                        if(userData.get("argumento_de_venta") != null)
                            producto.setArgumento_de_venta((String) userData.get("argumento_de_venta"));
                        producto.setDescripcion((String) userData.get("descripcion"));
                        if(userData.get("imagen") != null)
                            producto.setImagenes((String) userData.get("imagen"));
                        if(userData.get("imagenes") != null)
                            producto.setImagenes((String) userData.get("imagenes"));
                        if(userData.get("momento_dosis") != null)
                            producto.setMomento_de_dosis((String) userData.get("momento_dosis"));
                        if(userData.get("momento_de_dosis") != null)
                            producto.setMomento_de_dosis((String) userData.get("momento_de_dosis"));
                        producto.setUtilidad_elementos((String) userData.get("utilidad_elementos"));
                        producto.setUid((String) userData.get("uid"));
                        mProductos.add(producto);
                    }
                    productosAdapter.notifyDataSetChanged();
                    if (mProductos.size() == 0) {
                        cardView.setVisibility(View.VISIBLE);
                    } else {
                        cardView.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // Clearing before the notify call makes the adapter draw an empty list when
                    // the last favourite is removed.
                    mProductos.clear();
                    cardView.setVisibility(View.VISIBLE);
                    productosAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener fills this view's list, so it stops with the view.
        favoritosRef.removeEventListener(favoritosListener);
        super.onDestroyView();
    }

    /**
     * Passes the screen height in pixels to the adapter along with mProductos itself, so later
     * in-place changes show after a notify call.
     */
    private void updateRV() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        productosAdapter = new ProductosAdapter(getContext(), mProductos, height);
        productosAdapter.setOnItemClickListener(onItemClickListener);
        productosRV.setAdapter(productosAdapter);
    }

    /**
     * A field initializer runs when the fragment is constructed, so the listener already exists
     * when updateRV hands it to the adapter.
     */
    ProductosAdapter.OnItemClickListener onItemClickListener = new ProductosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent i = new Intent(getContext(), ProductoActivity.class);
            // The position indexes mProductos, the same list the adapter displays.
            i.putExtra("producto",mProductos.get(position));
            // Opens the product screen with is_Favorito true; the search list opens it with false.
            i.putExtra("is_Favorito", true);
            startActivity(i);
        }
    };
}
