/*
 * Shows a crop's category menu. It reads the crop id and name from the launching intent and loads
 * section, phenological-state and zone lookups from Firestore into three maps, blocking input with
 * a progress window until the first two lookups arrive. Tapping the nutrition panel takes the
 * section and state ids from those maps. It then walks the user through an optional zone picker
 * and a two-way option picker before starting a detail activity with the chosen ids as extras.
 * Fields shared by the click handlers and dialogs carry each choice forward, and the panel tap and
 * final choice log Firebase Analytics events tagged with the stored country name.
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

/**
 * No values are passed between the methods as arguments; each dialog reads whatever the last click
 * or picker change left in the fields, so the order panel tap, then zone picker, then option
 * picker matters.
 */
public class CategoriasOcultarActivity extends AppCompatActivity {
    private RelativeLayout agritecRL;
    private RelativeLayout nutricionRL;
    private TextView cultivoLbl;

    ProgressDialog mDatosDialog;

    /**
     * Maps a section name to its Firestore document id, filled by the Secciones query and read by
     * name when the nutrition panel is tapped.
     */
    HashMap<String, String> mSecciones = new HashMap<>();
    /**
     * Maps a phenological-state name to its document id, filled by the Estados query and looked up
     * with the option picker's labels.
     */
    HashMap<String, String> mEstados = new HashMap<>();
    /**
     * Keyed the other way round from the two maps above, zone document id to zone name, so the
     * zone picker can show names and hand back ids.
     */
    HashMap<String, String> mZonas = new HashMap<>();

    String cultivoUid = "";
    /**
     * Each flag is set when its query succeeds; whichever query finishes second sees both true and
     * dismisses the progress window.
     */
    boolean isSecciones = false;
    boolean isEstados = false;
    String mSolucion = "";
    String seccion = "";
    /**
     * Chooses the analytics event prefix and the destination for Problema in the option dialog;
     * set true by the nutrition panel tap.
     */
    boolean isNutricion = false;
    String estado = "";
    /**
     * 1 stands for Estado fenológico and 2 for Problema, always the option picker index plus one.
     */
    Integer opcionSeleccionada = 1;
    String mPaisNombre = "";
    String cultivo_nombre = "";

    /**
     * Epoch milliseconds, taken at creation and again just before a detail activity is started.
     */
    Long tiempoInicial = 0L;
    Long tiempoFinal = 0L;

    /**
     * Sent as the zona_uid extra; starts as "uid", the same key the zone picker gives its TODAS
     * entry.
     */
    String zona_uid = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tiempoInicial = Calendar.getInstance().getTimeInMillis();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            // Both extras are read only when culvito_id is present; otherwise cultivoUid and
            // cultivo_nombre stay empty strings.
            if (bundle.get("culvito_id") != null) {
                cultivoUid = bundle.getString("culvito_id");
                cultivo_nombre = bundle.getString("cultivo_nombre");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias_ocultar);
        agritecRL = findViewById(R.id.agritecRL);
        nutricionRL = findViewById(R.id.nutricionRL);
        cultivoLbl = findViewById(R.id.cultivoLbl);

        // Falls back to "nombre" when the preference was never written; this value tags every
        // analytics event on the screen.
        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        mPaisNombre = sharedPref.getString("pais_nombre", "nombre");

        getSupportActionBar().setTitle("");

        nutricionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These defaults match the option picker's starting index 0, so they stand when
                // the user taps OK without moving the picker.
                estado = mEstados.get("Estado fenológico");
                opcionSeleccionada = 1;
                mSolucion = "nutricion";
                // If the Secciones query has not returned yet the map is empty and seccion keeps
                // its previous value, an empty string on the first tap.
                if (mSecciones.size() > 0) {
                    seccion = mSecciones.get("Nutrición");
                }

                isNutricion = true;

                // The zone step appears only when at least one zone has loaded; otherwise zona_uid
                // keeps its current value and the option picker opens directly.
                if (mZonas.size() > 0) {
                    showZonasDialog();
                }else {
                    showOpcionesDialog();
                }
                // The event name is the crop name plus a suffix with lowercase accented vowels
                // flattened, so "Café" gives "Cafe_Nutricion_del_cultivo"; uppercase accented
                // letters are left unchanged.
                String nombreAnalytics = (cultivo_nombre +"_Nutricion_del_cultivo").replace("á", "a").replace("é",
                        "e").replace("í",
                        "i").replace("ó",
                        "o").replace("ú", "u");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasOcultarActivity.this);
                mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

                Bundle bundle = new Bundle();
                bundle.putString("pais", mPaisNombre);
                mFirebaseAnalytics.logEvent(nombreAnalytics, bundle);
            }
        });

        // Opens the agritec screen with no extras, independent of the loaded maps.
        agritecRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoriasOcultarActivity.this, AgritecDinamicoActivity.class);

                startActivity(intent);
            }
        });

        // The dialog is not cancelable. Only the Secciones and Estados queries gate its dismissal,
        // and a failure of either dismisses it; the Zonas query does not.
        mDatosDialog = new ProgressDialog(this);
        mDatosDialog.setTitle("ESPERE");
        mDatosDialog.setMessage("SINCRONIZANDO DATOS");
        mDatosDialog.setCancelable(false);
        mDatosDialog.show();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Sorted by nombre; if two documents share a name, the id of the one returned last wins
        // because put overwrites.
        db.collection("Secciones").orderBy("nombre").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                String sNombre = (String) mMap.get("nombre");
                                mSecciones.put(sNombre,document.getId());
                            }
                            isSecciones = true;

                            if (isEstados && isSecciones){
                                mDatosDialog.dismiss();
                            }
                        } else {
                            // A failure dismisses the window at once even while the other query
                            // may still be running, so the maps can be partly or wholly empty when
                            // the user taps.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });

        db.collection("Estados").orderBy("nombre").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                String sNombre = (String) mMap.get("nombre");
                                mEstados.put(sNombre,document.getId());
                            }
                            isEstados = true;

                            if (isEstados && isSecciones){
                                mDatosDialog.dismiss();
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });

        // Loads the zones stored under the selected crop; a failure is only logged, and the
        // nutrition tap then skips the zone picker.
        db.collection("Cultivos").document(cultivoUid).collection("Zonas").orderBy("nombre").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> mMap = document.getData();
                                String sNombre = (String) mMap.get("nombre");
                                mZonas.put(document.getId(),sNombre);
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

        // Runs after the extras are read, because the custom bar shows cultivo_nombre.
        configureActionBar();


    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Replaces the action bar content with an inflated custom view showing the crop name and a
     * home button; the empty title set in onCreate keeps the default title blank.
     */
    private void configureActionBar() {
        ActionBar mActionBar = getSupportActionBar();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custo_bar, null);

        ImageButton homeBtn = mCustomView.findViewById(R.id.homeBtn);
        TextView tituloTV = mCustomView.findViewById(R.id.cropTV);

        tituloTV.setText(cultivo_nombre);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoriasOcultarActivity.this, HomeActivity.class);
                startActivity(intent);
                // Closes this activity and those below it in the same task, so back from home does
                // not return here.
                finishAffinity();
            }
        });

        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Builds a single-choice zone picker whose index maps through a parallel key array to a zone
     * id, then chains into the option dialog on OK.
     */
    private void showZonasDialog() {
        final Dialog mOpcionesDialog = new Dialog(this);
        mOpcionesDialog.setContentView(R.layout.dialog_zonas);

        final NumberPicker opcionesPicker = mOpcionesDialog.findViewById(R.id.opcionesPicker);
        // One extra slot for TODAS, so three loaded zones give four entries with indices 0 to 3.
        String [] opciones = new String[mZonas.size()+1];
        final String [] zonasKeys = new String[mZonas.size()+1];
        // First entry stands for all zones
        opciones[0] = "TODAS";
        zonasKeys[0] = "uid";
        int i = 1;
        // Entries follow the HashMap's key iteration order, and index i in both arrays always
        // refers to the same zone.
        for (String key:mZonas.keySet()) {
            opciones[i] = mZonas.get(key);
            zonasKeys[i] = key;
            i++;
        }
        // Resets to all zones each time the dialog opens, because the change listener fires only
        // when the picker is moved.
        zona_uid = zonasKeys[0];
        opcionesPicker.setMinValue(0);
        opcionesPicker.setMaxValue(opciones.length-1);
        opcionesPicker.setDisplayedValues(opciones);
        // Blocks focus on the picker's inner text field so the value can only be changed by
        // scrolling.
        opcionesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        opcionesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                zona_uid = zonasKeys[newVal];
            }
        });

        Button mOkBtn = mOpcionesDialog.findViewById(R.id.okButton);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zone dialog is closed before the option dialog opens, so only one picker is
                // on screen at a time.
                mOpcionesDialog.dismiss();
                showOpcionesDialog();
            }
        });

        mOpcionesDialog.show();
    }

    /**
     * Offers Estado fenológico or Problema; the picker updates estado and opcionSeleccionada, and
     * OK logs an event and starts the matching detail activity.
     */
    private void showOpcionesDialog() {
        final Dialog mOpcionesDialog = new Dialog(this);
        mOpcionesDialog.setContentView(R.layout.dialog_estados);

        final NumberPicker opcionesPicker = mOpcionesDialog.findViewById(R.id.opcionesPicker);
        final String [] opciones = {"Estado fenológico", "Problema"};
        opcionesPicker.setMinValue(0);
        opcionesPicker.setMaxValue(opciones.length-1);
        opcionesPicker.setDisplayedValues(opciones);
        opcionesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        opcionesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Looks up the label in mEstados, so choosing Problema sets estado to whatever id
                // a state named Problema has, or null if none exists.
                estado = mEstados.get(opciones[newVal]);
                opcionSeleccionada = newVal+1;
            }
        });

        Button mOkBtn = mOpcionesDialog.findViewById(R.id.okButton);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event suffix depends on the option chosen and the prefix on isNutricion; each
                // branch then starts a different activity.
                if (opcionSeleccionada == 1) {
                    if (isNutricion) {
                        String nombreAnalytics = (cultivo_nombre +"_PNC_Estado_Fenologico").replace("á", "a").replace("é",
                                "e").replace("í",
                                "i").replace("ó",
                                "o").replace("ú", "u");

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasOcultarActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(nombreAnalytics, bundle);
                    } else {
                        String nombreAnalytics = (cultivo_nombre +"_PPC_Estado_Fenologico").replace("á", "a").replace("é",
                                "e").replace("í",
                                "i").replace("ó",
                                "o").replace("ú", "u");

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasOcultarActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(nombreAnalytics, bundle);
                    }
                    showEstadosActivity();
                } else if (opcionSeleccionada == 2){
                    if (isNutricion) {
                        String nombreAnalytics = (cultivo_nombre +"_PNC_Problema").replace("á", "a").replace("é",
                                "e").replace("í",
                                "i").replace("ó",
                                "o").replace("ú", "u");

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasOcultarActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(nombreAnalytics, bundle);

                        // Taken just before starting the solutions screen, matching what the two
                        // show methods below do.
                        tiempoFinal = Calendar.getInstance().getTimeInMillis();

                        Intent intent = new Intent(CategoriasOcultarActivity.this, ProblemasSolucionesActivity.class);
                        intent.putExtra("cultivo_uid", cultivoUid);
                        intent.putExtra("seccionuid", seccion);
                        intent.putExtra("cultivo_nombre", cultivo_nombre);
                        // A fixed problem id is sent only on this path, together with the crop,
                        // section and zone ids.
                        intent.putExtra("problema_id", "PlOMMYkzNvi7qYaZFckC");
                        intent.putExtra("zona_uid", zona_uid);

                        startActivity(intent);
                    } else {
                        String nombreAnalytics = (cultivo_nombre +"_PPC_Problema").replace("á", "a").replace("é",
                                "e").replace("í",
                                "i").replace("ó",
                                "o").replace("ú", "u");

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasOcultarActivity.this);
                        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

                        Bundle bundle = new Bundle();
                        bundle.putString("pais", mPaisNombre);
                        mFirebaseAnalytics.logEvent(nombreAnalytics, bundle);

                        showProblemasActivity();
                    }
                }

                // Dismissed after the next activity is started, so returning to this screen shows
                // the menu rather than the dialog.
                mOpcionesDialog.dismiss();
            }
        });

        mOpcionesDialog.show();
    }

    /**
     * Starts the problems list for the crop, section and zone chosen so far.
     */
    private void showProblemasActivity() {
        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        Intent intent = new Intent(CategoriasOcultarActivity.this, ProblemasActivity.class);
        intent.putExtra("cultivo_uid", cultivoUid);
        intent.putExtra("seccionuid", seccion);
        intent.putExtra("cultivo_nombre", cultivo_nombre);
        intent.putExtra("zona_uid", zona_uid);

        startActivity(intent);
    }

    /**
     * Starts the phenological-states screen, passing the state id and the solucion value set by
     * the panel tap along with the crop, section and zone ids.
     */
    private void showEstadosActivity() {
        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        Intent intent = new Intent(CategoriasOcultarActivity.this, EstadosFenologicosActivity.class);
        intent.putExtra("cultivo_uid", cultivoUid);
        intent.putExtra("seccionuid", seccion);
        intent.putExtra("estado", estado);
        intent.putExtra("solucion", mSolucion);
        intent.putExtra("cultivo_nombre", cultivo_nombre);
        intent.putExtra("zona_uid", zona_uid);

        startActivity(intent);
    }
}
