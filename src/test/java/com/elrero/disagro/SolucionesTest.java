/*
 * Robolectric tests of the solution screens for the sample crop Tomate: the stage carousel, a
 * stage's products split into follaje and suelo tabs, the problem categories, and a category's
 * problems with their products. Sample.prepare reloads the sample catalogue for each test, so
 * reads made to fail by failReads stay within one test. extras builds the shared intent fields,
 * and products, solutions and names wrap opening a screen, waiting for its first data and reading
 * a list. Waits run the looper through Sample.waitUntil, which also moves the clock for scrolling.
 */
package com.elrero.disagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrero.disagro.activities.EstadosFenologicosActivity;
import com.elrero.disagro.activities.ProblemasActivity;
import com.elrero.disagro.activities.ProblemasSolucionesActivity;
import com.elrero.disagro.activities.ProductoActivity;
import com.elrero.disagro.activities.ProductosEtapasActivity;
import com.elrero.disagro.models.Producto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SolucionesTest {

    @Before
    public void setUp() {
        Sample.prepare();
    }

    /**
     * Every screen here gets the crop cul_tomate named Tomate; section and zone vary, with uid as
     * the usual zone and zona_alt or zona_costa narrowing the results.
     */
    private static Intent extras(String seccion, String zona) {
        return new Intent().putExtra("cultivo_uid", "cul_tomate").putExtra("cultivo_nombre", "Tomate")
                .putExtra("seccionuid", seccion).putExtra("zona_uid", zona);
    }

    @Test
    public void theStagesShowWithoutPlaceholdersAndOkOpensTheCentredStagesProducts() {
        // estado and solucion ride along, and solucion is expected to be passed on to the stage
        // products screen.
        Intent intent = extras("sec_nut", "uid").putExtra("estado", "est_fen").putExtra("solucion", "nutricion");
        EstadosFenologicosActivity activity = Robolectric.buildActivity(EstadosFenologicosActivity.class, intent).setup().get();
        RecyclerView stages = activity.findViewById(R.id.etapasCV);
        // Waits for the carousel's first laid-out row, since the stages arrive from the database.
        Sample.waitUntil(() -> stages.getChildCount() > 0);

        assertEquals(Arrays.asList("Siembra", "Floración", "Cosecha"), Sample.rows(stages, R.id.nombreEtapa));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.etapasLL)).getChildCount());
        assertEquals(View.VISIBLE, Sample.bind(stages, 0).itemView.findViewById(R.id.nombreEtapa).getVisibility());
        assertEquals(View.INVISIBLE, Sample.bind(stages, 1).itemView.findViewById(R.id.nombreEtapa).getVisibility());

        // OK with no scroll opens the first stage, eta_tom_1, and passes the section, solution and
        // zone on.
        activity.findViewById(R.id.okButton).performClick();
        Intent products = Sample.next(activity, ProductosEtapasActivity.class);
        assertEquals("eta_tom_1", products.getStringExtra("etapa_uid"));
        assertEquals("sec_nut", products.getStringExtra("seccionuid"));
        assertEquals("nutricion", products.getStringExtra("solucion"));
        assertEquals("uid", products.getStringExtra("zona_uid"));

        // Three widths overshoot the last stage, so the carousel must stop and snap with stage 2
        // centred: its midpoint equals half the carousel's width.
        stages.smoothScrollBy(stages.getWidth() * 3, 0);
        Sample.waitUntil(() -> stages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        View last = stages.getLayoutManager().findViewByPosition(2);
        assertEquals(stages.getWidth() / 2, (last.getLeft() + last.getRight()) / 2);
        View icon = ((LinearLayout) activity.findViewById(R.id.etapasLL)).getChildAt(2);
        // The selector slides under the third icon; waiting for it lets the animation finish
        // before OK is pressed again.
        Sample.waitUntil(() -> activity.findViewById(R.id.selectorView).getTranslationX() == icon.getLeft());
        activity.findViewById(R.id.okButton).performClick();
        assertEquals("eta_tom_3", Sample.next(activity, ProductosEtapasActivity.class).getStringExtra("etapa_uid"));
    }

    @Test
    public void aCropWithoutStagesShowsNoneAndOkOpensNothing() {
        // cul_arroz has no stages in the sample catalogue, and no section is passed.
        Intent intent = new Intent().putExtra("cultivo_uid", "cul_arroz").putExtra("cultivo_nombre", "Arroz").putExtra("zona_uid", "uid");
        EstadosFenologicosActivity activity = Robolectric.buildActivity(EstadosFenologicosActivity.class, intent).setup().get();
        RecyclerView stages = activity.findViewById(R.id.etapasCV);
        // The adapter being set marks the finished read, since an empty list never gets children.
        Sample.waitUntil(() -> stages.getAdapter() != null);

        assertEquals(0, stages.getAdapter().getItemCount());
        activity.findViewById(R.id.okButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ProductosEtapasActivity products(String etapa, String zona) {
        // Opens a stage's products in section sec_nut and waits until the follaje list, the suelo
        // list or the empty card shows, whichever the products lead to.
        Intent intent = extras("sec_nut", zona).putExtra("etapa_uid", etapa);
        ProductosEtapasActivity activity = Robolectric.buildActivity(ProductosEtapasActivity.class, intent).setup().get();
        Sample.waitUntil(() -> activity.findViewById(R.id.follajeCV).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.sueloCV).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Object names(Activity activity, int list) {
        RecyclerView products = activity.findViewById(list);
        // Returns "hidden" for an invisible list, so tests can tell a hidden list from a visible
        // empty one, which gives an empty list.
        return products.getVisibility() == View.VISIBLE ? Sample.rows(products, R.id.nombreTV) : "hidden";
    }

    @Test
    public void bothTabsShowOneProductPerNameAndFollajeComesFirst() {
        ProductosEtapasActivity activity = products("eta_tom_2", "uid");

        // Two sample products are named Nutrifol Calcio but the tab lists one; follaje shows first
        // and the empty card is hidden.
        assertEquals(Collections.singletonList("Nutrifol Calcio"), names(activity, R.id.follajeCV));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cardView).getVisibility());
        assertTrue(activity.findViewById(R.id.sueloBtn).isEnabled());
        activity.findViewById(R.id.sueloBtn).performClick();
        assertEquals(Collections.singletonList("Raíz Plus"), names(activity, R.id.sueloCV));
        assertEquals("hidden", names(activity, R.id.follajeCV));
        activity.findViewById(R.id.follajeBtn).performClick();
        assertEquals("hidden", names(activity, R.id.sueloCV));

        Sample.bind(activity.findViewById(R.id.follajeCV), 0).itemView.findViewById(R.id.mainHolder).performClick();
        Intent product = Sample.next(activity, ProductoActivity.class);
        // In zone uid the Nutrifol Calcio kept is prd_nutrifol_a, and it opens with the heart off;
        // default true makes a missing extra fail.
        assertEquals("prd_nutrifol_a", product.<Producto>getParcelableExtra("producto").getUid());
        assertFalse(product.getBooleanExtra("is_Favorito", true));
    }

    @Test
    public void aZoneKeepsOnlyItsProducts() {
        ProductosEtapasActivity activity = products("eta_tom_2", "zona_alt");

        RecyclerView follaje = activity.findViewById(R.id.follajeCV);
        Sample.bind(follaje, 0).itemView.findViewById(R.id.mainHolder).performClick();
        // zona_alt keeps prd_nutrifol_b instead, the other product of that name.
        assertEquals("prd_nutrifol_b", Sample.next(activity, ProductoActivity.class).<Producto>getParcelableExtra("producto").getUid());
    }

    @Test
    public void aSingleTabShowsAloneAndTheOtherIsDisabled() {
        ProductosEtapasActivity activity = products("eta_tom_1", "uid");
        // eta_tom_1 has only suelo products, so that tab shows alone and the follaje button is
        // disabled.
        assertEquals(Collections.singletonList("Suelo Vital"), names(activity, R.id.sueloCV));
        assertEquals("hidden", names(activity, R.id.follajeCV));
        assertFalse(activity.findViewById(R.id.follajeBtn).isEnabled());

        // A second screen for eta_tom_3 checks the opposite case: only follaje, with suelo
        // disabled.
        activity = products("eta_tom_3", "uid");
        assertEquals(Collections.singletonList("Potasio Foliar"), names(activity, R.id.follajeCV));
        assertFalse(activity.findViewById(R.id.sueloBtn).isEnabled());
    }

    @Test
    public void noProductsShowsTheEmptyCard() {
        // zona_costa leaves eta_tom_1 with no products: the empty card shows, both lists stay
        // hidden and both tab buttons are disabled.
        ProductosEtapasActivity activity = products("eta_tom_1", "zona_costa");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardView).getVisibility());
        assertEquals("hidden", names(activity, R.id.follajeCV));
        assertEquals("hidden", names(activity, R.id.sueloCV));
        assertFalse(activity.findViewById(R.id.follajeBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.sueloBtn).isEnabled());
    }

    @Test
    public void movingTheStageCarouselLoadsThatStagesProductsOnlyOnAChange() {
        // The screen starts at eta_tom_2, which is position 1 of the stage carousel.
        ProductosEtapasActivity activity = products("eta_tom_2", "uid");
        RecyclerView stages = activity.findViewById(R.id.etapasRV);
        assertEquals(Arrays.asList("Siembra", "Floración", "Cosecha"), Sample.rows(stages, R.id.nombreEtapa));
        RecyclerView follaje = activity.findViewById(R.id.follajeCV);

        // Scrolling to the stage already shown must not reload: the follaje count is still 1 with
        // no waiting.
        stages.scrollToPosition(1);
        assertEquals(1, follaje.getAdapter().getItemCount());

        stages.scrollToPosition(2);
        Sample.waitUntil(() -> follaje.getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList("Potasio Foliar"), names(activity, R.id.follajeCV));
        // eta_tom_3 has no suelo products, so the suelo list holds no rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.sueloCV)).getChildCount());

        // Passing a stage before its products arrive drops them.
        stages.scrollToPosition(1);
        // No looper run comes between the two scrolls, so stage 1's products can only arrive after
        // the carousel has moved on to stage 0.
        stages.scrollToPosition(0);
        Sample.waitUntil(() -> activity.findViewById(R.id.sueloCV).getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("Suelo Vital"), names(activity, R.id.sueloCV));
        assertEquals("hidden", names(activity, R.id.follajeCV));
    }

    @Test
    public void theProblemCategoriesOpenTheirProblemsInOrden() {
        ProblemasActivity activity = Robolectric.buildActivity(ProblemasActivity.class, extras("sec_pro", "uid")).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        Sample.waitUntil(() -> !progress.isShowing());
        // Tiles, category ids and expected events are parallel arrays in malezas, enfermedades,
        // plagas order.
        int[] tiles = {R.id.malezasRL, R.id.enfermedadesRL, R.id.plagasRL};
        String[] categories = {"cp_malezas", "cp_enfermedades", "cp_plagas"};
        String[] events = {"TomatePPC_Problema_Malezas", "TomatePPC_Problema_Enfermedades", "TomatePPC_Problema_Plagas"};

        for (int i = 0; i < 3; i++) {
            activity.findViewById(tiles[i]).performClick();
            Intent intent = Sample.next(activity, ProblemasSolucionesActivity.class);
            assertEquals(categories[i], intent.getStringExtra("problema_id"));
            assertEquals("sec_pro", intent.getStringExtra("seccionuid"));
            assertEquals("Tomate", intent.getStringExtra("cultivo_nombre"));
            // The event is the crop name, PPC_Problema_ and the category, with only the stored
            // country as parameter.
            assertEquals(events[i] + " pais=Guatemala", Sample.lastEvent());
        }
    }

    @Test
    public void aFailedCategoryReadClosesTheProgressAndTheScreen() {
        // Every read of Categoria_problemas now throws PERMISSION_DENIED, as a denied read would.
        Sample.failReads("Categoria_problemas");
        ProblemasActivity activity = Robolectric.buildActivity(ProblemasActivity.class, extras("sec_pro", "uid")).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failed read is expected to finish the screen, and the progress must be dismissed
        // too.
        Sample.waitUntil(activity::isFinishing);

        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingWhileTheCategoriesLoadClosesTheProgress() {
        ActivityController<ProblemasActivity> controller = Robolectric.buildActivity(ProblemasActivity.class, extras("sec_pro", "uid")).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        // setup alone leaves the read pending, so the progress is still up.
        assertTrue(progress.isShowing());

        // Destroying the screen before the reply must dismiss the progress.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // settle then delivers the pending reply after destroy, within this test.
        Sample.settle();
    }

    private ProblemasSolucionesActivity solutions(String seccion, String zona, String categoria) {
        Intent intent = extras(seccion, zona).putExtra("problema_id", categoria);
        ProblemasSolucionesActivity activity = Robolectric.buildActivity(ProblemasSolucionesActivity.class, intent).setup().get();
        RecyclerView problems = activity.findViewById(R.id.problemasRV);
        // Also stops waiting when the screen finishes, as it does for a category without problems.
        Sample.waitUntil(() -> problems.getAdapter() != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void theProblemsOfACategoryLeadToTheirProducts() {
        ProblemasSolucionesActivity activity = solutions("sec_pro", "uid", "cp_enfermedades");
        RecyclerView problems = activity.findViewById(R.id.problemasRV);

        // Both problems of cp_enfermedades show with their scientific names, and the first
        // problem's two products load.
        assertEquals(Arrays.asList("Tizón tardío", "Mildiu polvoso"), Sample.rows(problems, R.id.nombreProblema));
        assertEquals(Arrays.asList("Phytophthora infestans", "Leveillula taurica"), Sample.rows(problems, R.id.nombreCientificoTV));
        Sample.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.productosCV)).getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Fungicida Cobre", "Protector Sistémico"), names(activity, R.id.productosCV));

        // The second problem has no products: the empty card shows while the product list stays
        // visible and empty.
        problems.scrollToPosition(1);
        Sample.waitUntil(() -> activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), names(activity, R.id.productosCV));

        // Passing a problem before its products arrive drops them.
        problems.scrollToPosition(0);
        // Moving to problem 0 and straight back without a looper run must not leave problem 0's
        // products in the list.
        problems.scrollToPosition(1);
        // settle gives any late reply half a second to arrive before the check.
        Sample.settle();
        assertEquals(Collections.emptyList(), names(activity, R.id.productosCV));
    }

    @Test
    public void failedReadsOfProblemsOrProductsLeaveTheScreenOpenAndEmpty() {
        // With product reads failing, the problems still load and the product list stays empty.
        Sample.failReads("Productos");
        ProblemasSolucionesActivity activity = solutions("sec_pro", "uid", "cp_enfermedades");
        Sample.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.productosCV)).getAdapter().getItemCount());

        // Productos still fails, and now Problemas fails too, yet the screen must stay open,
        // unlike a category with no problems, which closes.
        Sample.failReads("Problemas");
        Intent intent = extras("sec_pro", "uid").putExtra("problema_id", "cp_enfermedades");
        ProblemasSolucionesActivity none = Robolectric.buildActivity(ProblemasSolucionesActivity.class, intent).setup().get();
        Sample.settle();
        assertFalse(none.isFinishing());
    }

    @Test
    public void aZonePlaceholdersAndTheNutritionCategoryNarrowTheProblemsAndProducts() {
        // zona_alt leaves only Protector Sistémico among the enfermedades products.
        ProblemasSolucionesActivity activity = solutions("sec_pro", "zona_alt", "cp_enfermedades");
        Sample.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.productosCV)).getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList("Protector Sistémico"), names(activity, R.id.productosCV));

        ProblemasSolucionesActivity pests = solutions("sec_pro", "uid", "cp_plagas");
        // In zone uid, cp_plagas keeps only Mosca blanca.
        assertEquals(Collections.singletonList("Mosca blanca"), Sample.rows(pests.findViewById(R.id.problemasRV), R.id.nombreProblema));

        // The section sec_nut with its own category id narrows problems and products to one each.
        ProblemasSolucionesActivity nutrition = solutions("sec_nut", "uid", "PlOMMYkzNvi7qYaZFckC");
        assertEquals(Collections.singletonList("Deficiencia de calcio"), Sample.rows(nutrition.findViewById(R.id.problemasRV), R.id.nombreProblema));
        Sample.waitUntil(() -> ((RecyclerView) nutrition.findViewById(R.id.productosCV)).getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList("Calcio Boro"), names(nutrition, R.id.productosCV));
    }

    @Test
    public void aCategoryWithoutProblemsSaysSoAndCloses() {
        // cul_cafe has no malezas problems in the sample catalogue, so the screen shows this toast
        // and finishes.
        Intent intent = new Intent().putExtra("cultivo_uid", "cul_cafe").putExtra("cultivo_nombre", "Café")
                .putExtra("seccionuid", "sec_pro").putExtra("zona_uid", "uid").putExtra("problema_id", "cp_malezas");
        ProblemasSolucionesActivity activity = Robolectric.buildActivity(ProblemasSolucionesActivity.class, intent).setup().get();
        Sample.waitUntil(activity::isFinishing);

        assertEquals("NO EXISTEN PROBLEMAS PARA ESTA CATEGORÍA", ShadowToast.getTextOfLatestToast());
    }
}
