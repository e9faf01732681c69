/*
 * Builds the About tab. Each contact row or link opens an external page with ACTION_VIEW, an
 * e-mail composer with a mailto: ACTION_SENDTO, or the in-app open-source licences screen. Every
 * handler wraps startActivity in try/catch, so a failure to start the activity is caught instead
 * of thrown. Some entries fail silently, while others show a toast. onStart and onStop report
 * screen views to the analytics tracker obtained in onCreateView.
 */
package com.velreno.aprovado.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;

public class SobreAba extends Fragment {
	
	private EasyTracker tracker;
	private LinearLayout lySite;
	private LinearLayout lyEmail;
	private LinearLayout lyFacebook;
	private LinearLayout lyTwitter;
	private TextView lknPoliticasPrivacidade;
	private TextView lknTermosUso;
	private TextView lknLicencasCodigoAberto;
	private TextView lknVelreNo;
	private ImageView imgVelreNo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View vwTela = inflater.inflate(R.layout.sobre_aba, container, false);
		
		tracker = EasyTracker.getInstance(getActivity());
		
		//Mudando o titulo da janela
		getActivity().setTitle(R.string.sobre_titulo);	
		
		//Sobrescrevendo o menu padrao
		setHasOptionsMenu(false);
		
		//Pegando os componentes do layout
		lySite = (LinearLayout) vwTela.findViewById(R.id.lySite);	
		lyEmail = (LinearLayout) vwTela.findViewById(R.id.lyEmail);
		lyFacebook = (LinearLayout) vwTela.findViewById(R.id.lyFacebook);
		lyTwitter = (LinearLayout) vwTela.findViewById(R.id.lyTwitter);
		lknPoliticasPrivacidade = (TextView) vwTela.findViewById(R.id.lknPoliticasPrivacidade);
		lknTermosUso = (TextView) vwTela.findViewById(R.id.lknTermosUso);
		lknLicencasCodigoAberto = (TextView) vwTela.findViewById(R.id.lknLicencasCodigoAberto);
		lknVelreNo = (TextView) vwTela.findViewById(R.id.lknVelreNo);
		imgVelreNo = (ImageView) vwTela.findViewById(R.id.imgVelreNo);

		// The site, Facebook, Twitter and licence handlers catch any Exception and do nothing, so
		// a failed launch gives the user no feedback.
		lySite.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
	        		 
	        	 }
	         }
	    });
		lyEmail.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					// Prefixing the configured address with mailto: makes ACTION_SENDTO match only
					// apps that handle e-mail.
					intent.setData(Uri.parse("mailto:" + getString(R.string.url_email)));
					startActivity(intent);	        		 
	        	 }catch(ActivityNotFoundException ex){
					// Only ActivityNotFoundException is caught here, for the case where no e-mail
					// app is installed; any other exception is not caught.
					Toast.makeText(getActivity(), 
							getString(R.string.mensagem_app_email_inexistente), 
							Toast.LENGTH_LONG).show();
	        	 }	        	 
	         }
	    });

		lyFacebook.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
	        		 
	        	 }
	         }
	    });
		lyTwitter.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_twitter)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
	        		 
	        	 }
	         }
	    });
		lknPoliticasPrivacidade.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_politica_privacidade)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
					// On failure the URL itself is shown as a toast, so the user can still read
					// the address and open it elsewhere; the terms and site links below do the
					// same.
					Toast.makeText(getActivity(), 
							getString(R.string.url_politica_privacidade), 
							Toast.LENGTH_LONG).show();	        		 
	        	 }
	         }
	    });
		lknTermosUso.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_termos_uso)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
					Toast.makeText(getActivity(), 
							getString(R.string.url_termos_uso), 
							Toast.LENGTH_LONG).show();	        		 
	        	 }
	         }
	    });
		lknLicencasCodigoAberto.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
	        		 // An explicit intent to an in-app activity, not a browser URL.
	        		 Intent irParaLicenca = new Intent(getActivity(), SobreLicencasCodigoAberto.class);
	        		 startActivity(irParaLicenca);
	        	 }catch(Exception ex){
	        		 
	        	 }
	         }
	    });
		lknVelreNo.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_velreno)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
					Toast.makeText(getActivity(), 
							getString(R.string.url_velreno), 
							Toast.LENGTH_LONG).show();	        		 
	        	 }
	         }
	    });
		// Opens the same URL as lknVelreNo. Unlike that link, a failure here is silent and shows
		// no toast.
		imgVelreNo.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 try{
		             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_velreno)));
		             startActivity(browserIntent);	        		 
	        	 }catch(Exception ex){
	        		 
	        	 }
	         }
	    });
		
		return vwTela;
	}
	
	/**
	 * onResume and onPause only call the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
	public void onStart(){
		super.onStart();
		// Sets the analytics screen name for this tab. onStop restores the home screen's name so
		// later hits are not counted against this tab.
		tracker.set("&cd", "Sobre");
	    tracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
	public void onStop(){
		super.onStop();
		tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
	    tracker.send(MapBuilder.createAppView().build());
    }
}
