/*
 * Shows a form for creating or editing a study activity (Atividade): it can be started right away
 * or saved with a start date, time and duration. onCreateView reads the activity from the host's
 * intent; a null extra means a new one. Each picker dialog targets this fragment with a request
 * code from 1 to 4, and onActivityResult uses that code to update both the Calendar fields and
 * atividade. Choosing the second row of the subject or content spinner opens
 * MateriaCadastrarEditar, and onResume picks up the subject it hands back. Start hands the
 * activity over and shows AtividadeEmExecucaoAba; Save stores it through AtividadeBus and shows
 * HistoricoAba.
 */
package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.AlarmeDuracao;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AtividadeCadastrarEditarAba extends Fragment  {
	
	private RadioButton rbManual;
	private RadioButton rbCronometro;
	private LinearLayout atividadeCronometro;
	private LinearLayout atividadeManual;
	private Button btnDataInicio;
	private Button btnHoraInicio;
	private Button btnDuracao;
	/**
	 * Start date and time edited by picker codes 1 and 2. It begins as now for a new activity and
	 * as the stored start when editing, and Save copies it into atividade.
	 */
	private Calendar dataInicio;
	private CheckBox ckCompartilharFacebook;
	private RadioButton rbAlarmeHorario;
	private RadioButton rbAlarmeDuracao;
	private Button btnAlarmeHorario;
	private Spinner spAlarmeDuracao;
	private EditText etAnotacoes;
	private Spinner spMateria;
	private Spinner spConteudo;
	private Button btnSalvar;
	private Button btnIniciar;
	/**
	 * Alarm time for picker code 4. Only its hour and minute change, so its date stays the day the
	 * fragment was created; a cancel result resets it to now.
	 */
	private Calendar alarmeData;
	
	/**
	 * Subject list loaded once in onCreateView. onResume replaces or appends a returned subject
	 * here, so the spinner shows edits without reloading from storage.
	 */
	private ArrayList<Materia> materias;
	/**
	 * The entity being edited. After onCreateView it is never null, because a missing intent extra
	 * is replaced by a new Atividade.
	 */
	private Atividade atividade;
	private View vwTela;
	private EasyTracker tracker;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 	   		 
 	   // Kept for the screen-view hits sent in onStart and onStop.
 	   tracker = EasyTracker.getInstance(getActivity());
 	   vwTela = inflater.inflate(com.velreno.aprovado.R.layout.atividade_cadasteditar_aba, container, false);
 	
 	   Intent intent = getActivity().getIntent();
 	   final AtividadeBus busAtividade = new AtividadeBus(getActivity().getApplicationContext());
 	
 	   // A null extra selects new-activity mode; any value selects edit mode, which fills the form
 	   // from it.
 	   atividade = (Atividade)intent.getSerializableExtra("AtividadeSelecionadaAprovadoAplicacao");
 	   
 	   rbManual = (RadioButton)vwTela.findViewById(R.id.rbManual);
	   rbCronometro = (RadioButton)vwTela.findViewById(R.id.rbCronometro);
	   atividadeCronometro = (LinearLayout)vwTela.findViewById(R.id.atividadeCronometro);
	   atividadeManual = (LinearLayout)vwTela.findViewById(R.id.atividadeManual);	   
	   btnDataInicio = (Button)vwTela.findViewById(R.id.btnDataInicio);
	   btnHoraInicio = (Button)vwTela.findViewById(R.id.btnHoraInicio);
	   btnDuracao = (Button)vwTela.findViewById(R.id.btnDuracao);
	   ckCompartilharFacebook = (CheckBox)vwTela.findViewById(R.id.ckCompartilharFacebook);	   
	   rbAlarmeHorario = (RadioButton)vwTela.findViewById(R.id.rbAlarmeHorario);
	   rbAlarmeDuracao = (RadioButton)vwTela.findViewById(R.id.rbAlarmeDuracao);
	   btnAlarmeHorario = (Button)vwTela.findViewById(R.id.btnAlarmeHorario);
	   spAlarmeDuracao = (Spinner)vwTela.findViewById(R.id.spAlarmeDuracao);
	   etAnotacoes = (EditText)vwTela.findViewById(R.id.etAnotacoes);
	   spMateria = (Spinner)vwTela.findViewById(R.id.spMateria);
	   spConteudo = (Spinner)vwTela.findViewById(R.id.spConteudo);		   
	   btnSalvar = (Button)vwTela.findViewById(R.id.btnSalvar);
	   btnIniciar = (Button)vwTela.findViewById(R.id.btnIniciar);
	   dataInicio = Calendar.getInstance();
	   alarmeData = Calendar.getInstance();
	   
	   // In new mode the immediate-start panel is shown and the alarm defaults to the duration
	   // spinner.
	   if (atividade == null)	   
	   {		   
		   atividade = new Atividade();
		   rbCronometro.setChecked(true);
		   rbAlarmeDuracao.setChecked(true);
		   spAlarmeDuracao.setVisibility(View.VISIBLE);
		   btnAlarmeHorario.setVisibility(View.GONE);
		   atividadeCronometro.setVisibility(View.VISIBLE);
		   atividadeManual.setVisibility(View.GONE);
		   getActivity().setTitle(R.string.atividade_cadastedit_titulo_ativcronometro);
	   }
	   else
	   {
		   // In edit mode both mode radio buttons are hidden, so only the manual panel with date,
		   // time and duration can be used.
		   rbManual.setChecked(true);
		   dataInicio.setTime(atividade.getDataHoraInicio());
		   atividadeCronometro.setVisibility(View.GONE);
		   atividadeManual.setVisibility(View.VISIBLE);
		   rbCronometro.setVisibility(View.GONE);
		   rbManual.setVisibility(View.GONE);
		   etAnotacoes.setText(atividade.getAnotacoes());
			   
		   getActivity().setTitle(R.string.atividade_cadastedit_titulo_editar);
	   }
	   
	   rbCronometro.setOnClickListener(new OnClickListener()
	   {
			public void onClick(View v) {
		    	atividadeCronometro.setVisibility(View.VISIBLE);
				atividadeManual.setVisibility(View.GONE);
				getActivity().setTitle(R.string.atividade_cadastedit_titulo_ativcronometro);
			}
        });
	   
		rbManual.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				atividadeCronometro.setVisibility(View.GONE);
				atividadeManual.setVisibility(View.VISIBLE);
				getActivity().setTitle(R.string.atividade_cadastedit_titulo_ativmanual);
			}
		});		
		   	   
	   //Campo Data Início
	   btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
	   
	   // Captured because inside the anonymous listeners this refers to the listener, while the
	   // pickers need the fragment as their target.
	   final AtividadeCadastrarEditarAba aba = this;
	   btnDataInicio.setOnClickListener(new OnClickListener()
	    {
	    	public void onClick(View v) {
		    	DialogFragment datePicker = new DatePickerFragment();
		    	Bundle b = new Bundle();
		    	b.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
		    	b.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
		    	b.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
		    	datePicker.setArguments(b);
		    	// Request code 1 routes the chosen date to case 1 of onActivityResult.
		    	datePicker.setTargetFragment(aba, 1);
		    	datePicker.show(getFragmentManager(), "datePicker");
	    	}
        });
	    
	    //Campo Horário Início
	    btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio,getActivity()));
	    
        btnHoraInicio.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				DialogFragment timePicker = new TimePickerFragment();
				Bundle b = new Bundle();
		    	b.putInt("TimePickerFragmentHourOfDay", dataInicio.get(Calendar.HOUR_OF_DAY));
		    	b.putInt("TimePickerFragmentMinute", dataInicio.get(Calendar.MINUTE));
		    	timePicker.setArguments(b);
		    	timePicker.setCancelable(true);
		    	// The same TimePickerFragment serves the alarm picker; only request code 2 versus
		    	// 4 tells the two results apart.
		    	timePicker.setTargetFragment(aba, 2);
		    	timePicker.show(getFragmentManager(), "timePicker");
			}
        });
        
        //Campo Duração
        btnDuracao.setText(atividade.getDuracao().toStringHMS());
        
        btnDuracao.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				DialogFragment dlDuracao = new DuracaoPickerFragment();
				Bundle b = new Bundle();
				b.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", atividade.getDuracao().getHora());
				b.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getMinuto());
				b.putInt("DuracaoSegundoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getSegundo());
				dlDuracao.setArguments(b);
				dlDuracao.setCancelable(true);
				dlDuracao.setTargetFragment(aba, 3);
				dlDuracao.show(getFragmentManager(), "duracaoPicker");
			}
        });
        
        //Carregando Matérias
    	materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getActivity().getApplicationContext());        
    	UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, atividade.getMateria(), getActivity(), false);
    	// The content spinner must be built from the current subject before listeners or onResume
    	// change the selection.
    	CarregarConteudos();

	    spMateria.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	
    		public void onItemSelected(android.widget.AdapterView<?> parent, View view,
  	              int pos, long id) {
  	  		
    			// A null row is replaced by an empty Materia, so CarregarConteudos can still call
    			// getMateria().getConteudos().
    			Materia materia = (Materia)parent.getItemAtPosition(pos);
    			if (materia == null)
    			{
    				materia = new Materia();
    			}
    			
  	          	switch (pos)
  	          	{
  	          		case 1: //Opção: Adicionar nova matéria
  	          			// The row's subject is set, then MateriaCadastrarEditar opens with the
  	          			// return flag. onResume later reads the saved subject and moves the
  	          			// spinner off position 1.
  	          			atividade.setMateria(materia);
  	          			CarregarConteudos();
  	                	Intent irParaCadastroEditar = new Intent(getActivity(), MateriaCadastrarEditar.class);
  	                	irParaCadastroEditar.putExtra("RetornarValorAprovadoAplicacao", true);
  	                	startActivity(irParaCadastroEditar);
  	          			break;
  	          		default:
  	          			atividade.setMateria(materia);
  	          			CarregarConteudos();
  	          			break;
  	          	}
  	        }
    		public void onNothingSelected(AdapterView<?> arg0) { }
	      });
		   	   
	    CarregarConteudos();       
	   	   
	    //Alarme
	   	rbAlarmeHorario.setOnClickListener(new OnClickListener()
	   	{
			public void onClick(View v) {
				btnAlarmeHorario.setVisibility(View.VISIBLE);
				spAlarmeDuracao.setVisibility(View.GONE);
			}
       });
	    
	   	rbAlarmeDuracao.setOnClickListener(new OnClickListener()
	   	{
			public void onClick(View v) {
				btnAlarmeHorario.setVisibility(View.GONE);
				spAlarmeDuracao.setVisibility(View.VISIBLE);
			}
       });
	   	
	   	//AlarmeData
	   	btnAlarmeHorario.setText(getString(R.string.atividade_cadastedit_campo_naodefinido));
	   	
	   	btnAlarmeHorario.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				DialogFragment timePicker = new TimePickerFragment();
				Bundle b = new Bundle();
		    	b.putInt("TimePickerFragmentHourOfDay", alarmeData.get(Calendar.HOUR_OF_DAY));
		    	b.putInt("TimePickerFragmentMinute", alarmeData.get(Calendar.MINUTE));
		    	b.putString("BotaoCancelarTextoTimePickerFragment", getString(R.string.dialog_limpar));
		    	timePicker.setArguments(b);
		    	timePicker.setCancelable(true);
		    	timePicker.setTargetFragment(aba, 4);
		    	timePicker.show(getFragmentManager(), "timePicker");
			}
        });
	   	
	   //AlarmeDuracao
	   ArrayAdapter<CharSequence> adAlarmeDuracaoItens = ArrayAdapter.createFromResource(getActivity(), R.array.alarme_duracao_itens, android.R.layout.simple_spinner_item);
	   adAlarmeDuracaoItens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	   spAlarmeDuracao.setAdapter(adAlarmeDuracaoItens);	      	   
	   	
	   //Iniciar atividade
	   btnIniciar.setOnClickListener(new OnClickListener()
	    {
	    	public void onClick(View v) {
	        	
	        	// Starting requires a subject with a non-zero id; otherwise a message is shown and
	        	// nothing changes.
	        	if (atividade != null && atividade.getMateria() != null && atividade.getMateria().getId() != 0L)
	        	{   
		        	atividade.setIsAtiva(true);
		            
		            if (rbAlarmeDuracao.isChecked())
		            {
		            	// A duration is written even for position 0, but position 0 gets alarm
		            	// type 0, so only positions above 0 count as an alarm (type 1).
		            	atividade.setAlarmeDuracao(AprovadoConfiguracao.getInstance().getAlarmeDuracoes().get(spAlarmeDuracao.getSelectedItemPosition()).getDuracao());
		            	
		            	if (spAlarmeDuracao.getSelectedItemPosition() > 0)
		            	{
		            		atividade.setPossuiAlarme(true);
		            		atividade.setAlarmeTipo(1);
		            	}
		            	else
		            	{
		            		atividade.setAlarmeTipo(0);
		            	}
		            }
		            else
		            	if (atividade.getAlarmeDataHora() != null && atividade.getAlarmeDataHora().getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
		            	{
		            		atividade.setAlarmeDataHora(atividade.getAlarmeDataHora().addDays(1));
		            	}
		            		            
		            // The start time is cleared on this path, so a date or time chosen in the
		            // manual panel is not carried into the running activity.
		            atividade.setDataHoraInicio(null);
		            		            		            		            
		            AprovadoAplicacao.getInstance().setAtividadeAtiva(atividade, getActivity());
		            		            		           		            		            
		    		// Replaces the tab content container, so this form is removed once the
		    		// activity is registered as active.
		    		FragmentManager fragmentManager = getFragmentManager();
		    		fragmentManager.beginTransaction() 
		    		.replace(R.id.aba_conteudo, new AtividadeEmExecucaoAba())
		    		.commit();
	        	}
	        	else
	        	{        		
	        		UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_atividade_materia_obrigatoria), getActivity());
	        	}
	        }
	   });
	   
		//Salvar atividade
	   btnSalvar.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				
				// Checkbox, notes and dataInicio are read at click time, so edits made since the
				// last picker result are included.
				atividade.setCompartilharFacebook(ckCompartilharFacebook.isChecked());
				atividade.setAnotacoes(etAnotacoes.getText().toString());
				atividade.setDataHoraInicio(new DataCalendario(dataInicio));
				
				String mensagem = "";
				// A positive id means the entity already exists and is updated; an id of 0 or less
				// creates a new record.
				if (atividade.getId() > 0L)
					mensagem = busAtividade.Atualizar(atividade);
				else
					mensagem = busAtividade.Novo(atividade);

				// An empty message means success. Any other text is shown to the user and the form
				// stays open for correction.
				if (mensagem.length() > 0)
					UtilitarioAplicacao.getInstance().publicarMensagem(mensagem, getActivity());
				else	
				{
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction() 
						.replace(R.id.aba_conteudo, new HistoricoAba())
						.commit();
				}
			}
       });
        
        return vwTela;
     }
    
    /**
     * Receives picker results by the request code set in setTargetFragment; unknown codes fall
     * through the switch and are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode)
		{
    		case 1:
    			if (resultCode == Activity.RESULT_OK)
				{
					// Hour and minute of the picked date are overwritten with the current start
					// time, so changing the date keeps the time. For example, 14:30 on the 3rd
					// becomes 14:30 on the chosen 10th. The deprecated Date setters work in the
					// default time zone.
					Date novaDataInicio = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
					novaDataInicio.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
					novaDataInicio.setMinutes(dataInicio.get(Calendar.MINUTE));
					dataInicio.setTime(novaDataInicio);
					
					btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
					atividade.setDataHoraInicio(new DataCalendario(novaDataInicio));
				}
    			break;
    			
    		case 2:
    			if (resultCode == Activity.RESULT_OK)
				{
					Date horaInicio = (Date)data.getSerializableExtra("TimetoDateTimePickerFragment");
											
					// getTime returns a new Date, which is edited and written back with setTime.
					// Only hour and minute change, so the chosen day is kept.
					Date novaDataInicio = dataInicio.getTime();
					novaDataInicio.setHours(horaInicio.getHours());
					novaDataInicio.setMinutes(horaInicio.getMinutes());
					dataInicio.setTime(novaDataInicio);
					
					btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio,getActivity()));
					atividade.setDataHoraInicio(new DataCalendario(novaDataInicio));
				}
    			break;
    			
    		case 3:
    			if (resultCode == Activity.RESULT_OK)
				{
					Duracao duracao = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
										
					// The whole Duracao object from the picker replaces the activity's duration,
					// and the button shows it in hours, minutes and seconds.
					atividade.setDuracao(duracao);
					
					btnDuracao.setText(duracao.toStringHMS());
				}
				break;
				
    		case 4:
    			if (resultCode == Activity.RESULT_OK)
				{
					Date alarmeDefinido = (Date)data.getSerializableExtra("TimetoDateTimePickerFragment");
						
					// As with the start time, only hour and minute are taken from the picker, and
					// the date of alarmeData is kept.
					Date novoAlarme = alarmeData.getTime();
					novoAlarme.setHours(alarmeDefinido.getHours());
					novoAlarme.setMinutes(alarmeDefinido.getMinutes());		
					alarmeData.setTime(novoAlarme);
					
					atividade.setPossuiAlarme(true);
					btnAlarmeHorario.setText(UtilitarioAplicacao.converterHoraMinuto(alarmeData,getActivity()));
					atividade.setAlarmeDataHora(new DataCalendario(novoAlarme));
					// Type 2 marks a time-of-day alarm, alongside 1 for a duration alarm and 0 for
					// none in the start handler.
					atividade.setAlarmeTipo(2);
				}
				else
				if (resultCode == Activity.RESULT_CANCELED)
				{
					alarmeData = Calendar.getInstance();
					atividade.setPossuiAlarme(false);
					btnAlarmeHorario.setText(getString(R.string.atividade_cadastedit_campo_naodefinido));
					atividade.setAlarmeTipo(0);
				}
    			break;
		}
    }
    
    /**
     * Rebuilds the content spinner from the current subject's contents, reattaches the selection
     * listener, then reselects the activity's content by id. It requires atividade.getMateria() to
     * be non-null.
     */
    public void CarregarConteudos(){    	
    	List<Conteudo> conteudos = atividade.getMateria().getConteudos();
		ArrayAdapter<Conteudo> adapConteudos = new ArrayAdapter<Conteudo>(getActivity(), android.R.layout.simple_spinner_item, conteudos);
		adapConteudos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConteudo.setAdapter(adapConteudos);
    		    	
    	// A new listener replaces the old one on each call, so it always reads the current
    	// atividade.
    	spConteudo.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	
    		@Override
    	  	public void onItemSelected(android.widget.AdapterView<?> parent, View view,
    	  	              int pos, long id) {
    			
    			switch (pos)
    			{
    				case 0: //Não definido
    					atividade.setConteudo(new Conteudo());
    					break;
    				case 1: //Adicionar
    					atividade.setConteudo(new Conteudo());
    					
    					// Only contents that are non-null with a positive id are copied, so
    					// entries without a stored id are not passed to the subject screen.
    					Materia materia = new Materia();
    					if (atividade.getMateria() != null)
    					{
    						materia.setId(atividade.getMateria().getId());
    						materia.setNome(atividade.getMateria().getNome());
    						materia.setCor(atividade.getMateria().getCor());
    						materia.setConteudos(new ArrayList<Conteudo>());
    						
    						for (int k = 0; k < atividade.getMateria().getConteudos().size(); k++)
    						{
    							Conteudo conteudoLista = atividade.getMateria().getConteudos().get(k);
    							if (conteudoLista != null && conteudoLista.getId() > 0L)
    							{
    								Conteudo conteudo = new Conteudo(conteudoLista.getNome());
	    							conteudo.setId(conteudoLista.getId());
	    							conteudo.setCor(conteudoLista.getCor());
	    							materia.getConteudos().add(conteudo);
    							}
    						}
    					}	
    					
    					Intent irParaCadastroEditar = new Intent(getActivity(), MateriaCadastrarEditar.class);
                    	irParaCadastroEditar.putExtra("MateriaSelecionadaAprovadoAplicacao", materia);
                    	irParaCadastroEditar.putExtra("RetornarValorAprovadoAplicacao", true);
                    	startActivity(irParaCadastroEditar);
    					break;
    				default:
    					Conteudo conteudo = (Conteudo)parent.getItemAtPosition(pos);
    					// A null row is replaced by an empty Conteudo, so the activity never holds
    					// a null content from this listener.
    					if (conteudo == null)
    					{
    						conteudo = new Conteudo();
    					}
    					atividade.setConteudo(conteudo);
    					break;
    			}
    		}
    		
    		@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
    		        
	      });
    	    	    	    	
    	// The loop has no break, so if two contents share the id, the later row ends up selected.
    	if (atividade.getConteudo() != null && atividade.getConteudo().getId() > 0L)
    	{	
	    	for(int i=0; i < conteudos.size(); i++)
	    	{
	    		Conteudo conteudo = conteudos.get(i);
	    		if (conteudo != null && conteudo.getId() == atividade.getConteudo().getId())
	    		{	    			
	    			spConteudo.setSelection(i);
	    		}
	    	}
    	}
    }        
    
	/**
	 * Also runs on first display, after onCreateView has loaded materias. The returned subject is
	 * cleared right after reading, so it is applied only once.
	 */
	public void onResume() {

		super.onResume();
		
		Materia materia = UtilitarioAplicacao.getInstance().getRetornoMateria();
		UtilitarioAplicacao.getInstance().setRetornoMateria(null);
		
		// A returned subject with a positive id replaces the entry with the same id, or is
		// appended when it is new. It then becomes the activity's subject, and both spinners are
		// rebuilt.
		if (materia != null && materia.getId() > 0L)
		{
			Boolean encontrou = false;
			for (int i = 0; i < materias.size(); i++)
			{
    			if (materias.get(i).getId() == materia.getId())
    			{
    				materias.set(i,materia);
    				encontrou = true;
    				break;
    			}
			}			
			if (!encontrou)
			{
				materias.add(materia);
			}			
			atividade.setMateria(materia);
			UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, atividade.getMateria(), getActivity(), false);						
			CarregarConteudos();
			// Resets the content to the first row after a subject comes back. This overrides the
			// reselection by id that CarregarConteudos just made.
			spConteudo.setSelection(0);
		}
		
		// If the user returned from the subject or content screen without saving, the spinner
		// would still rest on position 1. Moving it to 0 stops that row from staying selected.
		if (spMateria.getSelectedItemPosition() == 1)
		{
			spMateria.setSelection(0);
		}
		if (spConteudo.getSelectedItemPosition() == 1)
		{
			spConteudo.setSelection(0);
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // The same screen name is sent in both new and edit modes.
        tracker.set("&cd", "Atividade [Nova]");
        tracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	// On stop, a screen view under the app's start-screen name is sent.
    	tracker.set("&cd", getString(R.string.com_velreno_aprovado_AprovadoInicio));
        tracker.send(MapBuilder.createAppView().build());
    }
}
