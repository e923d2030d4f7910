/*
 * Shows the category menu for one crop: a seed image, plus tiles for nutrition, protection, an
 * Agritec screen and seeds. It sends the user on to the next screen through one or two picker
 * dialogs. onCreate reads the crop from the launching intent, starts the seed image load and four
 * Firestore queries, and blocks the screen with a progress dialog until sections, states and the
 * image are ready. Three of the queries fill lookup maps that the tile clicks and dialogs read
 * later, and the fourth caches large category images on external storage. The chosen section,
 * state, zone and option live in shared fields, which the launch methods copy into intent extras.
 */
package com.elrero.disagro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;
import com.elrero.disagro.models.Semilla;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The user's choices are kept in plain fields between dialogs, so a launched screen receives
 * whatever the most recent tile click and picker moves left there.
 */
public class CategoriasSemillaActivity extends AppCompatActivity {

    private RelativeLayout nutricionRL, proteccionRL, agritecRL, semillasRL;
    private TextView cultivoLbl;
    private ImageView semillaIV;

    /**
     * Maps section name to Firestore document id, filled by the Secciones query. The tiles look up
     * "Nutrición" and "Protección" by exact name, so a missing name makes seccion null.
     */
    HashMap<String, String> mSecciones = new HashMap<>();
    /**
     * Maps state name to document id, from the Estados query. It is looked up by the picker labels
     * "Estado fenológico" and "Problema", so a label with no matching document gives a null
     * estado.
     */
    HashMap<String, String> mEstados = new HashMap<>();
    /**
     * Maps zone document id to zone name, the reverse of the other two maps. While it is empty the
     * tiles skip the zone dialog.
     */
    HashMap<String, String> mZonas = new HashMap<>();
    /**
     * cultivoUid stays empty when the intent has no culvito_id. It is also the document id under
     * Cultivos for the Categorias and Zonas queries. cultivo_semilla stays null in that case.
     */
    String cultivoUid = "", cultivo_semilla;
    ProgressDialog mDatosDialog;
    /**
     * These two flags and isImagen gate the progress dialog. Only the callback that finds all
     * three set dismisses it, or a failed query.
     */
    boolean isSecciones = false, isEstados = false;
    ImageLoader imageLoader;
    /**
     * After a tile click, mSolucion is "nutricion" or "proteccion" and is passed only to the state
     * screen. seccion is the matching section id, and it stays empty until a tile is clicked with
     * sections loaded.
     */
    String mSolucion = "", seccion = "";
    /**
     * Picks between the PNC and PPC analytics names and, for the Problema option, between the two
     * problem screens.
     */
    boolean isNutricion = false;
    String estado = "";
    /**
     * 1 means Estado fenológico and 2 means Problema, which is the picker index plus one.
     */
    Integer opcionSeleccionada = 1;
    /**
     * Falls back to "nombre" when the preference was never stored. It is sent with every analytics
     * event.
     */
    String mPaisNombre = "";
    String cultivo_nombre = "";
    /**
     * Both hold wall-clock milliseconds. tiempoFinal is refreshed each time one of the option
     * routes launches the next screen.
     */
    Long tiempoInicial = 0L, tiempoFinal = 0L;
    boolean isImagen = false;
    /**
     * Zone id sent to the next screen. "uid" is the key of the TODAS entry, and it is also the
     * value kept when the crop has no zones, because then the zone dialog never opens.
     */
    String zona_uid = "uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias_semilla);

        agritecRL = findViewById(R.id.agritecRL);
        semillasRL = findViewById(R.id.semillasRL);
        semillaIV = findViewById(R.id.semillaIV);
        proteccionRL = findViewById(R.id.proteccionRL);
        nutricionRL = findViewById(R.id.nutricionRL);
        cultivoLbl = findViewById(R.id.cultivoLbl);
        // Start of the visit, in milliseconds since the epoch.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only culvito_id decides whether the extras are read. The name and seed image URL are
            // read with it, so without it they keep their defaults.
            if (bundle.get("culvito_id") != null) {
                cultivoUid = bundle.getString("culvito_id");
                cultivo_nombre = bundle.getString("cultivo_nombre");
                cultivo_semilla = bundle.getString("cultivo_semilla");
            }
        }

        imageLoader = ImageLoader.getInstance();
        // The preferences file name comes from a string resource, so it must match the one used
        // where pais_nombre is written.
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        mPaisNombre = prefs.getString("pais_nombre", "nombre");

        // The image and the Firestore queries complete in any order. So each completion sets its
        // own flag and then re-checks all three. A seed image that fails to load counts as done.
        imageLoader.loadImage(cultivo_semilla, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                isImagen = true;
                if (isEstados && isSecciones && isImagen) {
                    mDatosDialog.dismiss();
                }

                // The bitmap is shown only on success. On failure semillaIV keeps whatever the
                // layout gave it.
                semillaIV.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                isImagen = true;
                if (isEstados && isSecciones && isImagen) {
                    mDatosDialog.dismiss();
                }
            }
        });

        // The title is blanked so the crop name shows only once, in the custom bar view set by
        // configureActionBar.
        getSupportActionBar().setTitle("");

        nutricionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile presets the Estado fenológico id and option 1, because the option
                // picker opens at index 0 and its listener fires only on a change. Without this
                // reset, a Problema choice from an earlier dialog would carry over.
                estado = mEstados.get("Estado fenológico");
                opcionSeleccionada = 1;
                mSolucion = "nutricion";
                // With no sections loaded, seccion keeps its previous value. With sections loaded
                // but no Nutrición entry, it becomes null.
                if (mSecciones.size() > 0) {
                    seccion = mSecciones.get("Nutrición");
                }
                isNutricion = true;

                // The route is zone dialog then option dialog when the crop has zones, otherwise
                // straight to the option dialog.
                if (mZonas.size() > 0) {
                    showZonasDialog();
                } else {
                    showOpcionesDialog();
                }

                // The event name is the crop name plus a fixed suffix, with lowercase accented
                // vowels made plain. For example, "Maíz" gives "Maiz_Nutricion_del_cultivo".
                // Uppercase accents, ñ and spaces pass through unchanged.
                String eventLog = cultivo_nombre + "_Nutricion_del_cultivo";
                eventLog = eventLog.replace("á", "a");
                eventLog = eventLog.replace("é", "e");
                eventLog = eventLog.replace("í", "i");
                eventLog = eventLog.replace("ó", "o");
                eventLog = eventLog.replace("ú", "u");

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                // The country goes both as a user property and as an event parameter on each
                // event.
                firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                Bundle mBundle = new Bundle();
                mBundle.putString("pais", mPaisNombre);
                firebaseAnalytics.logEvent(eventLog, mBundle);
            }
        });

        proteccionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estado = mEstados.get("Estado fenológico");
                opcionSeleccionada = 1;
                mSolucion = "proteccion";
                if (mSecciones.size() > 0) {
                    seccion = mSecciones.get("Protección");
                }
                // false selects the PPC event names, and for the Problema option it selects
                // ProblemasActivity.
                isNutricion = false;

                if (mZonas.size() > 0) {
                    showZonasDialog();
                } else {
                    showOpcionesDialog();
                }

                String eventLog = cultivo_nombre + "_Proteccion_del_Cultivo";
                eventLog = eventLog.replace("á", "a");
                eventLog = eventLog.replace("é", "e");
                eventLog = eventLog.replace("í", "i");
                eventLog = eventLog.replace("ó", "o");
                eventLog = eventLog.replace("ú", "u");

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                Bundle mBundle = new Bundle();
                mBundle.putString("pais", mPaisNombre);
                firebaseAnalytics.logEvent(eventLog, mBundle);
            }
        });

        agritecRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Agritec screen gets no extras, so it does not depend on the crop chosen
                // here.
                Intent mIntent = new Intent(CategoriasSemillaActivity.this, AgritecDinamicoActivity.class);
                startActivity(mIntent);
            }
        });

        semillasRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the section id left by the last nutrition or protection click, or empty
                // if neither was clicked, plus the same fixed problem id as the nutrition Problema
                // route.
                Intent mIntent = new Intent(CategoriasSemillaActivity.this, SemillasActivity.class);
                mIntent.putExtra("cultivo_uid", cultivoUid);
                mIntent.putExtra("seccionuid", seccion);
                mIntent.putExtra("cultivo_nombre", cultivo_nombre);
                mIntent.putExtra("problema_id", "PlOMMYkzNvi7qYaZFckC");
                startActivity(mIntent);
            }
        });

        // Not cancelable, so the user waits until sections, states and the seed image have all
        // loaded, or a query has failed.
        mDatosDialog = new ProgressDialog(this);
        mDatosDialog.setTitle("ESPERE");
        mDatosDialog.setMessage("SINCRONIZANDO DATOS");
        mDatosDialog.setCancelable(false);
        mDatosDialog.show();

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // The query orders by nombre, but the HashMap keeps no order, so only the name-to-id pairs
        // are used.
        firebaseFirestore.collection("Secciones")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String nombre;
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // A document without nombre adds a null key, which HashMap
                                // accepts. A later duplicate name overwrites the earlier id.
                                HashMap<String, Object> mData = (HashMap<String, Object>)document.getData();
                                nombre = (String) mData.get("nombre");
                                mSecciones.put(nombre, document.getId());
                            }
                            // The flag is set only after the whole map is filled, so the dialog is
                            // never dismissed with sections half read.
                            isSecciones = true;
                            if (isEstados && isSecciones && isImagen) {
                                mDatosDialog.dismiss();
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });

        firebaseFirestore.collection("Estados")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String nombre;
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                HashMap<String, Object> mData = (HashMap<String, Object>)document.getData();
                                nombre = (String) mData.get("nombre");
                                // Same rules as sections: duplicate names keep the last id, and
                                // the picker labels must match the names exactly.
                                mEstados.put(nombre, document.getId());
                            }
                            isEstados = true;
                            if (isEstados && isSecciones && isImagen) {
                                mDatosDialog.dismiss();
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                        }
                    }
                });

        // Categorias results are not kept. Each document only decides whether its large image must
        // be downloaded, and this query neither gates nor dismisses the progress dialog.
        firebaseFirestore.collection("Cultivos")
                .document(cultivoUid)
                .collection("Categorias")
                .orderBy("titulo")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                HashMap<String, Object> mData = (HashMap<String, Object>) document.getData();

                                Semilla mSemilla = new Semilla();
                                mSemilla.createSemillaFromMap(mData, document.getId());

                                // The token is everything after the first "token=", so for a URL
                                // ending in "token=xyz" it is "xyz". If "token=" is absent,
                                // indexOf gives -1, the start becomes 5, and the token is the URL
                                // from its sixth character on.
                                int posicionInicial = mSemilla.getImagen_grande().indexOf("token=") + 6;
                                String token = mSemilla.getImagen_grande().substring(posicionInicial, mSemilla.getImagen_grande().length());

                                // Cached images are keyed by uid and download token; only missing ones are fetched
                                String filePath = Environment.getExternalStorageDirectory().getPath() + "/." + getResources().getString(R.string.app_name) + "/semillas/" + mSemilla.getUid() + "-big-" + token + ".png";
                                Log.d("PATH", "onComplete: " + filePath );
                                File imagenFile = new File(filePath);
                                // A new token gives a new file name, so a changed image is
                                // downloaded again even when a file for the same uid exists.
                                if (!imagenFile.exists()) {
                                    downLoadImagenCategoria(mSemilla.getImagen_grande(), mSemilla.getUid());
                                }
                            }
                        }
                    }
                });

        // Zones do not gate the progress dialog, and the tiles read mZonas only when clicked. The
        // zone dialog therefore appears only once this query has returned at least one zone.
        firebaseFirestore.collection("Cultivos")
                .document(cultivoUid)
                .collection("Zonas")
                .orderBy("nombre")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String nombre;
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                HashMap<String, Object> mData = (HashMap<String, Object>) document.getData();
                                nombre = (String) mData.get("nombre");
                                // Keyed by id, so zones that share a name stay separate entries in
                                // the picker.
                                mZonas.put(document.getId(), nombre);
                            }
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });

        configureActionBar();
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroy();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. Its size comes from the LayoutParams passed to setCustomView
        // below.
        View actionbarView = inflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = actionbarView.findViewById(R.id.homeBtn);
        TextView cropTV = actionbarView.findViewById(R.id.cropTV);
        cropTV.setText(cultivo_nombre);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(CategoriasSemillaActivity.this, HomeActivity.class);
                startActivity(mIntent);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from Home does not return here.
                finishAffinity();
            }
        });
        // No gravity leaves placement to the custom view's own layout.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        actionBar.setCustomView(actionbarView, layout);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void downLoadImagenCategoria(String downloadURL, final String uid) {
        // Same token rule as the Categorias callback. The two must agree so the saved file name
        // equals the one checked there.
        int posicionInicial = downloadURL.indexOf("token=") + 6;
        final String token = downloadURL.substring(posicionInicial, downloadURL.length());

        imageLoader.loadImage(downloadURL, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only success is handled, so a failed download writes nothing and the next visit
                // tries again.
                saveImage(loadedImage, uid, token);
            }
        });
    }

    private void saveImage(Bitmap finalBitmap, String uid, String token) {
        // Must build exactly the path that the Categorias callback checks. Otherwise each visit
        // downloads every image again.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/." + getResources().getString(R.string.app_name) + "/semillas/" + uid + "-big-" + token + ".png";
        Log.d("PATH", "onComplete: " + filePath );
        File file = new File(filePath);
        // A null bitmap writes nothing and creates no file.
        if (finalBitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 50 does not change the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();
            } catch (IOException e) {
            }
        }
    }

    private void showZonasDialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_zonas);

        NumberPicker opcionesPicker = d.findViewById(R.id.opcionesPicker);


        // Both arrays are one longer than the map. Index 0 is TODAS with key "uid", and the zones
        // follow in HashMap iteration order, not the nombre order of the query. With two zones,
        // the picker runs from 0 to 2.
        String[] zonasArray = new String[mZonas.size() + 1];
        final String[] zonasKeys = new String[mZonas.size() + 1];
        int index = 1;
        zonasArray[0] = "TODAS";
        zonasKeys[0] = "uid";
        for (String key: mZonas.keySet()) {
            zonasArray[index] = mZonas.get(key);
            zonasKeys[index] = key;
            index++;
        }

        // Reset to TODAS on each opening, because the picker starts at index 0 and its listener
        // fires only on a change.
        zona_uid = zonasKeys[0];

        opcionesPicker.setMinValue(0);
        opcionesPicker.setMaxValue(zonasArray.length - 1);
        opcionesPicker.setDisplayedValues(zonasArray);
        // Blocks the picker's text field, so values can only be scrolled, not typed.
        opcionesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        opcionesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // zonasKeys and zonasArray share indexes.
                zona_uid = zonasKeys[newVal];
            }
        });


        Button ok = d.findViewById(R.id.okButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen zone stays in zona_uid, where the option dialog's launches read it.
                d.dismiss();
                showOpcionesDialog();
            }
        });

        d.show();
    }

    private void showOpcionesDialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_estados);

        NumberPicker opcionesPicker = d.findViewById(R.id.opcionesPicker);

        // These labels are both what the user sees and the keys looked up in mEstados.
        final String[] estados = {"Estado fenológico", "Problema"};

        opcionesPicker.setMinValue(0);
        opcionesPicker.setMaxValue(estados.length - 1);
        opcionesPicker.setDisplayedValues(estados);
        opcionesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        opcionesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving to Problema sets estado to that document's id, and moving back to index 0
                // restores the Estado fenológico id.
                estado = mEstados.get(estados[newVal]);
                opcionSeleccionada = newVal + 1;
            }
        });

        Button ok = d.findViewById(R.id.okButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three routes. Option 1 opens the state screen from either tile. Option
                // 2 opens ProblemasSolucionesActivity after a nutrition click and
                // ProblemasActivity after a protection click.
                if (opcionSeleccionada == 1) {
                    if (isNutricion) {
                        // PNC names are used after the nutrition tile and PPC names after
                        // protection, with the same accent stripping as the tile events.
                        String eventLog = cultivo_nombre + "_PNC_Estado_Fenologico";
                        eventLog = eventLog.replace("á", "a");
                        eventLog = eventLog.replace("é", "e");
                        eventLog = eventLog.replace("í", "i");
                        eventLog = eventLog.replace("ó", "o");
                        eventLog = eventLog.replace("ú", "u");

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                        firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("pais", mPaisNombre);
                        firebaseAnalytics.logEvent(eventLog, mBundle);
                    } else {
                        String eventLog = cultivo_nombre + "_PPC_Estado_Fenologico";
                        eventLog = eventLog.replace("á", "a");
                        eventLog = eventLog.replace("é", "e");
                        eventLog = eventLog.replace("í", "i");
                        eventLog = eventLog.replace("ó", "o");
                        eventLog = eventLog.replace("ú", "u");

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                        firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("pais", mPaisNombre);
                        firebaseAnalytics.logEvent(eventLog, mBundle);
                    }
                    showEstadosActivity();
                } else if (opcionSeleccionada == 2) {
                    if (isNutricion) {
                        String eventLog = cultivo_nombre + "_PNC_Problema";
                        eventLog = eventLog.replace("á", "a");
                        eventLog = eventLog.replace("é", "e");
                        eventLog = eventLog.replace("í", "i");
                        eventLog = eventLog.replace("ó", "o");
                        eventLog = eventLog.replace("ú", "u");

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                        firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("pais", mPaisNombre);
                        firebaseAnalytics.logEvent(eventLog, mBundle);

                        // This route launches inline rather than through showProblemasActivity,
                        // because it also sends the fixed problema_id.
                        tiempoFinal = Calendar.getInstance().getTimeInMillis();

                        Intent mIntent = new Intent(CategoriasSemillaActivity.this, ProblemasSolucionesActivity.class);
                        mIntent.putExtra("cultivo_uid", cultivoUid);
                        mIntent.putExtra("seccionuid", seccion);
                        mIntent.putExtra("cultivo_nombre", cultivo_nombre);
                        mIntent.putExtra("zona_uid", zona_uid);
                        mIntent.putExtra("problema_id", "PlOMMYkzNvi7qYaZFckC");
                        startActivity(mIntent);
                    } else {
                        String eventLog = cultivo_nombre + "_PPC_Problema";
                        eventLog = eventLog.replace("á", "a");
                        eventLog = eventLog.replace("é", "e");
                        eventLog = eventLog.replace("í", "i");
                        eventLog = eventLog.replace("ó", "o");
                        eventLog = eventLog.replace("ú", "u");

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CategoriasSemillaActivity.this);
                        firebaseAnalytics.setUserProperty("pais", mPaisNombre);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("pais", mPaisNombre);
                        firebaseAnalytics.logEvent(eventLog, mBundle);
                        showProblemasActivity();
                    }
                }
                // The dialog closes after the next screen has been started, on every route.
                d.dismiss();
            }
        });
        d.show();
    }

    private void showProblemasActivity() {
        // Unlike the nutrition Problema route, no problema_id or estado extra is sent.
        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        Intent mIntent = new Intent(CategoriasSemillaActivity.this, ProblemasActivity.class);
        mIntent.putExtra("cultivo_uid", cultivoUid);
        mIntent.putExtra("seccionuid", seccion);
        mIntent.putExtra("cultivo_nombre", cultivo_nombre);
        mIntent.putExtra("zona_uid", zona_uid);
        startActivity(mIntent);
    }

    private void showEstadosActivity() {
        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        // Only this route sends estado and solucion, so the state screen learns both the chosen
        // state id and which tile led here.
        Intent mIntent = new Intent(CategoriasSemillaActivity.this, EstadosFenologicosActivity.class);
        mIntent.putExtra("cultivo_uid", cultivoUid);
        mIntent.putExtra("seccionuid", seccion);
        mIntent.putExtra("estado", estado);
        mIntent.putExtra("solucion", mSolucion);
        mIntent.putExtra("cultivo_nombre", cultivo_nombre);
        mIntent.putExtra("zona_uid", zona_uid);
        startActivity(mIntent);
    }
}
