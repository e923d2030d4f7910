/*
 * Robolectric tests of the product page, its favourite heart, the home screen's favourites list
 * and search, and the e-mail key used for favourites. Each test starts from Sample.prepare and an
 * emptied realtime database, so no favourite carries over between tests. Pages open through open
 * with a parcelled Producto and an is_Favorito flag. The listener from watchFavourite copies the
 * stored favourite into the field favourite, which tests poll with Sample.waitUntil because
 * database replies arrive only as the main looper runs.
 */
package com.elrero.disagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrero.disagro.activities.ProductoActivity;
import com.elrero.disagro.models.Producto;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

    /**
     * Last value seen by the listener: a Map while the product is a favourite, null before the
     * first reply and after removal.
     */
    Object favourite;

    @Before
    public void setUp() {
        Sample.prepare();
        // Clearing the root after prepare leaves no favourites from earlier tests, so hearts start
        // off and the favourites list starts empty.
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    /**
     * The uid matches the node watchFavourite follows, and the accented name with ® exercises the
     * uppercase title and the event name.
     */
    private static Producto product() {
        Producto producto = new Producto();
        producto.setUid("prd_acido");
        producto.setNombre("Ácido Foliar®");
        producto.setNombre_cultivo("Tomate");
        producto.setUtilidad_elementos("Aporta fósforo.");
        producto.setArgumento_de_venta("Rápida absorción.");
        producto.setMomento_de_dosis("1 litro por hectárea.");
        producto.setImagenes("http://127.0.0.1:9199/producto1.png?alt=media&token=tk-acido");
        return producto;
    }

    private static ActivityController<ProductoActivity> open(Producto producto, boolean favourite) {
        Intent intent = new Intent().putExtra("producto", producto).putExtra("is_Favorito", favourite);
        return Robolectric.buildActivity(ProductoActivity.class, intent).setup();
    }

    private void watchFavourite() {
        // Built from the same mail that prepare stores as user_mail, so this is the node the heart
        // writes; the listener stays registered for the whole test.
        FirebaseDatabase.getInstance().getReference("usuarios").child(Utils.encodeEmail(Sample.USER_MAIL))
                .child("favoritos").child("prd_acido").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        favourite = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    @Test
    public void theProductPageShowsTheProductAndLogsTheVisit() {
        ActivityController<ProductoActivity> controller = open(product(), false);
        ProductoActivity activity = controller.get();

        assertEquals("Ácido Foliar®", ((TextView) activity.findViewById(R.id.nombreTV)).getText().toString());
        // Expected to join utilidad_elementos and argumento_de_venta with a blank line.
        assertEquals("Aporta fósforo.\n\nRápida absorción.", ((TextView) activity.findViewById(R.id.descripcionTV)).getText().toString());
        assertEquals("1 litro por hectárea.", ((TextView) activity.findViewById(R.id.dosisTV)).getText().toString());
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("ÁCIDO FOLIAR®", ((TextView) bar.findViewById(R.id.cropTV)).getText().toString());

        // Stopping the page is expected to log the visit, named after the product without accent
        // or ®, with the stored country, the crop and the time.
        controller.pause().stop();
        String event = Sample.lastEvent();
        assertTrue(event, event.startsWith("Acido_Foliar ") && event.contains("pais=Guatemala")
                && event.contains("cultivo=Tomate") && event.contains("tiempo="));

        bar.findViewById(R.id.homeBtn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHeartStoresAndRemovesTheFavourite() {
        // Added before the click so the heart's write is seen.
        watchFavourite();
        ProductoActivity activity = open(product(), false).get();

        activity.findViewById(R.id.spark_button).performClick();
        Sample.waitUntil(() -> favourite != null);
        Map<?, ?> stored = (Map<?, ?>) favourite;
        assertEquals("Ácido Foliar®", stored.get("nombre"));
        assertEquals("http://127.0.0.1:9199/producto1.png?alt=media&token=tk-acido", stored.get("imagen"));
        assertEquals("1 litro por hectárea.", stored.get("momento_dosis"));
        assertEquals("Rápida absorción.", stored.get("argumento_venta"));

        // A second click removes the node, and getValue then gives null; waitUntil fails after
        // twenty seconds otherwise.
        activity.findViewById(R.id.spark_button).performClick();
        Sample.waitUntil(() -> favourite == null);
    }

    @Test
    public void theFavouritesFollowTheHeartAndOpenWithItOn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the database emptied in setUp, the favourites view first shows its empty card.
        home.findViewById(R.id.favoritosBtn).performClick();
        Sample.waitUntil(() -> home.findViewById(R.id.productosRV) != null
                && home.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        RecyclerView list = home.findViewById(R.id.productosRV);

        ProductoActivity page = open(product(), false).get();
        page.findViewById(R.id.spark_button).performClick();
        Sample.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Ácido Foliar®"), Sample.rows(list, R.id.nombreTV));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.cardView).getVisibility());

        // bind creates and binds row 0 directly, so it can be clicked without layout or scrolling.
        Sample.bind(list, 0).itemView.findViewById(R.id.mainHolder).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Default false makes this fail when the extra is missing: favourites open with the heart
        // on.
        assertTrue(intent.getBooleanExtra("is_Favorito", false));
        Producto opened = intent.getParcelableExtra("producto");
        assertEquals("1 litro por hectárea.", opened.getMomento_de_dosis());
        ProductoActivity again = Robolectric.buildActivity(ProductoActivity.class, intent).setup().get();

        // That heart starts on, so this click removes the favourite and the list empties.
        again.findViewById(R.id.spark_button).performClick();
        Sample.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardView).getVisibility());

        // A list no longer shown follows the favourites no more.
        home.findViewById(R.id.productosBtn).performClick();
        Sample.waitUntil(() -> home.findViewById(R.id.findET) != null);
        // Confirms that the next click stored the favourite before the stale list is checked.
        watchFavourite();
        again.findViewById(R.id.spark_button).performClick();
        Sample.waitUntil(() -> favourite != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmailBecomesOneStableKeyWithoutForbiddenCharacters() {
        // A dot against a comma, an extra dot, and each character the check below forbids:
        // careless encodings would collide or keep them.
        String[] emails = {"ana.perez@finca.gt", "ana,perez@finca.gt", "ana.p.erez@finca.gt", "a#b$c[d]e/f@x.com"};
        HashSet<String> keys = new HashSet<>();
        for (String email : emails) {
            String key = Utils.encodeEmail(email);
            assertEquals(key, Utils.encodeEmail(email));
            assertFalse(key, key.matches(".*[.#$\\[\\]/].*"));
            keys.add(key);
        }
        // Four distinct keys prove that no two of these e-mails collide.
        assertEquals(emails.length, keys.size());
    }

    private RecyclerView search(HomeActivity home) {
        // Waits for the search box and all 14 products of the sample country.
        home.findViewById(R.id.productosBtn).performClick();
        Sample.waitUntil(() -> home.findViewById(R.id.findET) != null
                && ((RecyclerView) home.findViewById(R.id.productosRV)).getAdapter().getItemCount() == 14);
        return home.findViewById(R.id.productosRV);
    }

    @Test
    public void theSearchFiltersEveryProductOfTheCountry() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = search(home);
        EditText box = home.findViewById(R.id.findET);

        // Assertions follow setText at once, so filtering must not need the looper; ROYA checks
        // that case is ignored.
        box.setText("ROYA");
        assertEquals(Collections.singletonList("Roya Stop"), Sample.rows(list, R.id.nombreTV));
        // hongos is not in the name, so search must look at other product text as well.
        box.setText("hongos");
        assertEquals(Collections.singletonList("Roya Stop"), Sample.rows(list, R.id.nombreTV));
        // Two rows share the name Nutrifol Calcio, so search keeps products with equal names.
        box.setText("floración");
        assertEquals(Arrays.asList("Nutrifol Calcio", "Nutrifol Calcio", "Raíz Plus", "Semilla Certificada"),
                Sample.rows(list, R.id.nombreTV));
        box.setText("nada parecido");
        assertEquals(0, list.getAdapter().getItemCount());
        box.setText("");
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchResultOpensItsProductWithTheHeartOff() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = search(home);
        ((EditText) home.findViewById(R.id.findET)).setText("zinc");

        Sample.bind(list, 0).itemView.findViewById(R.id.mainHolder).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("prd_zinc", intent.<Producto>getParcelableExtra("producto").getUid());
        // Default true makes this fail when the extra is absent, so search must say the heart is
        // off.
        assertFalse(intent.getBooleanExtra("is_Favorito", true));
    }
}
