/*
 * Tests the home screen: the category grid's size, column count and order, the contents of one
 * tile, and the toolbar menu. It also tests the flow when the accounts permission is denied while
 * a rationale should be shown.
 */
package com.bribezo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribezo.adapters.CategoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void homeShowsTheFifteenCategoriesInThreeColumnsWithItsMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Fifteen categories laid out in three columns; the order is read from the adapter's
        // items.
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] order = {"Imagenes graciosas", "Verdes", "Jaimito", "Feministas", "Familiares", "Machistas",
                "Animales", "Trabajo", "Borrachos", "Locos", "Gallegos", "Lepe", "Dinero", "Medicos", "Variados"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((CategoryAdapter) grid.getAdapter()).getItem(i).getName());
        }
        // Child 11 is Lepe, the twelfth in the order, since all fifteen tiles are laid out.
        View tile = grid.getChildAt(11);
        assertEquals("Lepe", ((TextView) tile.findViewById(R.id.title_category)).getText());
        assertNotNull(((ImageView) tile.findViewById(R.id.image_category)).getDrawable());
        // Idling first lets the options menu be built before it is read.
        shadowOf(getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Favoritos", menu.findItem(R.id.favorites).getTitle());
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    public void deniedAccountsPermissionWithRationaleAsksAgainOnChange() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for GET_ACCOUNTS when it starts.
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);

        // The rationale flag is set before the denial is delivered, so the activity answers with
        // the dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cambiar", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The "Cambiar" button requests the same permission again, as a new request.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
