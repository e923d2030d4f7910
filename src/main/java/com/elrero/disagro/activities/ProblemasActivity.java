/*
 * Lets the user pick one of three problem types for the current crop and opens
 * ProblemasSolucionesActivity with the matching category id. onCreate wires the three tiles, then
 * loads the ids of Categoria_problemas, ordered by "orden", behind a progress dialog that cannot
 * be cancelled. Each tile reads a fixed index from that list. The action bar shows a custom view
 * with the crop name and a home button, and each tile click is logged to Firebase Analytics
 * through logEvento.
 */
package com.elrero.disagro.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

public class ProblemasActivity extends AppCompatActivity {

    private RelativeLayout plagasRL;
    private RelativeLayout enfermedadesRL;
    private RelativeLayout malezasRL;


    private String mPaisNombre;



    /**
     * Category document ids in "orden" order. The tiles read index 0 for Malezas, 1 for
     * Enfermedades and 2 for Plagas, so the stored ordering must keep those three positions.
     */
    ArrayList<String> categoriasIds = new ArrayList<>();

    /**
     * Shown in the action bar and used as the start of analytics event names; it stays "a" only
     * when the activity starts without extras.
     */
    String cultivo_nombre = "a";

    Bundle mBundle;

    /**
     * Shared by onCreate, the load callback and onDestroy, so each of them can dismiss it.
     */
    ProgressDialog mDatosDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problemas);

        plagasRL = findViewById(R.id.plagasRL);
        enfermedadesRL = findViewById(R.id.enfermedadesRL);
        malezasRL = findViewById(R.id.malezasRL);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBundle = extras;
            cultivo_nombre = extras.getString("cultivo_nombre");
        }

        mPaisNombre = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE).getString("pais_nombre", "nombre");

        // Blanks the default title so that only the custom view set by configureActionBar shows.
        getSupportActionBar().setTitle("");

        malezasRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logEvento("Malezas");

                Intent mainIntent = new Intent(ProblemasActivity.this, ProblemasSolucionesActivity.class);
                // Reuses the incoming extras, adding the crop name and the category id.
                mBundle.putString("cultivo_nombre", cultivo_nombre);
                mBundle.putString("problema_id", categoriasIds.get(0));

                mainIntent.putExtras(mBundle);
                startActivity(mainIntent);

            }
        });


        enfermedadesRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logEvento("Enfermedades");

                Intent mainIntent = new Intent(ProblemasActivity.this, ProblemasSolucionesActivity.class);
                mBundle.putString("cultivo_nombre", cultivo_nombre);
                mBundle.putString("problema_id", categoriasIds.get(1));

                mainIntent.putExtras(mBundle);
                startActivity(mainIntent);
            }
        });

        plagasRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                logEvento("Plagas");

                Intent mainIntent = new Intent(ProblemasActivity.this, ProblemasSolucionesActivity.class);
                mBundle.putString("cultivo_nombre", cultivo_nombre);
                mBundle.putString("problema_id", categoriasIds.get(2));

                mainIntent.putExtras(mBundle);
                startActivity(mainIntent);
            }
        });

        // This dialog cannot be cancelled, so the buttons can't be used until categoriasIds is
        // filled. A failed load dismisses it and closes the screen, whose buttons need the ids.
        mDatosDialog = new ProgressDialog(this);
        mDatosDialog.setTitle("ESPERE");
        mDatosDialog.setMessage("SINCRONIZANDO DATOS");
        mDatosDialog.setCancelable(false);
        mDatosDialog.show();

        FirebaseFirestore.getInstance().collection("Categoria_problemas")
                .orderBy("orden")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Only the document ids are kept, in query order.
                                categoriasIds.add(document.getId());
                            }
                            mDatosDialog.dismiss();
                        } else {
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                            mDatosDialog.dismiss();
                            finish();
                        }
                    }
                });




        // Runs after cultivo_nombre has been read from the extras, because the bar's label copies
        // it once.
        configureActionBar();
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes must not leave its progress window behind.
        mDatosDialog.dismiss();
        super.onDestroy();
    }


    private void configureActionBar() {
        ActionBar actionBar = this.getSupportActionBar();

        View v  = ((LayoutInflater) this .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custo_bar, null);

        ImageButton homeBtn = v.findViewById(R.id.homeBtn);
        TextView cropTV = v.findViewById(R.id.cropTV);
        cropTV.setText(cultivo_nombre);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(ProblemasActivity.this, HomeActivity.class);
                startActivity(mainIntent);
                // finishAffinity closes this activity and the ones below it in the same affinity,
                // so Back from the new HomeActivity does not return to this flow.
                finishAffinity();
            }
        });

        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
        actionBar.setDisplayShowCustomEnabled(true);

    }

    /**
     * The event name is the crop name, then "PPC_Problema_", then the category. For crop "Café"
     * and category "Plagas" it becomes "CafePPC_Problema_Plagas", since lowercase accented vowels
     * are replaced; uppercase accented letters are left as they are.
     */
    private void logEvento(String categoria){
        String tipo =  "PPC_Problema_";

        String stringAEstadisticas = cultivo_nombre + tipo +categoria;
        String stringAEstadisticasSinAcentos = stringAEstadisticas.replace("á", "a");
        stringAEstadisticasSinAcentos = stringAEstadisticasSinAcentos.replace("é", "e");
        stringAEstadisticasSinAcentos = stringAEstadisticasSinAcentos.replace("í", "i");
        stringAEstadisticasSinAcentos = stringAEstadisticasSinAcentos.replace("ó", "o");
        stringAEstadisticasSinAcentos = stringAEstadisticasSinAcentos.replace("ú", "u");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The country is recorded both as a user property and as a "pais" parameter on the event.
        mFirebaseAnalytics.setUserProperty("pais", mPaisNombre);

        Bundle params = new Bundle();
        params.putString("pais", mPaisNombre);
        mFirebaseAnalytics.logEvent(stringAEstadisticasSinAcentos, params);
    }
}
