/*
 * Drives a screen for tallying exercises answered right or wrong, and optionally runs the
 * chronometer of a study activity started from this screen. onCreateView reads the active exercise
 * record and active activity from the AprovadoAplicacao singleton, fills the labels, and wires the
 * buttons. carregarRegistro switches between the running panel and the paused result panel, and
 * carregarAtividade keeps the chronometer in step with the activity's stored times. Activity
 * changes are written back through setAtividadeAtiva as they happen. The record is written back in
 * onPause and on save or cancel, so onResume can restore both.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.RegistroExercicioBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.RegistroExercicio;

import java.util.Calendar;

public class RegistroExercicioEmExecucaoAba extends Fragment {
 
    private View vwTela;
 
    /**
     * Exercise record being tallied; replaced by a fresh instance after save or cancel.
     */
    private RegistroExercicio registro;
 
    private TextView tvMateria;
    private TextView tvConteudo;
    private TextView tvExercicio;
    private TextView tvQuantidadeAcertos;
    private TextView tvPorcentagemAcertos;
    private TextView porcentagemResultado;
    private TextView mensagemResultado;
    private Button btnAcertei;
    private Button btnErrei;
    private Chronometer cronometro;
    private LinearLayout registroExecutando;
    private LinearLayout registroPausado;
    private Button btnPausarParar;
    private Button btnContinuar;
    private Button btnSalvar;
    private Button btnCancelar;
    /**
     * Active activity from the application; may be null, so every listener checks it before use,
     * while carregarAtividade expects it to be set.
     */
    private Atividade atividade;
 
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
        vwTela = inflater.inflate(R.layout.registro_exercicios_emexecucao_aba, container, false);
        
        // Either value may come back null; a null record is replaced below, and a null activity
        // simply leaves the chronometer hidden.
        registro = AprovadoAplicacao.getInstance().getRegistroExercicioAtivo(getActivity());
        atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
        
        getActivity().setTitle(R.string.registro_exercicios_titulo);
        
        tvMateria = (TextView) vwTela.findViewById(R.id.tvMateria);
        tvConteudo = (TextView) vwTela.findViewById(R.id.tvConteudo);
        tvExercicio = (TextView) vwTela.findViewById(R.id.tvExercicio);
        tvQuantidadeAcertos = (TextView) vwTela.findViewById(R.id.tvQuantidadeAcertos);
        tvPorcentagemAcertos = (TextView) vwTela.findViewById(R.id.tvPorcentagemAcertos);
        btnAcertei = (Button) vwTela.findViewById(R.id.btnAcertei);
        btnErrei = (Button) vwTela.findViewById(R.id.btnErrei);
        cronometro = (Chronometer) vwTela.findViewById(R.id.cronometro);
        porcentagemResultado = (TextView) vwTela.findViewById(R.id.porcentagemResultado);
        mensagemResultado = (TextView) vwTela.findViewById(R.id.mensagemResultado);
        registroExecutando = (LinearLayout) vwTela.findViewById(R.id.registroExecutando);
        registroPausado = (LinearLayout) vwTela.findViewById(R.id.registroPausado);
        btnPausarParar = (Button) vwTela.findViewById(R.id.btnPausarParar);
        btnContinuar = (Button) vwTela.findViewById(R.id.btnContinuar);
        btnSalvar = (Button) vwTela.findViewById(R.id.btnSalvar);
        btnCancelar = (Button) vwTela.findViewById(R.id.btnCancelar);

        // Without a stored record a blank one is created so the labels and listeners below always
        // have an object to read and update.
        if (registro == null){
    		registro = new RegistroExercicio();
    	}        
        
		tvMateria.setText(registro.getMateria().getNome());
		// The content line is shown only for a non-empty name; otherwise its layout visibility is
		// left as is.
		if(registro.getConteudo().getNome() != null && registro.getConteudo().getNome().length() > 0){
			tvConteudo.setText(registro.getConteudo().getNome());		
			tvConteudo.setVisibility(View.VISIBLE);
		}
		
		// The label shows the number of the exercise about to be answered: with 3 already counted
		// it reads 4.
		tvExercicio.setText(getString(R.string.registro_exercicios_titulo_exercicio) + " " + (registro.getQuantidadeExercicios() + 1));
		tvQuantidadeAcertos.setText(getString(R.string.registro_exercicios_titulo_acertos) + " " + registro.getQuantidadeAcertosTexto());
		tvPorcentagemAcertos.setText("(" + registro.getPorcentagemAcertos() + "%)");

		// The chronometer applies only to an activity that is active and was started from this
		// screen. A missing or zero start time marks the first open, so the start and chronometer
		// start are stamped now and saved. carregarAtividade(false) then starts counting from
		// zero. When a start time already exists, onResume restores the chronometer instead.
		if(atividade != null && atividade.getIsAtiva() && atividade.getIsAtivaPelaTelaRegistroExercicio()){
			cronometro.setVisibility(View.VISIBLE);
			if(atividade.getDataHoraInicio() == null || atividade.getDataHoraInicio().getTimeInMillis() == 0){
				atividade.setDataHoraInicio(new DataCalendario(Calendar.getInstance()));
				atividade.setDataInicioCronometro(new DataCalendario(Calendar.getInstance()));
				AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
				carregarAtividade(false);
			}
		}		
		
        carregarRegistro();
		
		// A correct answer raises both the hit count and the total, while a wrong one below raises
		// only the total; the three labels are redrawn the same way in each case.
		btnAcertei.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registro.setQuantidadeAcertos(registro.getQuantidadeAcertos() + 1);
				registro.setQuantidadeExercicios(registro.getQuantidadeExercicios() + 1);
				tvExercicio.setText(getString(R.string.registro_exercicios_titulo_exercicio) + " " + (registro.getQuantidadeExercicios() + 1));
				tvQuantidadeAcertos.setText(getString(R.string.registro_exercicios_titulo_acertos) + " " + registro.getQuantidadeAcertosTexto());
				tvPorcentagemAcertos.setText("(" + registro.getPorcentagemAcertos() + "%)");
			}
		});
		
		btnErrei.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registro.setQuantidadeExercicios(registro.getQuantidadeExercicios() + 1);
				tvExercicio.setText(getString(R.string.registro_exercicios_titulo_exercicio) + " " + (registro.getQuantidadeExercicios() + 1));
				tvQuantidadeAcertos.setText(getString(R.string.registro_exercicios_titulo_acertos) + " " + registro.getQuantidadeAcertosTexto());
				tvPorcentagemAcertos.setText("(" + registro.getPorcentagemAcertos() + "%)");
			}
		}); 
		
		// The activity is paused along with the record only when the auto-pause setting is on and
		// the activity belongs to this screen. carregarAtividade(false) then records the elapsed
		// time as its duration and stops the chronometer.
		btnPausarParar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
				if(atividade != null && atividade.getIsAtiva() && configuracoesGerais.getRegistroExercicioPausarAtividadeAutomaticLigado() && atividade.getIsAtivaPelaTelaRegistroExercicio()){
					atividade.setIsPausado(true);
					AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
					carregarAtividade(false);
				}
				registro.setIsPausado(true);
				carregarRegistro();
			}
		});
		
		// Resuming moves the chronometer start back by the stored duration, so the running branch
		// of carregarAtividade measures exactly that much. Example: a duration of 90000 ms gives a
		// start 90 s before now and a display of 01:30.
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
				if(atividade != null && atividade.getIsAtiva() && atividade.getIsPausado() && configuracoesGerais.getRegistroExercicioPausarAtividadeAutomaticLigado() && atividade.getIsAtivaPelaTelaRegistroExercicio()){
					atividade.setIsPausado(false);
					long milisegundosCalculados = Calendar.getInstance().getTimeInMillis();
					milisegundosCalculados = milisegundosCalculados - atividade.getDuracao().getTotalEmMilisegundos();
					atividade.setDataInicioCronometro(new DataCalendario(milisegundosCalculados));
					AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
					carregarAtividade(false);
				}
				registro.setIsPausado(false);
				carregarRegistro();
			}
		});
		
		// A paused activity from this screen is stored through AtividadeBus.Novo only when the
		// auto-save setting is on. A non-empty message from Novo means failure: it is shown, and
		// both the activity and the record are kept.
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegistroExercicioBus registroExercicioBus = new RegistroExercicioBus(getActivity());
				String mensagemErro = "";
				ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
				if(atividade != null && atividade.getIsAtiva() && atividade.getIsPausado() && configuracoesGerais.getRegistroExercicioSalvarAtividadeAutomaticLigado() && atividade.getIsAtivaPelaTelaRegistroExercicio()){
					AtividadeBus atividadeBus = new AtividadeBus(getActivity());
					mensagemErro = atividadeBus.Novo(atividade);
					if(mensagemErro.length() > 0){
						UtilitarioAplicacao.getInstance().publicarMensagem(mensagemErro, getActivity());
						return;
					}
					// After a successful store, a blank activity replaces the saved one, so later
					// checks fail on getIsAtiva and the chronometer branch is skipped.
					atividade = new Atividade();
					AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
				}
				if(mensagemErro.length() > 0){
					UtilitarioAplicacao.getInstance().publicarMensagem(mensagemErro, getActivity());
					return;
				}
				
				// The finished record is swapped for a fresh one, stored at once, and its zeroed
				// counts are drawn before the panels are redrawn.
				registro = new RegistroExercicio();
				AprovadoAplicacao.getInstance().setRegistroExercicioAtivo(registro, getActivity());
				tvExercicio.setText(getString(R.string.registro_exercicios_titulo_exercicio) + " " + (registro.getQuantidadeExercicios() + 1));
				tvQuantidadeAcertos.setText(getString(R.string.registro_exercicios_titulo_acertos) + " " + registro.getQuantidadeAcertosTexto());
				tvPorcentagemAcertos.setText("(" + registro.getPorcentagemAcertos() + "%)");
				carregarRegistro();
			}
		});
		
		// Cancelling drops a paused activity under the same conditions as saving, but without
		// storing it, then starts a new record.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
				if(atividade != null && atividade.getIsAtiva() && atividade.getIsPausado() && configuracoesGerais.getRegistroExercicioSalvarAtividadeAutomaticLigado() && atividade.getIsAtivaPelaTelaRegistroExercicio()){
					atividade = new Atividade();
					AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
				}
				registro = new RegistroExercicio();
				AprovadoAplicacao.getInstance().setRegistroExercicioAtivo(registro, getActivity());
				tvExercicio.setText(getString(R.string.registro_exercicios_titulo_exercicio) + " " + (registro.getQuantidadeExercicios() + 1));
				tvQuantidadeAcertos.setText(getString(R.string.registro_exercicios_titulo_acertos) + " " + registro.getQuantidadeAcertosTexto());
				tvPorcentagemAcertos.setText("(" + registro.getPorcentagemAcertos() + "%)");
				carregarRegistro();
			}
		});
		
    	// The menu callback runs only because of this flag; it clears the menu so items added by
    	// the host are not shown on this screen.
    	this.setHasOptionsMenu(true);
		
        return vwTela;
    }   
    
    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * When paused, restarurar true redraws the stopped chronometer from the stored duration, while
     * false reads the elapsed time off the chronometer and saves it as the duration. When running,
     * the base is derived from the wall-clock chronometer start, which is stored, unlike the
     * SystemClock base.
     */
    public void carregarAtividade(Boolean restarurar){
		if(atividade.getIsPausado()){
			if(restarurar){
				cronometro.setBase(SystemClock.elapsedRealtime() - atividade.getDuracao().getTotalEmMilisegundos());
			} else {
				atividade.setDuracao(new Duracao(SystemClock.elapsedRealtime() - cronometro.getBase()));
				AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
			}
			cronometro.stop();
		} else {
			// Example: a chronometer start 300000 ms ago gives a base of elapsedRealtime minus
			// 300000, so the display resumes at 05:00.
			long milisegundosCalculados = Calendar.getInstance().getTimeInMillis() - atividade.getDataInicioCronometro().getTimeInMillis();
			cronometro.setBase(SystemClock.elapsedRealtime() - milisegundosCalculados); 
			cronometro.start();
		}
    }
     
	@Override
	public void onResume() {
		super.onResume();
		// The activity is re-read on every resume so the chronometer and panels match what is
		// stored. A restore is done only once a start time has been stamped.
		atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(getActivity());
		if(atividade != null && atividade.getDataHoraInicio() != null && atividade.getDataHoraInicio().getTimeInMillis() > 0){
			carregarAtividade(true);
			registro = AprovadoAplicacao.getInstance().getRegistroExercicioAtivo(getActivity());
			carregarRegistro();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hits and totals changed by the answer buttons live only in memory until this point, so
		// storing here keeps them across pauses of the fragment.
		AprovadoAplicacao.getInstance().setRegistroExercicioAtivo(registro, getActivity());
	}
	
	/**
	 * A paused record shows the result panel with its percentage, a message chosen by threshold,
	 * and a bar. Example: 100 gives the total message, 85 the near-total one, 79 the middle one,
	 * and 40 the poor one.
	 */
	public void carregarRegistro(){
		if(registro.getIsPausado()){
			registroPausado.setVisibility(View.VISIBLE);
			registroExecutando.setVisibility(View.GONE);
			
			porcentagemResultado.setText(registro.getPorcentagemAcertosTexto());
			if(registro.getPorcentagemAcertos() == 100){
				mensagemResultado.setText(getString(R.string.mensagem_acertos_total));
			} else if(registro.getPorcentagemAcertos() >= 80){
				mensagemResultado.setText(getString(R.string.mensagem_acertos_quase_total));
			} else if(registro.getPorcentagemAcertos() >= 50){
				mensagemResultado.setText(getString(R.string.mensagem_acertos_mediano));
			} else {
				mensagemResultado.setText(getString(R.string.mensagem_acertos_ruim));
			}

			final View sfGraficoAcerto = vwTela.findViewById(R.id.graficoAcertos);

			final View graficoErro = vwTela.findViewById(R.id.graficoErros);
			
			sfGraficoAcerto.setBackgroundColor(vwTela.getResources().getColor(R.color.graficoAcerto));
			graficoErro.setBackgroundColor(vwTela.getResources().getColor(R.color.graficoErro));

			final LinearLayout lyGrafico = (LinearLayout) vwTela.findViewById(R.id.lyGrafico);
			// Width is set in a posted runnable because the container has no measured width before
			// layout. Example: a 600 px container at 75% gives 450 px, and integer division drops
			// fractions.
			sfGraficoAcerto.post(new Runnable() {
			    @Override
			    public void run() {
			    	int valorTermoGraphicoAcerto = ((lyGrafico.getWidth() * registro.getPorcentagemAcertos()) / 100);
			        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sfGraficoAcerto.getLayoutParams();
			        params.width = valorTermoGraphicoAcerto;
			        sfGraficoAcerto.setLayoutParams(params);
			    }
			});
			
		} else {
			registroPausado.setVisibility(View.GONE);
			registroExecutando.setVisibility(View.VISIBLE);
		}
	}
 
    /**
     * Both lifecycle overrides only call the base class and add no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    	  
    }
   
    @Override
    public void onStop() {
        super.onStop();
    } 
    
}
