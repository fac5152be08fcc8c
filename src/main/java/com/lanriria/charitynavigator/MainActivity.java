/*
 * Launcher activity. onCreate adds NavigationMenuFragment to the drawer only on first creation.
 * The menu fragment calls back through onFragmentRequested, which swaps R.id.content and closes
 * the drawer. Submitting the action-bar search starts DetailsActivity with ACTION_SEARCH and the
 * query, and the home button opens the drawer.
 */
package com.lanriria.charitynavigator;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.charitynavigator.mobile.R;

/**
 * The launcher: the navigation menu in a drawer, the chosen screen beside it, and the search box
 * in the action bar.
 */
public class MainActivity extends ActionBarActivity implements NavigationMenuFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate; closeDrawer and the home button both rely on it.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager brings the menu and the screen back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer_menu, NavigationMenuFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onFragmentRequested(Fragment fragmentRequested) {
        // Replace removes the previous screen, and no back-stack entry is added, so Back does not
        // return to the earlier menu choice.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragmentRequested)
                .commit();
        closeDrawer();
    }

    @Override
    public void closeDrawer() {
        // Closes the drawer by its menu container view, the same view that the home button opens.
        mDrawerLayout.closeDrawer(findViewById(R.id.drawer_menu));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search view is collapsed before the new activity starts, so it is closed
                // when the user comes back.
                MenuItemCompat.collapseActionView(searchItem);
                Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; a search
                // starts only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Here the home icon opens the drawer instead of navigating up.
            mDrawerLayout.openDrawer(findViewById(R.id.drawer_menu));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
