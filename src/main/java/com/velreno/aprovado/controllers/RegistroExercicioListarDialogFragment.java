/*
 * Runs the filter dialog for the exercise-record list. The user picks a subject, a content of that
 * subject and a period (day, week, month or a custom start/end range), and Apply sends these to
 * the target fragment. The subject and content spinners are chained: each subject selection calls
 * CarregarConteudos, which rebuilds the content spinner for that subject. Custom dates are picked
 * in a DatePickerFragment targeted at this fragment, whose result comes back through
 * onActivityResult tagged DIALOG_DATA_INICIO or DIALOG_DATA_FINAL. The choices live in fields that
 * the listeners write and the Apply button reads.
 */
package com.velreno.aprovado.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velreno.aprovado.R;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*Esta classe gerencia os componente do layout do filtro do dialog da lista
*no acesso aos comportamentos dos componentes, exemplo: Radio.
*/

public class RegistroExercicioListarDialogFragment extends DialogFragment{

	private Spinner spMateria;
	private Spinner spConteudo;
	private RadioButton rbPeriodoDia;
	private RadioButton rbPeriodoSemana;
	private RadioButton rbPeriodoMes;
	private RadioButton rbPeriodoCustomizado;
	private LinearLayout lyPeriodoCustomizado;
	private Button btnDataInicio;
	private Button btnDataFinal;	
	/**
	 * Holds one of the PERIODO_TIPO_* values. It starts as week, matching the radio button checked
	 * in onCreateDialog.
	 */
	private int tipoPeriodo;
	/**
	 * Both calendars start at the moment the dialog is built, and they are sent on Apply whatever
	 * period type is chosen.
	 */
	private Calendar dataInicio;
	private Calendar dataFinal;
	/**
	 * Set by the spinner listeners; the placeholder entry or a name lookup that finds nothing
	 * stores an empty object rather than null.
	 */
	private Materia materia;
	private Conteudo conteudo;
	private View vwTela;
	/**
	 * Request codes given to the two date pickers as target request codes; onActivityResult
	 * switches on them to know which date to replace.
	 */
	public final static int DIALOG_DATA_INICIO = 1;
	public final static int DIALOG_DATA_FINAL = 2;
	/**
	 * Values stored in tipoPeriodo and sent under PERIODO_SELECIONADO when Apply is pressed.
	 */
	public final static int PERIODO_TIPO_DIA = 1;
	public final static int PERIODO_TIPO_SEMANA = 2;
	public final static int PERIODO_TIPO_MES = 3;
	public final static int PERIODO_TIPO_CUSTOMIZADO = 4;
	
	//Chaves para passagem de argumentos entre Fragmentos
	public static final String ALARME_DATA_HORA = "AlarmeDataHoraAlarmeDialogFragment";
	public static final String ALARME_DURACAO = "AlarmeDuracaoAlarmeDialogFragment";
	public static final String DURACAO_HORA = "DuracaoHoraSelecionadaAlarmeDialogFragment";
	public static final String DURACAO_MINUTO = "DuracaoMinutoSelecionadaAlarmeDialogFragment";
	public static final String DURACAO_SEGUNDO = "DuracaoSegundoSelecionadaAlarmeDialogFragment";
	public static final String POSSUI_ALARME = "PossuiAlarmeAlarmeDialogFragment";
	
	/**
	 * Inflates the layout with a null parent because the AlertDialog supplies the container, which
	 * is why the lint warning is suppressed. It then reads the widgets from that view, sets the
	 * defaults, fills the spinners and attaches every listener before creating the dialog. vwTela
	 * is kept in a field so CarregarConteudos can find the content spinner later.
	 */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		vwTela = getActivity().getLayoutInflater().inflate(R.layout.registro_exercicios_filtro_dialog, null);
		
		// Declared final so the anonymous spinner listener can use it for name lookups.
		final MateriaBus busMateria = new MateriaBus(getActivity().getApplicationContext());
		// Captured because inside the anonymous click listeners "this" is the listener, while the
		// date pickers need this dialog as their target fragment.
		final RegistroExercicioListarDialogFragment fragmento = this;
		
		builder.setView(vwTela)
		.setTitle(R.string.registro_exercicios_titulo)
        .setPositiveButton(R.string.dialog_aplicar, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				// Apply puts the chosen period, dates, matter and content in the host activity's own
				// intent, under the keys the filter readers use, and sends it with RESULT_OK to the
				// target fragment. The opener must set a target fragment and request code, or
				// getTargetFragment() returns null.
				Intent retorno = getActivity().getIntent();
				retorno.putExtra(AtividadeFiltroDialogFragment.PERIODO_SELECIONADO, tipoPeriodo);
				retorno.putExtra(AtividadeFiltroDialogFragment.DATA_INICIO, dataInicio.getTimeInMillis());
				retorno.putExtra(AtividadeFiltroDialogFragment.DATA_FINAL, dataFinal.getTimeInMillis());
				retorno.putExtra(AtividadeFiltroDialogFragment.MATERIA_SELECIONADA, materia);
				retorno.putExtra(AtividadeFiltroDialogFragment.CONTEUDO_SELECIONADO, conteudo);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, retorno);	
		    }
		}
		)
        .setNegativeButton(R.string.dialog_cancelar, 
        new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
    			// Cancel still notifies the target, passing the activity's intent as it is, so any
    			// extras written by an earlier Apply are still on it.
    			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());	    		
            }
        }
        );

		//Obtendo os componentes do layout
        spMateria = (Spinner) vwTela.findViewById(R.id.spMateria);
        spConteudo = (Spinner) vwTela.findViewById(R.id.spConteudo);
        rbPeriodoDia = (RadioButton) vwTela.findViewById(R.id.rbPeriodoDia);
        rbPeriodoSemana = (RadioButton) vwTela.findViewById(R.id.rbPeriodoSemana);
        rbPeriodoMes = (RadioButton) vwTela.findViewById(R.id.rbPeriodoMes);
        rbPeriodoCustomizado = (RadioButton) vwTela.findViewById(R.id.rbPeriodoCustomizado);
        lyPeriodoCustomizado = (LinearLayout) vwTela.findViewById(R.id.lyPeriodoCustomizado);
        btnDataInicio = (Button) vwTela.findViewById(R.id.btnDataInicio);
        btnDataFinal = (Button) vwTela.findViewById(R.id.btnDataFinal);
        
        //Inicializando os valores
        dataInicio = Calendar.getInstance();
        dataFinal = Calendar.getInstance();        
        // The default period is week. The radio button and tipoPeriodo are set together, and the
        // custom-date row is hidden because it only applies to PERIODO_TIPO_CUSTOMIZADO.
        rbPeriodoSemana.setChecked(true);
        tipoPeriodo = PERIODO_TIPO_SEMANA;
        lyPeriodoCustomizado.setVisibility(View.GONE);
  
        //Pegando uma lista com as materias
        ArrayList<String> materiasTexto = busMateria.listarMateriasTexto();
        // The placeholder at index 0 shifts every subject down by one. Spinner position 0 means no
        // subject, and position n is subject name n-1 from listarMateriasTexto.
        materiasTexto.add(0, getString(R.string.spinner_escolher));
        
        //Instanciando o adapter
        ArrayAdapter<String> adapMateria = new ArrayAdapter<String>(getActivity(),
			android.R.layout.simple_spinner_item, materiasTexto);
        
        //Define um top dropdown para as listas
        adapMateria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
          
        //Setando o adapter da lista
        spMateria.setAdapter(adapMateria);
        // Position 0 resets materia to an empty object. Any other position looks the subject up by
        // its displayed text, not by id. Either way the content spinner is rebuilt, so a content
        // chosen for the previous subject is dropped.
        spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
        			long id) {
    			switch(pos){
    			case 0:
    				materia = new Materia();
    				CarregarConteudos();
    				break;
    			default:
    				// Example: picking position 2 passes the second subject name to Obter. If
    				// Obter returns null, an empty Materia is used, so CarregarConteudos lists
    				// only the placeholder.
    				Materia materiaDefinida = busMateria.Obter(parent.getItemAtPosition(pos).toString());
    				if(materiaDefinida == null)
    					materiaDefinida = new Materia();
    				
    				materia = materiaDefinida;
    				CarregarConteudos();
    			}        		
        	}
        	@Override
			public void onNothingSelected(AdapterView<?> adapter) {
        	}
        });		
        
        //Carregando dados dos Conteudos
        CarregarConteudos();
        
        //Definindo o tipo de periodo
        rbPeriodoDia.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v){
        		// Each period radio only records its type and shows or hides the custom-date row;
        		// the stored dates are not reset.
        		tipoPeriodo = PERIODO_TIPO_DIA;
				lyPeriodoCustomizado.setVisibility(View.GONE);

			}
        });        
        rbPeriodoSemana.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v){
		        tipoPeriodo = PERIODO_TIPO_SEMANA;
				lyPeriodoCustomizado.setVisibility(View.GONE);
			}
        });
        rbPeriodoMes.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
		        tipoPeriodo = PERIODO_TIPO_MES;
				lyPeriodoCustomizado.setVisibility(View.GONE);
			}
        });
        rbPeriodoCustomizado.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v){
				tipoPeriodo = PERIODO_TIPO_CUSTOMIZADO;
				lyPeriodoCustomizado.setVisibility(View.VISIBLE);
			}
        });
        
        //Setando a data inicial
        btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));   
        
        //Setando o listener no btnDataInicio
        btnDataInicio.setOnClickListener(new View.OnClickListener() {
			// Seeds the picker with dataInicio's year, zero-based Calendar month and day. It
			// targets this fragment with DIALOG_DATA_INICIO so the chosen date returns to
			// onActivityResult.
			@SuppressWarnings("deprecation")
			public void onClick(View v){
        		DialogFragment datePicker = new DatePickerFragment();
        		//Passando a data atual como padrao
        		Bundle argumentos = new Bundle();
				argumentos.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
				argumentos.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
				argumentos.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
				datePicker.setArguments(argumentos);
				datePicker.setTargetFragment(fragmento, DIALOG_DATA_INICIO);
				datePicker.show(getFragmentManager(), "datePicker");
        	}
        });
               
        //Setando a data final
        btnDataFinal.setText(DateFormat.format(getText(R.string.formato_data), dataFinal));   
        
        //Setando o listener no btnDataFinal
        btnDataFinal.setOnClickListener(new View.OnClickListener() {
			// Same as the start button, but seeded from dataFinal and tagged DIALOG_DATA_FINAL.
			@SuppressWarnings("deprecation")
			public void onClick(View v){
        		DialogFragment datePicker = new DatePickerFragment();
        		//Passando a data atual como padrao
        		Bundle argumentos = new Bundle();
				argumentos.putInt("YearDatePickerFragment", dataFinal.get(Calendar.YEAR));
				argumentos.putInt("MonthDatePickerFragment", dataFinal.get(Calendar.MONTH));
				argumentos.putInt("DayOfMonthDatePickerFragment", dataFinal.get(Calendar.DAY_OF_MONTH));
				datePicker.setArguments(argumentos);
				datePicker.setTargetFragment(fragmento, DIALOG_DATA_FINAL);
				datePicker.show(getFragmentManager(), "datePicker");
        	}
        });
              
        return builder.create();
	}

	/**
	 * Results with an unknown request code, or with any code other than RESULT_OK, are ignored,
	 * and the dates and button labels stay as they were.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Pegando o resultado que vem do DatePickerDialog
		switch(requestCode){
		case DIALOG_DATA_INICIO:
			if(resultCode == Activity.RESULT_OK){		
				// The picker returns a Date under this extra. Its hour and minute are overwritten
				// with the current ones before it replaces dataInicio, so only the day part
				// changes, and the button label is then redrawn.
				Date novaDataInicio = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
				novaDataInicio.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
				novaDataInicio.setMinutes(dataInicio.get(Calendar.MINUTE));
				dataInicio.setTime(novaDataInicio);
				//Carregando a data em formato string no btnDataInicio
				btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
			}
			break;
		case DIALOG_DATA_FINAL:
			if(resultCode == Activity.RESULT_OK){		
				Date novaDataFinal = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
				novaDataFinal.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
				novaDataFinal.setMinutes(dataInicio.get(Calendar.MINUTE));
				dataFinal.setTime(novaDataFinal);
				//Carregando a data em formato string no btnDataFinal
				btnDataFinal.setText(DateFormat.format(getText(R.string.formato_data), dataFinal));
			}
			break;
		}	       
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds the content spinner for the current materia. A null materia, or one with an id of
	 * zero or less such as the empty placeholder object, yields a list holding only the
	 * placeholder. Setting a new adapter discards the previous content selection.
	 */
	public void CarregarConteudos(){
		
		final MateriaBus busMateria = new MateriaBus(getActivity().getApplicationContext());
		
        //Pegando uma lista com os conteudos da materia selecionada e incluindo o escolher
        ArrayList<String> conteudosTexto = new ArrayList<String>();
        
        //Listando os conteudos da Materia definida
        if (materia != null && materia.getId() > 0)
        	conteudosTexto = busMateria.listarConteudosTexto(materia.getId());
        	
        conteudosTexto.add(0, getString(R.string.spinner_escolher));
               
        spConteudo = (Spinner) vwTela.findViewById(R.id.spConteudo);
        //Instanciando o adapter
        ArrayAdapter<String> adapConteudos = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, conteudosTexto);
        
        //Define um top dropdown para as listas
        adapConteudos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        //Setando o adapter da lista
        spConteudo.setAdapter(adapConteudos);

        spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
        			long id) {
        		// Position 0 is the placeholder and stores an empty Conteudo. Other positions are
        		// looked up by materia id plus the displayed name, falling back to an empty
        		// Conteudo when nothing is found.
        		if(pos > 0){
        			Conteudo conteudoDefinido = busMateria.ObterConteudo(materia.getId(), 
        					parent.getItemAtPosition(pos).toString());
        			if(conteudoDefinido == null)
        				conteudoDefinido = new Conteudo();

        			conteudo = conteudoDefinido;
        		}else{
        			conteudo = new Conteudo();
        		}
        	}
        	@Override
			public void onNothingSelected(AdapterView<?> adapter) {
        	}
        });
	}
}
