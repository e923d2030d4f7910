/*
 * Robolectric tests of the category screens a crop opens, and of the seeds list. open builds a
 * screen with the extras the crops list sends and waits for its progress dialog to close. A tap on
 * nutrition or protection then shows a picker of zones, where the crop has them, followed by a
 * picker of "Estado fenológico" or "Problema"; ok confirms each step. The tests check which screen
 * starts next and its extras, the event logged, the images saved in the semillas cache folder, and
 * that failed or empty reads still close the progress dialog.
 */
package com.elrero.disagro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrero.disagro.activities.AgritecDinamicoActivity;
import com.elrero.disagro.activities.CategoriasActivity;
import com.elrero.disagro.activities.CategoriasOcultarActivity;
import com.elrero.disagro.activities.CategoriasSemillaActivity;
import com.elrero.disagro.activities.EstadosFenologicosActivity;
import com.elrero.disagro.activities.ProblemasActivity;
import com.elrero.disagro.activities.ProblemasSolucionesActivity;
import com.elrero.disagro.activities.SemillasActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoriasTest {

    /**
     * The seed image link passed as cultivo_semilla; HomeActivityTest expects the crops list to
     * send this same link for cul_cafe.
     */
    private static final String SEED = "http://127.0.0.1:9199/semilla_cafe.png?alt=media&token=tk-sem";

    @Before
    public void setUp() {
        Sample.prepare();
    }

    /** A category screen as the crops list opens it, once its progress dialog has closed. */
    private static <T extends AppCompatActivity> T open(Class<T> screen, String id, String name, String seed) {
        // The crop id goes under the key culvito_id, exactly as HomeActivityTest checks the crops
        // list sends it.
        Intent intent = new Intent().putExtra("culvito_id", id).putExtra("cultivo_nombre", name);
        if (seed != null) {
            intent.putExtra("cultivo_semilla", seed);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Right after setup the newest dialog is the screen's progress dialog, so waiting for it
        // to close means the screen's loading is over.
        Dialog progress = ShadowDialog.getLatestDialog();
        Sample.waitUntil(() -> !progress.isShowing());
        return activity;
    }

    /** The picker of the dialog on screen, checked to show these values. */
    private static NumberPicker picker(String... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        NumberPicker picker = dialog.findViewById(R.id.opcionesPicker);
        // Compares the whole array, so both the options and their order must match.
        assertArrayEquals(values, picker.getDisplayedValues());
        return picker;
    }

    /** Moves the picker as a user's scroll does, which tells its listener. */
    private static void scroll(NumberPicker picker, int value) {
        // The private setValueInternal is called with notify set to true, which is the path a real
        // scroll takes, so the value-change listener fires. The public setValue changes the value
        // without telling the listener.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    private static void ok() {
        // Confirms the newest dialog, which moves the screen on to its next step.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    @Test
    public void nutritionByStageThroughAllZones() {
        CategoriasActivity activity = open(CategoriasActivity.class, "cul_tomate", "Tomate", null);
        TextView bar = activity.getSupportActionBar().getCustomView().findViewById(R.id.cropTV);
        assertEquals("Tomate", bar.getText().toString());

        activity.findViewById(R.id.nutricionRL).performClick();
        assertEquals("Tomate_Nutricion_del_cultivo pais=Guatemala", Sample.lastEvent());
        String[] zones = ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.opcionesPicker)).getDisplayedValues();
        // TODAS always comes first; the order of the crop's zones after it is not fixed, so they
        // are sorted before the check.
        assertEquals("TODAS", zones[0]);
        assertEquals(Arrays.asList("Altiplano", "Costa"), Arrays.asList(zones).subList(1, 3).stream().sorted().toList());
        // Leaving the picker at 0 keeps TODAS, which the next screen receives as zona_uid "uid".
        ok();
        picker("Estado fenológico", "Problema");
        ok();

        // With every picker left at its default, nutrition opens the phenological stage screen
        // with section sec_nut, state est_fen and solucion "nutricion".
        Intent intent = Sample.next(activity, EstadosFenologicosActivity.class);
        assertEquals("cul_tomate", intent.getStringExtra("cultivo_uid"));
        assertEquals("sec_nut", intent.getStringExtra("seccionuid"));
        assertEquals("est_fen", intent.getStringExtra("estado"));
        assertEquals("nutricion", intent.getStringExtra("solucion"));
        assertEquals("Tomate", intent.getStringExtra("cultivo_nombre"));
        assertEquals("uid", intent.getStringExtra("zona_uid"));
        // The event name joins the crop, the section and the choice, and the stored country is
        // added as "pais=Guatemala".
        assertEquals("Tomate_PNC_Estado_Fenologico pais=Guatemala", Sample.lastEvent());
    }

    @Test
    public void protectionByProblemInAChosenZone() {
        CategoriasActivity activity = open(CategoriasActivity.class, "cul_tomate", "Tomate", null);

        activity.findViewById(R.id.proteccionRL).performClick();
        assertEquals("Tomate_Proteccion_del_Cultivo pais=Guatemala", Sample.lastEvent());
        NumberPicker zones = ShadowDialog.getLatestDialog().findViewById(R.id.opcionesPicker);
        // Scrolling to 1 picks the first real zone. Which zone that is depends on their order, so
        // the expected zona_uid is derived from the name shown.
        scroll(zones, 1);
        String zone = zones.getDisplayedValues()[1];
        ok();
        // Choosing Problema sends protection to the problem list rather than to the stage screen.
        scroll(picker("Estado fenológico", "Problema"), 1);
        ok();

        Intent intent = Sample.next(activity, ProblemasActivity.class);
        assertEquals(zone.equals("Costa") ? "zona_costa" : "zona_alt", intent.getStringExtra("zona_uid"));
        assertEquals("sec_pro", intent.getStringExtra("seccionuid"));
        assertEquals("cul_tomate", intent.getStringExtra("cultivo_uid"));
        assertEquals("Tomate_PPC_Problema pais=Guatemala", Sample.lastEvent());
    }

    @Test
    public void nutritionProblemsGoStraightToTheNutritionCategory() {
        CategoriasActivity activity = open(CategoriasActivity.class, "cul_tomate", "Tomate", null);

        activity.findViewById(R.id.nutricionRL).performClick();
        ok();
        // For nutrition, Problema skips the problem list and opens the solutions screen directly,
        // with a fixed problema_id.
        scroll(picker("Estado fenológico", "Problema"), 1);
        ok();

        Intent intent = Sample.next(activity, ProblemasSolucionesActivity.class);
        assertEquals("PlOMMYkzNvi7qYaZFckC", intent.getStringExtra("problema_id"));
        assertEquals("sec_nut", intent.getStringExtra("seccionuid"));
        assertEquals("uid", intent.getStringExtra("zona_uid"));
        assertEquals("Tomate_PNC_Problema pais=Guatemala", Sample.lastEvent());
    }

    @Test
    public void aCropWithoutZonesGoesStraightToTheOptionsAndAgritecAndHomeAreAtHand() {
        // Maíz is opened on the screen that shows no zone picker, so the first dialog after the
        // tap is already the choice of stage or problem.
        CategoriasOcultarActivity activity = open(CategoriasOcultarActivity.class, "cul_maiz", "Maíz", null);

        activity.findViewById(R.id.nutricionRL).performClick();
        picker("Estado fenológico", "Problema");
        ok();
        Intent intent = Sample.next(activity, EstadosFenologicosActivity.class);
        assertEquals("est_fen", intent.getStringExtra("estado"));
        assertEquals("Maiz_PNC_Estado_Fenologico pais=Guatemala", Sample.lastEvent());

        // The Agritec entry and the home button are also on this screen; home finishes it.
        activity.findViewById(R.id.agritecRL).performClick();
        Sample.next(activity, AgritecDinamicoActivity.class);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.homeBtn).performClick();
        Sample.next(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSeedCropShowsItsSeedImageSavesTheBigImagesAndOpensTheSeeds() throws Exception {
        // A big seed image is saved beforehand with modified time 1000. After the screen opens,
        // the missing image is downloaded, and the unchanged time shows the saved file was not
        // written again.
        File saved = Sample.cached("semillas", "sem_catuai-big-tk-s1big.png");
        Files.copy(new File("stubs/data/images/semilla1_big.png").toPath(), saved.toPath());
        assertTrue(saved.setLastModified(1000));

        CategoriasSemillaActivity activity = open(CategoriasSemillaActivity.class, "cul_cafe", "Café", SEED);

        assertNotNull(((ImageView) activity.findViewById(R.id.semillaIV)).getDrawable());
        File missing = Sample.cached("semillas", "sem_bourbon-big-tk-s2big.png");
        Sample.waitUntil(missing::exists);
        assertEquals(1000, saved.lastModified());

        // Protection with its default choice leads to the stage screen.
        activity.findViewById(R.id.proteccionRL).performClick();
        ok();
        Sample.next(activity, EstadosFenologicosActivity.class);
        activity.findViewById(R.id.semillasRL).performClick();
        // The seeds screen receives sec_pro from the protection tap above, plus a problema_id.
        Intent intent = Sample.next(activity, SemillasActivity.class);
        assertEquals("cul_cafe", intent.getStringExtra("cultivo_uid"));
        assertEquals("Café", intent.getStringExtra("cultivo_nombre"));
        assertEquals("sec_pro", intent.getStringExtra("seccionuid"));
        assertEquals("PlOMMYkzNvi7qYaZFckC", intent.getStringExtra("problema_id"));

        activity.findViewById(R.id.nutricionRL).performClick();
        scroll(picker("Estado fenológico", "Problema"), 1);
        ok();
        Sample.next(activity, ProblemasSolucionesActivity.class);
        assertEquals("Cafe_PNC_Problema pais=Guatemala", Sample.lastEvent());
    }

    @Test
    public void failedReadsCloseTheProgressAndLeaveTheChoicesAtHand() {
        // The reads for sections, states, tomato zones and coffee categories all fail. All three
        // screens must still close their progress dialog, which open waits for.
        for (String path : new String[]{"Secciones", "Estados", "Cultivos/cul_tomate/Zonas", "Cultivos/cul_cafe/Categorias"}) {
            Sample.failReads(path);
        }
        open(CategoriasActivity.class, "cul_tomate", "Tomate", null);
        open(CategoriasSemillaActivity.class, "cul_cafe", "Café", SEED);
        CategoriasOcultarActivity activity = open(CategoriasOcultarActivity.class, "cul_tomate", "Tomate", null);

        // Even without zones or sections loaded, nutrition still offers the two choices.
        activity.findViewById(R.id.nutricionRL).performClick();
        picker("Estado fenológico", "Problema");
    }

    @Test
    public void noStatesOrAMissingSeedImageStillCloseTheProgress() {
        // Both cases must close the progress dialog: no state documents at all, and a seed link
        // whose image is missing.
        Sample.documents("Estados").clear();
        open(CategoriasActivity.class, "cul_tomate", "Tomate", null);
        open(CategoriasSemillaActivity.class, "cul_tomate", "Tomate", "http://127.0.0.1:9199/sin_imagen.png?alt=media&token=tk-no");
    }

    /**
     * Opens the seeds list for Café and returns only once the list has its adapter.
     */
    private ActivityController<SemillasActivity> seeds() {
        Intent intent = new Intent().putExtra("cultivo_uid", "cul_cafe").putExtra("cultivo_nombre", "Café");
        ActivityController<SemillasActivity> controller = Robolectric.buildActivity(SemillasActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.semillasRV);
        Sample.waitUntil(() -> list.getAdapter() != null);
        return controller;
    }

    @Test
    public void theSeedsShowInTitleOrderAndOpenTheirDialog() {
        SemillasActivity activity = seeds().get();
        RecyclerView list = activity.findViewById(R.id.semillasRV);
        // Two seeds, listed by title: Bourbon at row 0, then Catuaí.
        assertEquals(2, list.getAdapter().getItemCount());
        // Binding both rows starts their image loads, and each image is saved in the semillas
        // folder.
        Sample.bind(list, 0);
        Sample.bind(list, 1);
        Sample.waitUntil(() -> Sample.cached("semillas", "sem_bourbon-tk-s2.png").exists()
                && Sample.cached("semillas", "sem_catuai-tk-s1.png").exists());

        // Bourbon's big image is not saved yet, so its dialog appears only after the download
        // finishes; hence the wait on the dialog.
        Sample.bind(list, 0).itemView.findViewById(R.id.mainHolder).performClick();
        assertEquals("Semilla_Cafe_Bourbon pais=Guatemala", Sample.lastEvent());
        Sample.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.semillaNombreTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.semillaNombreTV);
        assertEquals("Bourbon", title.getText().toString());
        assertEquals("Café", ((TextView) dialog.findViewById(R.id.cultivoTV)).getText().toString());
        assertEquals("Taza dulce y compleja.", ((TextView) dialog.findViewById(R.id.caracteristicasTV)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.blurView)).getDrawable());
        // The title starts invisible and becomes visible within 300 ms of main-looper time.
        assertEquals(View.INVISIBLE, title.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, title.getVisibility());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSeedWhoseBigImageIsSavedOpensAtOnceAndLeavingIsLogged() throws Exception {
        // With Catuaí's big image already saved, its dialog is open as soon as the tap returns,
        // without any wait.
        Files.copy(new File("stubs/data/images/semilla1_big.png").toPath(),
                Sample.cached("semillas", "sem_catuai-big-tk-s1big.png").toPath());
        ActivityController<SemillasActivity> controller = seeds();
        SemillasActivity activity = controller.get();

        Sample.bind(activity.findViewById(R.id.semillasRV), 1).itemView.findViewById(R.id.mainHolder).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Catuaí", ((TextView) dialog.findViewById(R.id.semillaNombreTV)).getText().toString());
        assertEquals("Semilla_Cafe_Catuai pais=Guatemala", Sample.lastEvent());

        // Leaving the screen logs a Semilla_Cafe event that carries the time spent.
        controller.pause().stop();
        assertTrue(Sample.lastEvent(), Sample.lastEvent().startsWith("Semilla_Cafe ") && Sample.lastEvent().contains("tiempo="));
    }

    @Test
    public void aSeedImageArrivingAfterTheScreenIsGoneOpensNoDialog() {
        ActivityController<SemillasActivity> controller = seeds();
        // The tap starts loading Bourbon's big image, and the screen is destroyed before that load
        // can finish.
        Sample.bind(controller.get().findViewById(R.id.semillasRV), 0).itemView.findViewById(R.id.mainHolder).performClick();
        controller.pause().stop().destroy();

        // A second load of the same image is answered after the screen's own, which supersedes it.
        boolean[] loaded = {false};
        ImageLoader.getInstance().loadImage((String) Sample.documents("Cultivos/cul_cafe/Categorias").get("sem_bourbon").get("imagen_grande"),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loaded[0] = true;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loaded[0] = true;
                    }
                });
        Sample.waitUntil(() -> loaded[0]);
        // By then the screen's own load is over, and it must not have shown a dialog for the
        // destroyed screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedSeedsReadShowsNoSeedsAndClosesTheProgress() {
        // With the seed read failing, the list gets an empty adapter and the progress dialog
        // closes.
        Sample.failReads("Cultivos/cul_cafe/Categorias");
        SemillasActivity activity = seeds().get();

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.semillasRV)).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
