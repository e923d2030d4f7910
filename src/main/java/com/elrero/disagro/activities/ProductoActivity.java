/*
 * Shows one product passed in as a Parcelable extra, with its name, description, dose text and
 * image, plus a favourite toggle. Toggling the button writes the product to, or removes it from,
 * the user's favoritos node in the Firebase Realtime Database, keyed by the stored user mail. Each
 * time the screen stops, onStop logs a Firebase Analytics event named after the product, carrying
 * the country, the crop and the seconds elapsed since tiempoInicial, which onCreate and onRestart
 * set. The image comes from a locally stored file when one exists, and otherwise from the
 * product's image URL.
 */
package com.elrero.disagro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;
import com.elrero.disagro.HomeActivity;
import com.elrero.disagro.R;
import com.elrero.disagro.Utils;
import com.elrero.disagro.models.Producto;
import com.uncopt.android.widget.text.justify.JustifiedTextView;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.io.File;
import java.util.Calendar;

public class ProductoActivity extends AppCompatActivity {
    private JustifiedTextView descripcionTV;
    private JustifiedTextView dosisTV;

    Producto mProducto;
    private TextView nombreTV;
    private ImageView productoIV;
    private SparkButton sparkbutton;
    boolean isFavorito = false;
    /**
     * Epoch milliseconds marking the start of the current visit; onStop subtracts it from the stop
     * time.
     */
    Long tiempoInicial = 0L;
    Long tiempoFinal = 0L;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences mSharedPref;
        mSharedPref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        String mPaisNombre = mSharedPref.getString("pais_nombre", "nombre");

        tiempoFinal= Calendar.getInstance().getTimeInMillis();
        // Converts milliseconds to seconds as a double. For example, a start of 1,000 and a stop
        // of 13,500 give 12.5.
        Double interval = ((double)(tiempoFinal-tiempoInicial))/1000.0;
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

        // Event name: product name without spaces, accents or the registered sign
        String mNombreProducto = mProducto.getNombre().replace(" ", "_")
                .replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u")
                .replace("Á", "A")
                .replace("É", "E")
                .replace("Í", "I")
                .replace("Ó", "O")
                .replace("Ú", "U")
                .replace("®", "");

        analytics.setUserProperty("pais", mPaisNombre);
        Bundle bundle = new Bundle();
        bundle.putString("pais", mPaisNombre);
        bundle.putDouble("tiempo", interval);
        bundle.putString("cultivo", mProducto.getNombre_cultivo());
        // For example, a product named "Fungicida Ácido®" is logged as event "Fungicida_Acido",
        // with pais, tiempo in seconds and cultivo as parameters.
        analytics.logEvent(mNombreProducto, bundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        tiempoInicial = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto);

        dosisTV = findViewById(R.id.dosisTV);
        descripcionTV = findViewById(R.id.descripcionTV);
        nombreTV = findViewById(R.id.nombreTV);
        sparkbutton = findViewById(R.id.spark_button);
        productoIV = findViewById(R.id.productoIV);

        // Set here and again in onRestart, so each onStop measures only the latest visit.
        tiempoInicial = Calendar.getInstance().getTimeInMillis();

        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle!=null){
            // The intent must carry "producto", because every later step in onCreate and
            // configureActionBar reads from mProducto.
            mProducto = mBundle.getParcelable("producto");
            isFavorito = mBundle.getBoolean("is_Favorito");
        }

        // The problems screen passes false, so the button starts unchecked there; only a true
        // extra pre-checks it.
        if (isFavorito){

            sparkbutton.setChecked(true);

        }


        // An empty title leaves the custom view from configureActionBar as the only text in the
        // bar.
        getSupportActionBar().setTitle("");
        sparkbutton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                SharedPreferences mSharedPref;
                mSharedPref = getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
                // Falls back to "email" when no mail is stored, and that string is then encoded as
                // the user key.
                String mMail = mSharedPref.getString("user_mail", "email");

                FirebaseDatabase db = FirebaseDatabase.getInstance();

                // Checked writes the whole product under usuarios/<encoded mail>/favoritos/<uid>,
                // then sets the keys imagen, momento_dosis, utilidad_elementos and argumento_venta
                // beside its fields. Unchecked removes that whole node.
                if (buttonState) {
                    // When the product comes from the problems screen, this uid is the Firestore
                    // document id set there.
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).setValue(mProducto);
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).child("imagen").setValue(mProducto.getImagenes());
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).child("momento_dosis").setValue(mProducto.getMomento_de_dosis());
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).child("utilidad_elementos").setValue(mProducto.getUtilidad_elementos());
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).child("argumento_venta").setValue(mProducto.getArgumento_de_venta());
                } else {
                    db.getReference("usuarios").child(Utils.encodeEmail(mMail))
                            .child("favoritos").child(mProducto.getUid()).removeValue();
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });


        nombreTV.setText(mProducto.getNombre());
        // The description joins the utility text and the sales argument with a blank line between
        // them.
        String mDescrip = mProducto.getUtilidad_elementos()+"\n\n"+mProducto.getArgumento_de_venta();
        descripcionTV.setText(mDescrip);
        dosisTV.setText(mProducto.getMomento_de_dosis());

        // Skips past the six characters of "token=", so the token runs to the end of the URL. For
        // example, a URL ending in "&token=abc123" gives "abc123" and the file name
        // "<uid>-abc123.png".
        int indexStart = mProducto.getImagenes().indexOf("token=")+6;
        String tokenClave = mProducto.getImagenes()
                .substring(indexStart, mProducto.getImagenes().length());

        // Locally stored copy of the image, named by product uid and image token
        String path = Environment.getExternalStorageDirectory().getPath()+"/."+getResources().getString(R.string.app_name)+"/productos/";
        String imgOffline = mProducto.getUid()+"-"+tokenClave+".png";
        File imgFile = new  File(path+imgOffline);
        // The local file is used whenever it exists; otherwise Picasso fetches the remote URL.
        if(imgFile.exists()){
            Picasso.with(this).load(imgFile).into(productoIV);
        }else{
            Picasso.with(this).load(mProducto.getImagenes()).into(productoIV);
        }


        configureActionBar();
    }

    /**
     * Replaces the title area with the custo_bar layout, showing the product name in upper case.
     * Its home button starts HomeActivity, and finishAffinity closes this activity and those below
     * it in the same affinity.
     */
    private void configureActionBar() {
        ActionBar actionBar=getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custo_bar, null);
        ImageButton homeBtn = v.findViewById(R.id.homeBtn);
        TextView cropTV=v.findViewById(R.id.cropTV);
        cropTV.setText(mProducto.getNombre().toUpperCase());
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent=new Intent(ProductoActivity.this, HomeActivity.class);
                startActivity(mainIntent);
                finishAffinity();
            }
        });
        ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);



    }
}
