/*
 * Hosts the three main lists in one container: each button swaps in a new fragment. The crops list
 * is put there only on a first start, because after a re-creation the fragment manager brings back
 * the fragment that was shown.
 */
package com.elrero.disagro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elrero.disagro.fragments.CultivosFragment;
import com.elrero.disagro.fragments.FavoritosFragment;
import com.elrero.disagro.fragments.ListadoProductos;

/**
 * The launcher. It opens on the crops list, and each choice below replaces the shown fragment with
 * a new instance of CultivosFragment, FavoritosFragment or ListadoProductos.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.cultivosBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new CultivosFragment());
            }
        });
        findViewById(R.id.favoritosBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new FavoritosFragment());
            }
        });
        findViewById(R.id.productosBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ListadoProductos());
            }
        });

        if (savedInstanceState == null) {
            showFragment(new CultivosFragment());
        }
    }

    /**
     * Uses replace rather than add, so the container holds one fragment at a time. The commit runs
     * later, on the main thread, so the new fragment appears only after that pending transaction
     * is carried out.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
