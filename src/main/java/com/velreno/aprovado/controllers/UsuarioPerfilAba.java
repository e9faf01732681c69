package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.models.entities.EditTextEvent;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.UsuarioAtualizarPerfilTask;
import com.velreno.aprovado.service.ws.UsuarioAtualizarSenhaTask;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarSenhaServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarServidor;

import java.util.Calendar;

/****
 * CLASSE RESPONSÁVEL POR ADMINISTRAR A TELA DE DETALHES DE PERFIL DO USUÁRIO
 ****/
public class UsuarioPerfilAba extends Fragment {
	private TextView tvContaEmail;
	private EditText txtNome;
	private EditText txtSobrenome;
	private RadioButton rbAnunciosSim;
	private RadioButton rbAnunciosNao;
	private Button btnAlterarSenha;
	private Button btnSalvar;
	
	// Dialogs
	private DialogFragment dlPerfil;
	
	// Variáreis necessárias
	private Calendar dataAniversario;
	private Fragment fragment;
	private Usuario usuario;
	
	// Tracker
	private EasyTracker tracker;
	
	/**************************************************************************
	 * EVENTS
	 **************************************************************************/
	
	//region EVENTOS
	// Evento usado para controlar a criação da view e seus controles.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Carregando o Layout para a tela.
		View vwTela  = inflater.inflate(R.layout.usuario_perfil_aba, container, false);
		
		// Kept so the password dialog can be given this fragment as its target.
		fragment = this;
		
		tracker = EasyTracker.getInstance(getActivity());
		
		// Referenciando os objetos
		tvContaEmail = (TextView)vwTela.findViewById(R.id.tvContaEmail);
		txtNome = (EditText)vwTela.findViewById(R.id.txtNome);
		txtSobrenome = (EditText)vwTela.findViewById(R.id.txtSobrenome);
		btnAlterarSenha = (Button)vwTela.findViewById(R.id.btnAlterarSenha);
		rbAnunciosSim = (RadioButton)vwTela.findViewById(R.id.rbAnunciosSim);
		rbAnunciosNao = (RadioButton)vwTela.findViewById(R.id.rbAnunciosNao);
		btnSalvar = (Button)vwTela.findViewById(R.id.btnSalvar);
		
		// Adicionando os eventos de alteração ao EditText.
		txtNome.addTextChangedListener(new EditTextEvent(txtNome));
		txtSobrenome.addTextChangedListener(new EditTextEvent(txtSobrenome));
		
		// Definindo estado inicial das variáveis
		dataAniversario = null;
		
		// Carrega o usuário atual da aplicação.
		Usuario usuarioAplicacao = AprovadoAplicacao.getInstance().getUsuarioAtivo();
		// The screen is filled from a separate Usuario loaded from the active one. The save
		// handler reads and updates the active user again rather than this field.
		usuario = new Usuario();
		usuario.carregarUsuario(usuarioAplicacao);
		
		CarregarUsuario(usuario);
		
		// Eventos do botão alterar senha.
		btnAlterarSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Connectivity is checked before opening the dialog, and checked again before
				// sending the request.
				if (!isConectado())
				{
					// Mostra mensagem do erro.
					UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), getActivity());
				}
				else
				{
					abrirPopupAlterarSenha(null);
				}
			}
		});
		
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isConectado())
				{
					// Mostra mensagem do erro.
					UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), getActivity());
				}
				else
				{
					// Removendo os espaços do início e final de cada string em tela.
					txtNome.setText(txtNome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
					txtSobrenome.setText(txtSobrenome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));

					// Validação de todos os campos.
					Boolean encontrouErro = false;
					// Both empty fields get an error, but focus goes only to the first one, which
					// is the name before the surname.
					if(txtNome.getText().toString().length() == 0){
						encontrouErro = true;
						txtNome.setError(getString(R.string.mensagem_usuario_nome_obrigatorio));
						
						txtNome.requestFocus();
					}
					if(txtSobrenome.getText().toString().length() == 0){
						if(!encontrouErro){
							txtSobrenome.requestFocus();
						}
						encontrouErro = true;
						txtSobrenome.setError(getString(R.string.mensagem_usuario_sobrenome_obrigatorio));
					}

					if(!encontrouErro){
						// Solicitação para alterar o usuário no sistema.
						Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
						usuario.setNome(txtNome.getText().toString());
						usuario.setSobrenome(txtSobrenome.getText().toString());
						usuario.setReceberEmail(rbAnunciosSim.isChecked());
						AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, getActivity());
						
						// Cria uma nova instância para ser enviado ao servidor.
						UsuarioAtualizarServidor usuarioServidor = new UsuarioAtualizarServidor();
						usuarioServidor.Nome = txtNome.getText().toString();
						usuarioServidor.Sobrenome = txtSobrenome.getText().toString();
						usuarioServidor.ReceberEmail = rbAnunciosSim.isChecked();
						
						// Cria instância do Task para efetuar a chamada ao serviço.
						UsuarioAtualizarPerfilTask task = new UsuarioAtualizarPerfilTask(getActivity());
						
						// Execução da tarefa asyncrona.
						task.execute(usuarioServidor);
					}
				}
			}
		});
		
		// Variáveis da BARRA
		getActivity().setTitle(R.string.perfil_titulo);
		
		// This fragment adds no items to the options menu.
		setHasOptionsMenu(false);
		
		return vwTela;
	}
	
	// Tratamento do evento Alterar Senha, que mostrará o Dialog para alterar a senha.
	private void abrirPopupAlterarSenha(Usuario usuario)
	{
		// Dismisses a dialog that is already open, so reopening after an error never stacks two
		// password dialogs.
		if (dlPerfil != null)
		{
			dlPerfil.dismiss();
		}
		
		dlPerfil = new UsuarioPerfilAlterarSenhaDialog();
		
		// Montando Parâmetros iniciais dentro do dialog.
		Bundle b = new Bundle();
		// With a null usuario the bundle stays empty and the dialog opens blank. Otherwise its
		// three fields are prefilled.
		if (usuario != null)
		{
			b.putString("SenhaAtualPerfilAlterarSenhaDialog", usuario.getSenhaAtual());
			b.putString("SenhaNovaPerfilAlterarSenhaDialog", usuario.getSenhaNova());
			b.putString("SenhaNovaConfirmacaoPerfilAlterarSenhaDialog", usuario.getSenhaNovaConfirmacao());
		}
		
		dlPerfil.setArguments(b);
		dlPerfil.setCancelable(true);
		// Request code 10 must match the case in onActivityResult, and the target fragment is what
		// routes the dialog's result back to this screen.
		dlPerfil.setTargetFragment(fragment, 10);
		dlPerfil.show(getFragmentManager(), getString(R.string.perfil_alterar_senha_dialog));
	}
	
	private boolean isConectado()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when there is no active network, so null counts as
		// offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	//endregion
		
	/**************************************************************************
	 * AUXILIARES
	 **************************************************************************/
	
	//region CUSTOMIZADO
	// Carrega as informações do usuário na tela
	public void CarregarUsuario(Usuario usuario)
	{
		if(usuario != null){
			tvContaEmail.setText(usuario.getEmail());
			txtNome.setText(usuario.getNome());
			txtSobrenome.setText(usuario.getSobrenome());
			// Exactly one of the two radio buttons ends up checked, matching the stored
			// preference.
			if(usuario.getReceberEmail()){
				rbAnunciosSim.setChecked(true);
			}else{
				rbAnunciosNao.setChecked(true);
			}
		}
	}
	//endregion
	
	/**************************************************************************
	 * REQUEST CODE
	 **************************************************************************/

	//region REQUEST CODE
	//Request Code usado em todos os requests
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request code 10, the password dialog, is handled. Other codes and non-OK results do
	    // nothing.
	    switch(requestCode) { 
		    case (10) : { 
		    	if (resultCode == Activity.RESULT_OK) { 
		    		// Pega o objeto novoUsuario que está dentro do Intent
		    		final Usuario novoUsuario = (Usuario) data.getSerializableExtra("UsuarioSelecionadoPerfilAlterarSenhaDialog");
		    		
			    	// An empty message means every check passed. Any text means the request is not
			    	// sent and the error dialog is shown instead.
			    	String mensagem = "";
			    	// Verifica com internet não foi encontrada.
			    	if (!isConectado())
			    	{
			    		mensagem = getString(R.string.mensagem_conexao_nao_encontrada);
			    	}
			    	else
			    	{
			    		// The checks run in order and only the first failing rule is shown. For
			    		// example, a new password "abc12" is 5 characters, so it fails the minimum
			    		// of 6 before the confirmation is compared.
			    		if (novoUsuario.getSenhaAtual().length() == 0)
			    		{
			    			mensagem = getString(R.string.mensagem_usuario_senha_obrigatorio);
			    		}
			    		else if (novoUsuario.getSenhaNova().length() == 0)
			    		{
			    			mensagem = getString(R.string.mensagem_usuario_nova_senha_obrigatorio);
			    		}
			    		else if (novoUsuario.getSenhaNova().length() < 6)
			    		{
			    			mensagem = getString(R.string.mensagem_usuario_nova_senha_minimo);
			    		}
			    		else if (novoUsuario.getSenhaNovaConfirmacao().length() == 0)
			    		{
			    			mensagem = getString(R.string.mensagem_usuario_confirmar_senha_obrigatorio);
			    		}
			    		else if (!novoUsuario.getSenhaNova().equals(novoUsuario.getSenhaNovaConfirmacao()))
			    		{
			    			mensagem = getString(R.string.mensagem_usuario_confirmar_senha_diferente);
			    		}
			    	}
			    	
			    	if (mensagem.length() > 0)
			    	{
				    	// Mostrar erro.
				    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(mensagem)
							.setTitle(R.string.mensagem_atencao)
							.setPositiveButton(R.string.dialog_fechar, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									// Reabre o popup novamente para corrigir o erro.
									abrirPopupAlterarSenha(novoUsuario);
								}
							}
						);
						
						// show it
						AlertDialog dialog = builder.create();
						dialog.show();						
			    	}
			    	else
			    	{
			    		// Solicitação para alterar a senha no sistema.
		        		
		        		// Cria um novo usuário que será atualizado em background.
		        		UsuarioAtualizarSenhaServidor usuarioServidor = new UsuarioAtualizarSenhaServidor();
		        		usuarioServidor.SenhaAntiga = novoUsuario.getSenhaAtual();
		        		usuarioServidor.SenhaNova = novoUsuario.getSenhaNova();
		        		
		        		// Cria instância do Task para efetuar a chamada ao serviço.
		        		UsuarioAtualizarSenhaTask task = new UsuarioAtualizarSenhaTask(getActivity());
		        	
		        		// Execução da tarefa asyncrona.
		        		task.execute(usuarioServidor);
			    	}
			    } 
			    break; 
		    }		    
		}
	}
	//endregion
	
	/**************************************************************************
	 * ON RESUME
	 **************************************************************************/
	
	//region ON RESUME
	// Evento ocorrido sempre que a tela voltar ao foco
	@Override
	public void onResume(){
		super.onResume();
	}
	//endregion
	
	/**************************************************************************
	 * MENU OPTIONS
	 **************************************************************************/
	
	//region MENU
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Carrega o menu padrão.
		inflater.inflate(R.menu.lista_sem_filtro, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	//endregion
	
	/**************************************************************************
	 * GOOGLE ANALYTICS
	 **************************************************************************/
	
	//region GOOGLE ANALYTICS
	@Override
	public void onStart() {
		super.onStart();
		
		tracker.set(Fields.SCREEN_NAME, "Usu\u00e1rio [Editar Perfil]");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// On stop, the tracked screen name is set back to the home screen's name.
		tracker.set(Fields.SCREEN_NAME, getString(R.string.com_velreno_aprovado_AprovadoInicio));
		tracker.send(MapBuilder.createAppView().build());
	}
	//endregion
}
