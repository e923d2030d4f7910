/*
 * Builds a two-column grid of categories read from the Firestore "Agritec" collection in "orden"
 * order, and blocks the screen with a progress dialog while the read runs. The query callback
 * turns each document into a CategoriaAgritec, appends it to mCategorias and then calls
 * configureRV. configureRV sizes the rows to fill the list, attaches the adapter and closes the
 * progress dialog. Tapping a tile looks up the same list by position and shows its title and
 * description in a dialog. A custom action bar with a home button and the same time-on-screen
 * analytics as AgritecActivity complete the screen.
 */
package com.elrero.disagro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.codesgood.views.JustifiedTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;
import com.elrero.disagro.adapters.CategoriasAgritecAdapter;
import com.elrero.disagro.models.CategoriaAgritec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AgritecDinamicoActivity extends AppCompatActivity {

    private RecyclerView categoriasRV;
    private ImageView agriIV7;
    ProgressDialog mDatosDialog;


    /**
     * The list is filled only by the query callback. configureRV and onItemClickListener both read
     * it, and the listener indexes it by adapter position, so it relies on the adapter showing the
     * items in this list's order.
     */
    private ArrayList<CategoriaAgritec> mCategorias = new ArrayList<>();

    Long tiempoInicial = 0L;
    Long tiempoFinal = 0L;

    /**
     * Two vertical columns. getNumberRows assumes exactly two columns, so changing the span count
     * here also means changing that method.
     */
    StaggeredGridLayoutManager mStaggeredLayoutManager;

    @Override
    protected void onStop() {
        super.onStop();

        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        // The duration is in fractional seconds. For example, 12,500 ms gives 12.5.
        Double trackedTime = (tiempoFinal - tiempoInicial) / 1000.0;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundleAnalytic = new Bundle();
        bundleAnalytic.putDouble("tiempo", trackedTime);
        // This uses the same event name and "tiempo" parameter as AgritecActivity, so both
        // screens' times share one event.
        mFirebaseAnalytics.logEvent("AGRITEC", bundleAnalytic);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting the clock here keeps time spent in the background out of the next duration
        // logged by onStop.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
        setContentView(R.layout.activity_agritec_dinamico);

        agriIV7 = findViewById(R.id.agriIV7);

        categoriasRV = findViewById(R.id.categoriasRV);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        categoriasRV.setLayoutManager(mStaggeredLayoutManager);

        // getSupportActionBar is null when the theme has no action bar. With an empty title, only
        // the custom view set later shows any text.
        getSupportActionBar().setTitle("");


        // Non-cancelable, so the screen is blocked until the query callback reaches configureRV.
        // Only that, or leaving the screen, dismisses this dialog.
        mDatosDialog = new ProgressDialog(AgritecDinamicoActivity.this);
        mDatosDialog.setTitle("CONECTANDO AL SERVIDOR");
        mDatosDialog.setMessage("Descargando datos...");
        mDatosDialog.setCancelable(false);
        mDatosDialog.show();

        // The read is asynchronous, so onCreate carries on and returns before any data arrives.
        // The listener has no executor, so it runs on the main thread, where touching the views in
        // configureRV is allowed.
        db.collection("Agritec")
                .orderBy("orden")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // With a failed read the list stays empty, yet configureRV still runs,
                        // showing an empty grid and closing the progress dialog.
                        if(task.isSuccessful() && task.getResult()!=null){
                            for(QueryDocumentSnapshot document : task.getResult()){
                                // The cast relies on getData returning a HashMap. The map is
                                // passed together with the document id to createCategoryFromMap,
                                // which fills the new category.
                                HashMap<String, Object> datos = (HashMap<String, Object>) document.getData();
                                CategoriaAgritec categoria = new CategoriaAgritec();
                                categoria.createCategoryFromMap(datos,document.getId());
                                mCategorias.add(categoria);
                            }
                        }

                        // This runs whether the read succeeded or not, because it is the only
                        // place that dismisses the progress dialog besides onDestroy.
                        configureRV();
                    }
                });

        agriIV7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Plataforma de agriculta inteligente","La adecuada interpretación de toda esta información es convertida en una recomendación oportuna de nutrición y/o protección que ha sido probada en diversos cultivos con resultados positivos en rendimiento y calidad de cosechas.\n\nAdemás, toda la información es integrada y visualizada en dispositivos móviles mediante una plataforma digital de agricultura inteligente que no solo provee información en tiempo real, sino que también agiliza la toma de decisiones colegiadas sobre el manejo del cultivo.\n\n");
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

    /**
     * Replaces the title area with custo_bar, which shows "AgritecGEO" and a home button, and
     * stretches it across the full width of the bar.
     */
    private void configureActionBar(){
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = customView.findViewById(R.id.homeBtn);
        TextView cropTV = customView.findViewById(R.id.cropTV);
        cropTV.setText("AgritecGEO");

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgritecDinamicoActivity.this,HomeActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity. The newly started HomeActivity is therefore left without the
                // earlier screens behind it.
                finishAffinity();
            }
        });

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY
        );

        actionBar.setCustomView(customView, params);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    // Rows needed to show the categories in a two-column grid
    private Integer getNumberRows(Integer categorias){
        // For example, 4 categories give 2 rows, 5 give 3 (the last row is half full), and 0 gives
        // 0.
        if(categorias%2 == 0){
            return categorias / 2 ;
        }else{
            return (categorias + 1) / 2 ;
        }
    }

    private void configureRV(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int filas = getNumberRows(mCategorias.size());
        // For example, a list 900 px tall with 5 categories has 3 rows, so each row is 300 px.
        // With no categories there are zero rows, and the full height is used instead of dividing
        // by zero.
        int altoFila = filas > 0 ? categoriasRV.getHeight() / filas : categoriasRV.getHeight();

        CategoriasAgritecAdapter mAdapter = new CategoriasAgritecAdapter(AgritecDinamicoActivity.this,mCategorias,altoFila);
        categoriasRV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(onItemClickListener);

        // Dismissing only after the adapter is set keeps the screen blocked until the grid is
        // ready to be tapped.
        mDatosDialog.dismiss();
    }

    /**
     * This is created as a field initializer, before onCreate runs, and is attached to the adapter
     * in configureRV.
     */
    CategoriasAgritecAdapter.OnItemClickListener onItemClickListener = new CategoriasAgritecAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            CategoriaAgritec mCategoria = mCategorias.get(position);
            // The trailing "\n\n" matches the spacing of the fixed texts, giving the same blank
            // space below the body.
            presentDialogWithTitleAndText(mCategoria.getTitulo(),mCategoria.getDescripcion() + "\n\n");
        }
    };

    /**
     * Builds a new dialog_agritec Dialog on each call, whose OK button or the back key closes it.
     * The body goes into a JustifiedTextView, the same as in AgritecActivity.
     */
    private void presentDialogWithTitleAndText(String titulo, String text){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_agritec);
        Button okButton = dialog.findViewById(R.id.okButton);
        JustifiedTextView contenido = dialog.findViewById(R.id.cotenidoTV);
        TextView tituloTV = dialog.findViewById(R.id.tituloTV);
        tituloTV.setText(titulo);
        contenido.setText(text);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

}
