/*
 * Shows a fixed screen of seven image tiles, and tapping any tile opens a closable dialog with a
 * hard-coded Spanish title and description. onCreate binds the tiles and gives each one a listener
 * that only passes its own text to presentDialogWithTitleAndText. The two timing fields are shared
 * by the lifecycle methods. onCreate and onRestart set the start time, and each onStop logs to
 * Firebase Analytics how many seconds have passed since then.
 */
package com.elrero.disagro.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.codesgood.views.JustifiedTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elrero.disagro.R;

import java.util.Calendar;


public class AgritecActivity extends AppCompatActivity {

    /**
     * The tiles are looked up in onCreate from activity_disagro, and every one of them gets a
     * click listener. If an id is missing from that layout, findViewById returns null and
     * setOnClickListener then throws.
     */
    private ImageView agriIV1;
    private ImageView agriIV2;
    private ImageView agriIV3;
    private ImageView agriIV4;
    private ImageView agriIV5;
    private ImageView agriIV6;
    private ImageView agriIV7;

    /**
     * Set in onCreate and again on each restart, so every onStop measures only the latest visit.
     */
    Long tiempoInicial = 0L;
    /**
     * This is overwritten on every stop and only read inside onStop, so it never carries a value
     * from one visit to the next.
     */
    Long tiempoFinal = 0L;

    @Override
    protected void onStop() {
        super.onStop();

        tiempoFinal = Calendar.getInstance().getTimeInMillis();

        // Dividing by 1000.0 turns milliseconds into fractional seconds. For example, a start of
        // 1,000,000 ms and a stop of 1,012,500 ms give 12.5, where integer division would have
        // dropped the half second.
        Double trackedTime = (tiempoFinal - tiempoInicial) / 1000.0;

        // Each stop logs one "AGRITEC" event with a "tiempo" parameter. AgritecDinamicoActivity
        // logs the same event name and parameter.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundleAnalytic = new Bundle();
        bundleAnalytic.putDouble("tiempo", trackedTime);
        mFirebaseAnalytics.logEvent("AGRITEC", bundleAnalytic);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting the start here means the time spent in the background between onStop and this
        // call is not counted in the next logged duration.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disagro);
        // The timer starts at creation, so the first logged duration includes the time spent
        // inflating and binding the layout.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
        agriIV6 = findViewById(R.id.agriIV6);
        agriIV5 = findViewById(R.id.agriIV5);
        agriIV4 = findViewById(R.id.agriIV4);
        agriIV3 = findViewById(R.id.agriIV3);
        agriIV2 = findViewById(R.id.agriIV2);
        agriIV1 = findViewById(R.id.agriIV1);
        agriIV7 = findViewById(R.id.agriIV7);

        // Each text ends in "\n\n", which adds blank lines below the body inside the justified
        // text view.
        agriIV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Cuantificacón de la variabilidad espacial","La variabilidad espacial del suelo es definida como la discontinuidad de este en sus propiedades físicas, químicas y biológicas.\n\n");
            }
        });

        agriIV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Seguimiento nutricional","Se realiza mediante la cuantificación de la concentración de nutrientes en la solución del suelo, la fracción solida del suelo y en la planta. De esta forma es posible entender cuanto del fertilizante aplicado y cuanto del suplemente nativo de nutrientes está disponible para ser absorbido por el cultivo. La correcta interpretación de los resultados ayuda a estimar la capacidad del suelo para proveer nutrientes a la planta y realizar un diagnóstico del estatus nutricional del  cultivo.\n\n");
            }
        });

        agriIV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Sensores","La respuesta del cultivo a las prácticas de manejo agronómico es muchos casos no es uniforme; es por esto, que AGRITEC  combina sensores remotos instalados en el suelo que a diferentes profundidades estiman el contenido volumétrico de agua, la temperatura y la salinidad. Además, en sensores multi-espectrales instalados en drones\n\n ");
            }
        });

        agriIV4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Clima","Mediante el uso de información obtenida con estaciones meteorológicas es posible estimar el efecto temporal de las condiciones climáticas en la productividad del cultivo.\n\n ");
            }
        });

        agriIV5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Análisis de multi-residuos","El efecto de las prácticas sugeridos por AGRITEC y/o del manejo de agricultor en la inocuidad de frutas y vegetales es verificado mediante servicios analíticos avanzados que cuantifican residuos de plaguicidas, contenido de metales pesados y elementos tóxicos que puedan afectar la salud del consumidor y deprimir la calidad de las cosechas y la rentabilidad del agricultor.\n\n");
            }
        });

        agriIV6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Riego automático","Integrando las propiedades físicas del suelo,  sensores de humedad del suelo, estaciones meteorológicas, la topografía del campo y la fisiología del cultivo el equipo técnico de AGRITEC diseña sistemas de riego enfocados en suplir con máxima eficiencia las necesidades hídricas del cultivo.\n\n");
            }
        });

        agriIV7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialogWithTitleAndText("Plataforma de agriculta inteligente","La adecuada interpretación de toda esta información es convertida en una recomendación oportuna de nutrición y/o protección que ha sido probada en diversos cultivos con resultados positivos en rendimiento y calidad de cosechas.\n\nAdemás, toda la información es integrada y visualizada en dispositivos móviles mediante una plataforma digital de agricultura inteligente que no solo provee información en tiempo real, sino que también agiliza la toma de decisiones colegiadas sobre el manejo del cultivo.\n\n");
            }
        });

    }

    /**
     * Inflates dialog_agritec into a new Dialog on every call, fills the title and the justified
     * body, and wires the OK button to dismiss it. Because a new dialog is built on every tap, two
     * quick taps show two stacked dialogs.
     */
    private void presentDialogWithTitleAndText(String titulo, String text){
        // The dialog is final so that the anonymous OK listener can capture it and dismiss it.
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
        // Besides the OK button, the back key can also close the dialog.
        dialog.setCancelable(true);
        dialog.show();
    }

}
