/*
 * Robolectric tests of the two Agritec screens: the list built from stored documents and the fixed
 * grid of tiles. Each test starts from Sample.prepare and opens a screen. Where there is a list,
 * the test waits for the list's adapter. It then taps rows or tiles and checks the dialog that
 * opens by its title. The tests also check the images saved in the agritec cache folder, the
 * action bar's home button and the event logged when the screen stops.
 */
package com.elrero.disagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrero.disagro.activities.AgritecActivity;
import com.elrero.disagro.activities.AgritecDinamicoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AgritecTest {

    @Before
    public void setUp() {
        Sample.prepare();
    }

    /**
     * Checks that the newest dialog is showing and has this title, then returns it so the caller
     * can read its text or close it.
     */
    private static Dialog shownDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tituloTV)).getText().toString());
        return dialog;
    }

    @Test
    public void theAgritecDocumentsShowInOrderAndOpenTheirDialogs() {
        ActivityController<AgritecDinamicoActivity> controller = Robolectric.buildActivity(AgritecDinamicoActivity.class).setup();
        AgritecDinamicoActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.categoriasRV);
        Sample.waitUntil(() -> list.getAdapter() != null);

        assertEquals(Arrays.asList("Sensores", "Clima", "Riego"), Sample.rows(list, R.id.agriTV));
        // Three image files are awaited by name; the folder must then hold five files, so two more
        // are saved beside these three.
        Sample.waitUntil(() -> Sample.cached("agritec", "agr_sensores-tk-ag1.png").exists()
                && Sample.cached("agritec", "agr_sensores-Icon-tk-ic1.png").exists()
                && Sample.cached("agritec", "agr_riego-tk-ag3.png").exists());
        assertEquals(5, Sample.cached("agritec", "").list().length);
        // Row 0 gets an icon. Rebinding the same holder to row 2, which has none, must clear it,
        // so a recycled row never shows an icon left from another document.
        RecyclerView.ViewHolder row = Sample.bind(list, 0);
        ImageView icon = row.itemView.findViewById(R.id.iconIV);
        Sample.waitUntil(() -> icon.getDrawable() != null);
        list.getAdapter().bindViewHolder(row, 2);
        Sample.settle();
        assertNull(icon.getDrawable());

        Sample.bind(list, 1).itemView.findViewById(R.id.mainHolder).performClick();
        Dialog dialog = shownDialog("Clima");
        // The expected body ends with two line breaks, so the check fails if the text is trimmed
        // or joined differently.
        assertEquals("Estaciones meteorológicas estiman el efecto del clima en el cultivo.\n\n",
                ((TextView) dialog.findViewById(R.id.cotenidoTV)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());

        // The seventh tile sits on this screen outside the list and opens its own dialog.
        activity.findViewById(R.id.agriIV7).performClick();
        shownDialog("Plataforma de agriculta inteligente");

        TextView bar = activity.getSupportActionBar().getCustomView().findViewById(R.id.cropTV);
        assertEquals("AgritecGEO", bar.getText().toString());
        // Home starts HomeActivity and finishes this screen, so Back does not return here.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.homeBtn).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Stopping the screen logs the visit with the time spent, as an event beginning "AGRITEC
        // tiempo=".
        controller.pause().stop();
        assertTrue(Sample.lastEvent().startsWith("AGRITEC tiempo="));
    }

    @Test
    public void aFailedReadShowsAnEmptyGridAndClosesTheProgress() {
        // With the Agritec read failing, the list still gets an adapter, but an empty one, and the
        // progress dialog must be closed.
        Sample.failReads("Agritec");
        AgritecDinamicoActivity activity = Robolectric.buildActivity(AgritecDinamicoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.categoriasRV);
        Sample.waitUntil(() -> list.getAdapter() != null);

        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachFixedTileOpensItsOwnDialog() {
        ActivityController<AgritecActivity> controller = Robolectric.buildActivity(AgritecActivity.class).setup();
        // Tiles and titles are paired by index, and each dialog is closed before the next tile is
        // tapped.
        int[] tiles = {R.id.agriIV1, R.id.agriIV2, R.id.agriIV3, R.id.agriIV4, R.id.agriIV5, R.id.agriIV6, R.id.agriIV7};
        String[] titles = {"Cuantificacón de la variabilidad espacial", "Seguimiento nutricional", "Sensores", "Clima",
                "Análisis de multi-residuos", "Riego automático", "Plataforma de agriculta inteligente"};

        for (int i = 0; i < tiles.length; i++) {
            controller.get().findViewById(tiles[i]).performClick();
            shownDialog(titles[i]).findViewById(R.id.okButton).performClick();
        }

        controller.pause().stop();
        assertTrue(Sample.lastEvent().startsWith("AGRITEC tiempo="));
    }
}
