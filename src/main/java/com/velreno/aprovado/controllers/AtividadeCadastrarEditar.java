/*
 * Lets the user create or edit an Atividade (subject, content, start date and time, duration,
 * notes and a share flag) and save, update or delete it through AtividadeBus. onCreate takes an
 * optional Atividade from the launching intent, fills the widgets and wires the listeners. The
 * date, time and duration buttons open picker fragments and record which one is open in
 * dialogAtiva; onClick forwards the dialog result to onActivityResult under that code, which reads
 * the picked value from this activity's intent and updates dataInicio, the button text and
 * atividade. Choosing position 1 in either spinner opens MateriaCadastrarEditar, and onResume
 * applies the subject it leaves in UtilitarioAplicacao.
 */
package com.velreno.aprovado.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.velreno.aprovado.controllers.extras.UtilsMateriaConteudoSpinner;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AtividadeCadastrarEditar extends AppCompatActivity implements DialogInterface.OnClickListener{
	/**
	 * Request codes written to dialogAtiva when a picker opens, so onClick can route the dialog's
	 * answer to the matching branch of onActivityResult.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int REQUEST_HORA = 2;
	private static final int REQUEST_DURACAO = 3;
	
	private EditText etAnotacoes;
	private Spinner spMateria;
	private Spinner spConteudo;
	private Button btnDataInicio;
	private Button btnHoraInicio;
	private Button btnDuracao;
	private Button btnSalvar;
	private CheckBox ckCompartilharFacebook;

	private AtividadeBus busAtividade;
	/**
	 * The entity being edited, changed in place by the pickers and spinners; it is written to
	 * storage only by the save and delete actions.
	 */
	private Atividade atividade;
	/**
	 * Loaded once in onCreate and shared with the subject spinner; onResume replaces or appends
	 * the subject returned from MateriaCadastrarEditar.
	 */
	private ArrayList<Materia> materias;
	/**
	 * Holds date and time together: the date picker keeps its hour and minute, and the time picker
	 * keeps its day.
	 */
	private Calendar dataInicio;
	/**
	 * -1 means no picker is open; otherwise one of the REQUEST_ codes.
	 */
	private int dialogAtiva;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_cadasteditar);
		
		//Colocar o botão voltar no Action Bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        //Carregar o objeto do databases.
        busAtividade = new AtividadeBus(getApplicationContext());
		
		Intent intent = getIntent();
		dialogAtiva = -1;
		// Null when the screen was opened to create a new record, which selects the first branch
		// below.
		atividade = (Atividade)intent.getSerializableExtra("AtividadeSelecionadaAprovadoAplicacao");
		
		btnDataInicio = (Button)findViewById(R.id.btnDataInicio);
		btnHoraInicio = (Button)findViewById(R.id.btnHoraInicio);
		btnDuracao = (Button)findViewById(R.id.btnDuracao);
		ckCompartilharFacebook = (CheckBox)findViewById(R.id.ckCompartilharFacebook);
		etAnotacoes = (EditText)findViewById(R.id.etAnotacoes);
		spMateria = (Spinner)findViewById(R.id.spMateria);
		spConteudo = (Spinner)findViewById(R.id.spConteudo);
		btnSalvar = (Button)findViewById(R.id.btnSalvar);
		
		// A new record starts at the current date and time; an edited one overwrites this with its
		// stored start.
		dataInicio = Calendar.getInstance();
		
		if (atividade == null){
			atividade = new Atividade();	
			getSupportActionBar().setTitle(getString(R.string.atividade_cadastedit_titulo_ativmanual));
		}else{
			dataInicio.setTime(atividade.getDataHoraInicio());
			etAnotacoes.setText(atividade.getAnotacoes());
			getSupportActionBar().setTitle(getString(R.string.atividade_cadastedit_titulo_editar));
		}
		
		btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
		btnDataInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment datePicker = new DatePickerFragment();
				Bundle b = new Bundle();
				b.putInt("YearDatePickerFragment", dataInicio.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so January is sent as 0.
				b.putInt("MonthDatePickerFragment", dataInicio.get(Calendar.MONTH));
				b.putInt("DayOfMonthDatePickerFragment", dataInicio.get(Calendar.DAY_OF_MONTH));
				datePicker.setArguments(b);
				dialogAtiva = REQUEST_DATA;
				datePicker.show(getSupportFragmentManager(), "datePicker");
			}
		});
		
		btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
		btnHoraInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment timePicker = new TimePickerFragment();
				Bundle b = new Bundle();
				b.putInt("TimePickerFragmentHourOfDay", dataInicio.get(Calendar.HOUR_OF_DAY));
				b.putInt("TimePickerFragmentMinute", dataInicio.get(Calendar.MINUTE));
				timePicker.setArguments(b);
				timePicker.setCancelable(true);
				dialogAtiva = REQUEST_HORA;
				timePicker.show(getSupportFragmentManager(), "timePicker");
			}
		});
		
		// A freshly built Atividade is dereferenced here, so its constructor must supply a
		// non-null Duracao.
		btnDuracao.setText(atividade.getDuracao().toStringHMS());
		btnDuracao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dlDuracao = new DuracaoPickerFragment();
				Bundle b = new Bundle();
				b.putInt("DuracaoHoraSelecionadaDuracaoPickerFragment", atividade.getDuracao().getHora());
				b.putInt("DuracaoMinutoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getMinuto());
				b.putInt("DuracaoSegundoSelecionadaDuracaoPickerFragment", atividade.getDuracao().getSegundo());
				dlDuracao.setArguments(b);
				dlDuracao.setCancelable(true);
				dialogAtiva = REQUEST_DURACAO;
				dlDuracao.show(getSupportFragmentManager(), "duracaoPicker");
			}
		});
		
		materias = UtilsMateriaConteudoSpinner.getInstance().CarregarObjetoMaterias(getApplicationContext());
		// Fills the subject spinner from materias and preselects the activity's current subject.
		UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, atividade.getMateria(), this, false);
		spMateria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Materia materia = (Materia)parent.getItemAtPosition(pos);
				if (materia == null)
					materia = new Materia();
				
				// Per the inline comments, position 0 is the prompt row, 1 is the new-subject row
				// and subjects start at 2; every branch stores the item and reloads the contents
				// so the content spinner always matches the chosen subject.
				switch(pos){
				case 0:
					//Selecione
					atividade.setMateria(materia);
					CarregarConteudos();
					break;
				case 1:
					//Novo
					atividade.setMateria(materia);
					CarregarConteudos();
					Intent irParaCadastroEditar = new Intent(getApplicationContext(), MateriaCadastrarEditar.class);
					// Asks the subject screen to hand the saved subject back; onResume reads it
					// from UtilitarioAplicacao.
					irParaCadastroEditar.putExtra("RetornarValorAprovadoAplicacao", true);
					startActivity(irParaCadastroEditar);
					break;
				default:
					//Matéria
					atividade.setMateria(materia);
					CarregarConteudos();
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// Initial fill of the content spinner, which also reselects the stored content when
		// editing.
		CarregarConteudos();
		
		btnSalvar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				atividade.setCompartilharFacebook(ckCompartilharFacebook.isChecked());
				atividade.setAnotacoes(etAnotacoes.getText().toString());
				// The start is copied from dataInicio once more at save time, so the saved value
				// matches the buttons.
				atividade.setDataHoraInicio(new DataCalendario(dataInicio));
				
				String mensagem;
				// An id above zero marks a stored record; zero or less means insert.
				if (atividade.getId() > 0){
					mensagem = busAtividade.Atualizar(atividade);
				}else{
					mensagem = busAtividade.Novo(atividade);
				}
				// The business layer reports success with an empty message; any text is a
				// validation or error message and keeps the screen open.
				if (mensagem.length() > 0){
					UtilitarioAplicacao.getInstance().publicarMensagem(mensagem, AtividadeCadastrarEditar.this);
				}else{
					finish();
				}
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is shown only for records that already exist.
        if (atividade.getId() > 0){
        	getMenuInflater().inflate(R.menu.editar_cadastro, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menuExcluirItem:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setMessage(getResources().getString(R.string.mensagem_atividade_confirmacao_excluir))
        			   .setTitle(R.string.mensagem_atencao)
        			   .setPositiveButton(R.string.dialog_sim, new DialogInterface.OnClickListener() {
        		           @Override
        		           public void onClick(DialogInterface dialog, int id) {
        		        	   busAtividade.Excluir(atividade.getId());
        		        	   finish();
        		           }
        		       })
        			   .setNegativeButton(R.string.dialog_nao, new DialogInterface.OnClickListener() {
        		           @Override
        		           public void onClick(DialogInterface dialog, int id) {
        		               //Não faz nada...
        		           }
        		       });
        		
        		AlertDialog dialog = builder.create();
        		dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		//Atualiza dados da matéria que acabou de ser cadastrada/editada.
		Materia materia = (Materia)UtilitarioAplicacao.getInstance().getRetornoMateria();
		UtilitarioAplicacao.getInstance().setRetornoMateria(null);
		
		if (materia != null){
			if (materia.getId() > 0){
				//Procura em qual posição a matéria está e atualiza sua informação.
				Boolean encontrou = false;
				// Replaces the entry with the same id, e.g. an edited subject with id 7 overwrites
				// the old id-7 entry; an unknown id is appended.
				for(int i = 0; i < materias.size(); i++){
					if (materias.get(i).getId() == materia.getId()){
						materias.set(i, materia);
						encontrou = true;
						break;
					}
				}
				
				//Caso não encontrar, adiciona uma nova matéria na lista de materias.
				if (!encontrou)
					materias.add(materia);
				
				atividade.setMateria(materia);
				// Rebuilds the spinner from the updated list, selects the returned subject, then
				// resets the content to the first row.
				UtilsMateriaConteudoSpinner.getInstance().CarregarMaterias(materias, spMateria, atividade.getMateria(), this, false);
				CarregarConteudos();
				spConteudo.setSelection(0);
			}
		}
		
		//Executar essa linhas para forçar a execução do onItemSelected.
		if (spMateria.getSelectedItemPosition() == 1){
			spMateria.setSelection(0);
		}
		
		if (spConteudo.getSelectedItemPosition() == 1){
			spConteudo.setSelection(0);
		}
	}
	
	public void CarregarConteudos(){
		// The content list comes from the current subject, so this must run after every subject
		// change.
		final List<Conteudo> conteudos = atividade.getMateria().getConteudos();
		
		ArrayAdapter<Conteudo> adapConteudos = new ArrayAdapter<Conteudo>(this, android.R.layout.simple_spinner_item, conteudos);
		adapConteudos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConteudo.setAdapter(adapConteudos);
		// The listener is set again each time the adapter is replaced.
		spConteudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				switch(pos){
				case 0:
					//Selecione
					atividade.setConteudo(new Conteudo());
					break;
				case 1:
					//Novo
					atividade.setConteudo(new Conteudo());
					// Builds a copy of the subject holding only contents with an id above zero,
					// skipping null entries and unsaved rows, and sends it so the subject screen
					// can add a content to it.
					Materia materia = new Materia();

					if (atividade.getMateria() != null){
						materia.setId(atividade.getMateria().getId());
						materia.setNome(atividade.getMateria().getNome());
						materia.setCor(atividade.getMateria().getCor());
						materia.setConteudos(new ArrayList<Conteudo>());
						
						for(int k = 0; k < atividade.getMateria().getConteudos().size(); k++){
							Conteudo conteudoLista = atividade.getMateria().getConteudos().get(k);
							if (conteudoLista != null){
								if (conteudoLista.getId() > 0){
									Conteudo conteudo = new Conteudo(conteudoLista.getNome());
									conteudo.setId(conteudoLista.getId());
									conteudo.setCor(conteudoLista.getCor());
									materia.getConteudos().add(conteudo);
								}
							}
						}
					}
					
					Intent irParaCadastroEditar = new Intent(getApplicationContext(), MateriaCadastrarEditar.class);
					irParaCadastroEditar.putExtra("MateriaSelecionadaAprovadoAplicacao", materia);
					irParaCadastroEditar.putExtra("RetornarValorAprovadoAplicacao", true);
					startActivity(irParaCadastroEditar);
					break;
				default:
					//Conteúdo
					Conteudo conteudo = (Conteudo)parent.getItemAtPosition(pos);
					if (conteudo == null)
						conteudo = new Conteudo();
					atividade.setConteudo(conteudo);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		//Localiza o conteúdo que o usuário selecionou para adicionar a atividade.
		if (atividade.getConteudo() != null){
			if (atividade.getConteudo().getId() > 0){
				for(int i = 0; i < conteudos.size(); i++){
					Conteudo conteudo = conteudos.get(i);
					if (conteudo != null){
						if (conteudo.getId() == atividade.getConteudo().getId()){
							spConteudo.setSelection(i);
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		Date novaDataInicio;
		Duracao duracao;
		
		switch(requestCode) {
		case REQUEST_DATA:
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				// The picked Date's hour and minute are replaced with those of dataInicio, e.g.
				// current start 14:30 on the 3rd and picked day the 10th gives the 10th at 14:30.
				novaDataInicio  = (Date)data.getSerializableExtra("YearDataDatePickerFragment");
				novaDataInicio.setHours(dataInicio.get(Calendar.HOUR_OF_DAY));
				novaDataInicio.setMinutes(dataInicio.get(Calendar.MINUTE));
				dataInicio.setTime(novaDataInicio);
				//Date Picker View
				btnDataInicio.setText(DateFormat.format(getText(R.string.formato_data), dataInicio));
				//Altera a data de início
				atividade.setDataHoraInicio(new DataCalendario(novaDataInicio));
			}
			break;
				
		case REQUEST_HORA:
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				Date horaInicio = (Date)data.getSerializableExtra("TimetoDateTimePickerFragment");
				//Time Picker View
				novaDataInicio = dataInicio.getTime();
				novaDataInicio.setHours(horaInicio.getHours());
				novaDataInicio.setMinutes(horaInicio.getMinutes());
				dataInicio.setTime(novaDataInicio);
				btnHoraInicio.setText(UtilitarioAplicacao.converterHoraMinuto(dataInicio, this));
				//Altera a hora de início
				atividade.setDataHoraInicio(new DataCalendario(novaDataInicio));
			}
			break;
			
		case REQUEST_DURACAO:
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				// The chosen duration replaces the activity's and is shown in h:m:s form on the
				// button.
				duracao  = (Duracao)data.getSerializableExtra("DuracaoSelecionadaDuracaoPickerFragment");
				atividade.setDuracao(duracao);
				btnDuracao.setText(duracao.toStringHMS());
			}
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int result) {
		// The answer is forwarded under the request code saved when the picker opened, with this
		// activity's own intent as data, so the picked values must be extras on that intent; a
		// result of 0 is not positive and changes nothing.
		switch(result) {
		case DialogInterface.BUTTON_POSITIVE:
			onActivityResult(dialogAtiva, DialogInterface.BUTTON_POSITIVE, getIntent());
			break;
		case 0:
			onActivityResult(dialogAtiva, 0, getIntent());
			break;
		}
		// Cleared so a later click cannot reuse the code of a closed picker.
		dialogAtiva = -1;
	}
	
	@Override
    public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so analytics sees when this screen becomes visible
	    // and hidden.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
