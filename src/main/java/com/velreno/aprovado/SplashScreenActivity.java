/*
 * Opens the AprovadoInicio activity on creation and finishes at once, so pressing back never
 * returns to this screen.
 */
package com.velreno.aprovado;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, AprovadoInicio.class));
		finish();
	}
}
