/*
 * Shows the open-source licences screen: onCreate inflates its layout, installs the layout's
 * toolbar as the action bar with an up arrow and no shadow, and applies aplicarMargemEdge to the
 * page root; tapping up finishes the activity.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.velreno.aprovado.R;
import com.velreno.aprovado.controllers.extras.ActivityBase;

/**
 * Open-source licences page opened from Sobre: the libraries the app uses, each with its licence,
 * as plain text. Its title is the toolbar's, set in the layout.
 */
public class SobreLicencasCodigoAberto extends ActivityBase {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sobre_licencas_codigo_aberto);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These three calls act on the toolbar installed just above, so they must follow
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        aplicarMargemEdge(findViewById(R.id.raizPagina));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back to the about page.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        // Any other item falls through to the base class handling.
        return super.onOptionsItemSelected(item);
    }
}
