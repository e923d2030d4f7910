/*
 * Shows the nutrition, protection and Agritec panels for one crop and sends a tap on nutrition or
 * protection through one or two picker dialogs to the next screen. onCreate reads the crop id and
 * name from the intent extras and starts three Firestore queries: mSecciones and mEstados map a
 * name to a document id, and mZonas maps a zone id to its name. A nutrition or protection tap
 * records the chosen solution, then opens showZonasDialog when zones exist, which leads on to
 * showOpcionesDialog, or opens showOpcionesDialog directly. The options dialog's OK button reads
 * estado, opcionSeleccionada, seccion, isNutricion and zona_uid, logs an analytics event and
 * starts the matching screen.
 */
package com.elrero.disagro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CategoriasActivity extends AppCompatActivity {
    private RelativeLayout nutricionRL, proteccionRL, agritecRL;
    private TextView cultivoLbl;
    /**
     * Maps a section's nombre field to its document id; it is filled by the Secciones query and
     * read only with the literal keys Nutrición and Protección.
     */
    HashMap<String, String> mSecciones = new HashMap<>();
    /**
     * Maps a stage name to its document id; lookups use the picker labels in showOpcionesDialog,
     * so keys must match them exactly, accents included.
     */
    HashMap<String, String> mEstados = new HashMap<>();
    /**
     * Keyed the other way round from the other two maps, zone id to zone name, so showZonasDialog
     * can show names and hand back ids.
     */
    HashMap<String, String> mZonas = new HashMap<>();
    /**
     * Stays empty when the intent carries no crop id extra.
     */
    String cultivoUid = "";
    boolean isSecciones = false; //Validar que se cargaron todas las secciones
    boolean isEstados = false; //Validar que se cargaron todos los estados
    String mSolucion = "";
    String seccion = "";
    boolean isNutricion = false; //Para saber cual solución fue seleccionada
    String estado = "";
    /**
     * 1 selects the stage path and 2 the problem path; it is always the options picker index plus
     * one.
     */
    Integer opcionSeleccionada = 1;
    String mPaisNombre = "";
    String cultivo_nombre = "";
    /**
     * Millisecond timestamps taken when the screen is created and when a following screen is
     * launched; this class only writes them.
     */
    Long tiempoInicial = 0L, tiempoFinal = 0L;
    /**
     * Key used for the TODAS choice; it is also what gets sent when no zone dialog was shown.
     */
    String zona_uid = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The crop name is read only when the id extra is present, so without it both values
            // stay empty.
            if (extras.get("culvito_id") != null) {
                cultivoUid = extras.getString("culvito_id");
                cultivo_nombre = extras.getString("cultivo_nombre");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_categorias);
        agritecRL = findViewById(R.id.agritecRL);
        proteccionRL = findViewById(R.id.proteccionRL);
        nutricionRL = findViewById(R.id.nutricionRL);
        cultivoLbl = findViewById(R.id.cultivoLbl);
        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        // Falls back to the literal nombre when no country was saved; this value goes out as the
        // pais user property and event parameter.
        mPaisNombre = sharedPref.getString("pais_nombre", "nombre");

        getSupportActionBar().setTitle("");
        nutricionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the options picker's starting index 0, so pressing OK without scrolling
                // still takes the stage path with estado already set.
                estado = mEstados.get("Estado fenológico");
                opcionSeleccionada = 1;
                mSolucion = "nutricion";
                // With no sections loaded, seccion keeps whatever value it held before.
                if (mSecciones.size() > 0) {
                    seccion = mSecciones.get("Nutrición");
                }
                isNutricion = true;

                // Only crops with zone documents get the extra zone step.
                if (mZonas.size() > 0) {
                    showZonasDialog();
                } else {
                    showOpcionesDialog();
                }
                // The event name is the crop name plus a suffix, with only lowercase á, é, í, ó
                // and ú turned into plain vowels; a crop named Café gives
                // Cafe_Nutricion_del_cultivo.
                String texto = cultivo_nombre;
                texto = texto + "_Nutricion_del_cultivo";
                texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                Bundle bundle = new Bundle();
                bundle.putString("pais", mPaisNombre);
                mFirebaseAnalytics.logEvent(texto, bundle);
            }
        });
        // Same flow as nutrition but with the Protección section and isNutricion false, which
        // later selects the PPC event names and the ProblemasActivity route.
        proteccionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = mEstados.get("Estado fenológico");
                opcionSeleccionada = 1;
                mSolucion = "proteccion";
                if (mSecciones.size() > 0) {
                    seccion = mSecciones.get("Protección");
                }
                isNutricion = false;
                if (mZonas.size() > 0) {
                    showZonasDialog();
                } else {
                    showOpcionesDialog();
                }
                String texto = cultivo_nombre;
                texto = texto + "_Proteccion_del_Cultivo";
                texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                Bundle bundle = new Bundle();
                bundle.putString("pais", mPaisNombre);
                mFirebaseAnalytics.logEvent(texto, bundle);
            }
        });
        // The Agritec screen gets no extras and needs none of the loaded data or dialogs.
        agritecRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoriasActivity.this, AgritecDinamicoActivity.class);
                startActivity(intent);
            }
        });

        mDatosDialog = new ProgressDialog(CategoriasActivity.this);
        mDatosDialog.setTitle("ESPERE");
        mDatosDialog.setMessage("SINCRONIZANDO DATOS");
        mDatosDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        // Blocks the screen until both Secciones and Estados have loaded; whichever callback
        // completes second dismisses it, as does a failed load.
        mDatosDialog.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Secciones")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                // A later document with the same nombre overwrites an earlier one,
                                // so each name keeps a single id.
                                String nombre = (String) mMap.get("nombre");
                                mSecciones.put(nombre, document.getId());
                            }
                            isSecciones = true;
                            if(isEstados && isSecciones){
                                mDatosDialog.dismiss();
                            }
                        } else {
                            // A failed load dismisses the window without setting its flag, so the
                            // screen becomes usable while this map may stay empty.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });
        db.collection("Estados")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                String nombre = (String) mMap.get("nombre");
                                mEstados.put(nombre, document.getId());
                            }
                            isEstados = true;
                            if(isEstados && isSecciones){
                                mDatosDialog.dismiss();
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });
        // The zones sit under the crop document, and this query does not hold the progress window,
        // so a tap before it finishes sees an empty mZonas and skips the zone step.
        db.collection("Cultivos").document(cultivoUid).collection("Zonas")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                String nombre = (String) mMap.get("nombre");
                                // Id is the key here, unlike the other two maps, so several zones
                                // may share a name.
                                mZonas.put(document.getId(), nombre);
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

        // Called after the extras are read, so the bar can show the crop name.
        configureActionBar();
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Created in onCreate; onDestroy dismisses it without a null check, so it must exist by then.
     */
    ProgressDialog mDatosDialog;

    /**
     * Builds parallel arrays in which index 0 is TODAS with key uid and later indexes follow
     * mZonas; the picked index maps straight back to a zone id. With two zones both arrays have
     * length 3 and the picker spans 0 to 2.
     */
    private void showZonasDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_zonas);
        String displayedValuesZonas[] ;
        final String[] zonasKeys;
        final NumberPicker picker = dialog.findViewById(R.id.opcionesPicker);
        displayedValuesZonas = new String[mZonas.size() + 1];
        zonasKeys = new String[mZonas.size() + 1];
        displayedValuesZonas[0] = "TODAS";
        zonasKeys[0] = "uid";
        int cont = 1;
        // HashMap iteration order is unspecified, so the zones need not appear in the nombre order
        // the query used.
        for(String key:mZonas.keySet()){
            displayedValuesZonas[cont] = mZonas.get(key);
            zonasKeys[cont] = key;
            cont++;
        }
        // Resets any earlier zone choice, so each opening starts at TODAS, matching the picker's
        // first value 0.
        zona_uid = zonasKeys[0];

        picker.setMinValue(0);
        picker.setMaxValue(displayedValuesZonas.length - 1);
        picker.setDisplayedValues(displayedValuesZonas);
        // Stops the inner text field from taking focus, so the value can only be scrolled, not
        // typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                zona_uid = zonasKeys[newVal];
            }
        });

        Button okBtn = dialog.findViewById(R.id.okButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to the second step; zona_uid holds the last index the picker reported,
                // or uid if it was never moved.
                dialog.dismiss();
                showOpcionesDialog();
            }
        });
        dialog.show();
    }

    /**
     * Offers the two paths: index 0 is the stage path and index 1 the problem path.
     */
    private void showOpcionesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_estados);
        final NumberPicker picker = dialog.findViewById(R.id.opcionesPicker);
        // These labels are also the keys looked up in mEstados.
        final String[] displayedValues = {"Estado fenológico", "Problema"};
        picker.setMinValue(0);
        picker.setMaxValue(displayedValues.length - 1);
        picker.setDisplayedValues(displayedValues);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // For Problema this reads the mEstados entry of that name, but estado is forwarded
                // only on the stage path.
                estado = mEstados.get(displayedValues[newVal]);
                // Index 0 becomes option 1 and index 1 becomes option 2.
                opcionSeleccionada = newVal + 1;
            }
        });

        Button okBtn = dialog.findViewById(R.id.okButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto;
                // Each branch logs a crop-prefixed event, with PNC for nutrition and PPC for
                // protection, before it navigates.
                if (opcionSeleccionada == 1) {
                    if (isNutricion) {
                        texto = cultivo_nombre;
                        texto = texto + "_PNC_Estado_Fenologico";
                        texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(texto, bundle);
                    } else {
                        texto = cultivo_nombre;
                        texto = texto + "_PPC_Estado_Fenologico";
                        texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(texto, bundle);
                    }
                    showEstadosActivity();
                } else if (opcionSeleccionada == 2) {
                    // Nutrition problems open ProblemasSolucionesActivity directly with a fixed
                    // problem id, while protection problems go through showProblemasActivity.
                    if (isNutricion) {
                        texto = cultivo_nombre;
                        texto = texto + "_PNC_Problema";
                        texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(texto, bundle);
                        tiempoFinal = Calendar.getInstance().getTimeInMillis();
                        Intent intent = new Intent(CategoriasActivity.this, ProblemasSolucionesActivity.class);
                        intent.putExtra("cultivo_uid", cultivoUid);
                        intent.putExtra("seccionuid", seccion);
                        intent.putExtra("cultivo_nombre", cultivo_nombre);
                        intent.putExtra("problema_id","PlOMMYkzNvi7qYaZFckC");
                        intent.putExtra("zona_uid", zona_uid);
                        startActivity(intent);
                    } else {
                        texto = cultivo_nombre;
                        texto = texto + "_PPC_Problema";
                        texto = texto.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(texto, bundle);
                        showProblemasActivity();
                    }
                }
                // Runs after the next screen has been started, so coming back shows the category
                // panels and not this dialog.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Sends crop, section and zone, but no estado or solution.
     */
    private void showProblemasActivity() {
        tiempoFinal = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(CategoriasActivity.this, ProblemasActivity.class);
        intent.putExtra("cultivo_uid", cultivoUid);
        intent.putExtra("seccionuid", seccion);
        intent.putExtra("cultivo_nombre", cultivo_nombre);
        intent.putExtra("zona_uid", zona_uid);
        startActivity(intent);
    }

    /**
     * The only launch that also forwards estado and mSolucion, so the next screen knows the stage
     * and whether it came from nutrition or protection.
     */
    private void showEstadosActivity() {
        tiempoFinal = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(CategoriasActivity.this, EstadosFenologicosActivity.class);
        intent.putExtra("cultivo_uid", cultivoUid);
        intent.putExtra("seccionuid", seccion);
        intent.putExtra("estado", estado);
        intent.putExtra("solucion", mSolucion);
        intent.putExtra("cultivo_nombre", cultivo_nombre);
        intent.putExtra("zona_uid", zona_uid);
        startActivity(intent);
    }

    /**
     * Puts a custom view in the action bar that shows the crop name and a home button.
     */
    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its sizing comes from the ActionBar.LayoutParams given
        // below.
        View customNavView = layoutInflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = customNavView.findViewById(R.id.homeBtn);
        TextView cropTV = customNavView.findViewById(R.id.cropTV);
        cropTV.setText(cultivo_nombre);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(CategoriasActivity.this, HomeActivity.class);
                startActivity(homeIntent);
                // finishAffinity closes this screen and those below it in the task, so home is
                // left as the only screen.
                finishAffinity();
            }
        });
        // Full width and content height, so the custom view spans the bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        actionBar.setCustomView(customNavView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
    }
}
