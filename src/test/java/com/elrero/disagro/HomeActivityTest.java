/*
 * Robolectric tests of the home screen and its crops list, mostly driven through start, which
 * builds HomeActivity and waits for the crops list to get an adapter. They check which crops show,
 * and in what order, for the stored country. They check which images are saved in the cultivos,
 * etapas, productos and problemas cache folders, and that files already saved are not written
 * again. They also check the screen each crop opens and its extras, the events logged on return,
 * the fragment swap done by the three buttons, and the Agritec banner's image cycle.
 */
package com.elrero.disagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrero.disagro.activities.AgritecDinamicoActivity;
import com.elrero.disagro.activities.CategoriasActivity;
import com.elrero.disagro.activities.CategoriasOcultarActivity;
import com.elrero.disagro.activities.CategoriasSemillaActivity;
import com.elrero.disagro.fragments.CultivosFragment;
import com.elrero.disagro.fragments.FavoritosFragment;
import com.elrero.disagro.fragments.ListadoProductos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept in fields so a test can restart the screen and so shown() can reach the fragment
     * manager.
     */
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        Sample.prepare();
    }

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.cultivosRV);
        Sample.waitUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void showsTheVisibleCropsOfTheStoredCountryInNameOrder() {
        start();

        // Only the crops visible for the stored country show, in name order, and the progress
        // dialog is closed by then.
        assertEquals(Arrays.asList("Café", "Maíz", "Tomate"), Sample.rows(list, R.id.cultivoLbl));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Rebinding row 0's holder to row 1 must leave one child in the pager frame, so a recycled
        // row never stacks a second pager.
        RecyclerView.ViewHolder row = Sample.bind(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(1, ((ViewGroup) row.itemView.findViewById(R.id.view_pager_frame)).getChildCount());
    }

    @Test
    public void imagesThatCannotBeSavedStillLetTheListShow() throws Exception {
        // The cultivos folder is replaced by a plain file with the same name, so every image save
        // into it fails; the list must still show.
        File folder = Sample.cached("cultivos", "");
        assertTrue(folder.delete() && folder.createNewFile());
        start();

        assertEquals(Arrays.asList("Café", "Maíz", "Tomate"), Sample.rows(list, R.id.cultivoLbl));
    }

    @Test
    public void cropsWithoutImagesOrWithAMissingOneStillShow() {
        Context context = RuntimeEnvironment.getApplication();
        // Switching the stored country to hn01 hides the Guatemala crops; a crop with no imagenes
        // field must still show.
        context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE).edit().putString("pais", "hn01").commit();
        HashMap<String, Object> beans = new HashMap<>();
        beans.put("nombre", "Frijol");
        beans.put("pais", "hn01");
        Sample.documents("Cultivos").put("cul_frijol", beans);
        start();
        assertEquals(Collections.singletonList("Frijol"), Sample.rows(list, R.id.cultivoLbl));
        controller.pause().stop().destroy();

        // A second crop whose only image link points to a missing image must show beside the
        // first.
        HashMap<String, Object> cassava = new HashMap<>(beans);
        cassava.put("nombre", "Yuca");
        cassava.put("imagenes", Collections.singletonList("http://127.0.0.1:9199/sin_imagen.png?alt=media&token=tk-no"));
        Sample.documents("Cultivos").put("cul_yuca", cassava);
        start();
        assertEquals(Arrays.asList("Frijol", "Yuca"), Sample.rows(list, R.id.cultivoLbl));
    }

    @Test
    public void failedReadsCloseTheProgressAndLeaveTheListsEmpty() {
        Sample.failReads("Cultivos");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // The wait is on the progress dialog rather than on the list's adapter.
        Sample.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.productosBtn).performClick();
        Sample.waitUntil(() -> shown() instanceof ListadoProductos);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.productosRV)).getAdapter().getItemCount());

        // After the reset, only Productos fails; tapping the products button again swaps in a new
        // list, which must also be empty.
        Sample.prepare();
        Sample.failReads("Productos");
        activity.findViewById(R.id.productosBtn).performClick();
        Sample.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.productosRV)).getAdapter().getItemCount());
    }

    @Test
    public void theListWaitsForExactlyTheVisibleCropsImagesAndIgnoresTheHiddenOnes() {
        start();

        // Each visible crop's two images are saved under the crop id plus the token, and the
        // hidden aguacate crop's image is not.
        for (String image : new String[]{"cul_cafe-tk-caf1", "cul_cafe-tk-caf2", "cul_maiz-tk-mai1",
                "cul_maiz-tk-mai2", "cul_tomate-tk-tom1", "cul_tomate-tk-tom2"}) {
            assertTrue(image, Sample.cached("cultivos", image + ".jpg").exists());
        }
        assertFalse(Sample.cached("cultivos", "cul_aguacate-tk-agu1.jpg").exists());
    }

    @Test
    public void aSecondStartShowsTheListFromTheSavedFiles() {
        start();
        // The saved file is stamped with time 1000 before the restart; the unchanged time
        // afterwards shows the list was rebuilt from it without writing it again.
        File saved = Sample.cached("cultivos", "cul_tomate-tk-tom2.jpg");
        assertTrue(saved.setLastModified(1000));
        controller.pause().stop().destroy();

        start();

        assertEquals(Arrays.asList("Café", "Maíz", "Tomate"), Sample.rows(list, R.id.cultivoLbl));
        assertEquals(1000, saved.lastModified());
    }

    @Test
    public void eachCropOpensItsCategoryScreenAndTheReturnIsLogged() {
        start();
        // Rows are in name order, so Café opens the seed screen, Maíz the screen without zones and
        // Tomate the full one.
        Class<?>[] screens = {CategoriasSemillaActivity.class, CategoriasOcultarActivity.class, CategoriasActivity.class};
        String[] names = {"Café", "Maíz", "Tomate"};
        String[] ids = {"cul_cafe", "cul_maiz", "cul_tomate"};

        for (int i = 0; i < 3; i++) {
            Sample.bind(list, i).itemView.findViewById(R.id.mainHolder).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getStringExtra("culvito_id"));
            assertEquals(names[i], intent.getStringExtra("cultivo_nombre"));
        }
        // Café's row also sends its seed image link as cultivo_semilla.
        Sample.bind(list, 0).itemView.findViewById(R.id.mainHolder).performClick();
        Intent seeds = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9199/semilla_cafe.png?alt=media&token=tk-sem", seeds.getStringExtra("cultivo_semilla"));

        // Returning after a crop was opened logs one Cultivo_ event with the country and the time
        // spent; a second pause and resume with no crop opened logs nothing more.
        controller.pause().resume();
        String event = Sample.lastEvent();
        assertTrue(event, event.startsWith("Cultivo_Cafe ") && event.contains("pais=Guatemala") && event.contains("tiempo="));
        int logged = Sample.events().size();
        controller.pause().resume();
        assertEquals(logged, Sample.events().size());
    }

    @Test
    public void theChoicesSwapTheShownFragment() {
        start();

        activity.findViewById(R.id.favoritosBtn).performClick();
        Sample.waitUntil(() -> shown() instanceof FavoritosFragment);
        activity.findViewById(R.id.productosBtn).performClick();
        Sample.waitUntil(() -> shown() instanceof ListadoProductos);
        activity.findViewById(R.id.cultivosBtn).performClick();
        Sample.waitUntil(() -> shown() instanceof CultivosFragment);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theAgritecBannerCyclesItsImagesWithItsPagerAndOpensAgritec() {
        start();
        // The banner's pager is the only child of the first view_pager_frame found on the screen.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.view_pager_frame)).getChildAt(0);
        int first = pager.getCurrentItem();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        // Parity is compared rather than the item, because KenBurnsView moves the pager within its
        // current loop instead of back to a fixed item.
        assertNotEquals(first % 2, pager.getCurrentItem() % 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(first % 2, pager.getCurrentItem() % 2);

        // Tapping the banner opens the dynamic Agritec screen.
        activity.findViewById(R.id.agritectLL).performClick();
        assertEquals(AgritecDinamicoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCropsStagesProductsAndProblemsImagesAreCached() {
        start();
        // Each file name joins the document id, the token and the owning crop id, and a problem's
        // name carries one more id.
        File stage = Sample.cached("etapas", "eta_tom_2-tk-etapa2-cul_tomate.png");
        File product = Sample.cached("productos", "prd_roya-tk-royastop-cul_cafe.png");
        File problem = Sample.cached("problemas", "pro_mai_def-tk-problema2-cul_maiz-PlOMMYkzNvi7qYaZFckC.png");

        // The wait also needs exactly five tomato problem files in the problemas folder.
        Sample.waitUntil(() -> stage.exists() && product.exists() && problem.exists()
                && Sample.cached("problemas", "").list((dir, name) -> name.startsWith("pro_tom")).length == 5);

        // The placeholder problem has no image and is skipped.
        assertFalse(Arrays.asList(Sample.cached("problemas", "").list()).toString().contains("pro_tom_pla0"));
    }
}
