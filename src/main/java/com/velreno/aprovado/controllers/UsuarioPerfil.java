package com.velreno.aprovado.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.EditTextEvent;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.UsuarioAlterarEmailTask;
import com.velreno.aprovado.service.ws.UsuarioAtualizarPerfilTask;
import com.velreno.aprovado.service.ws.UsuarioAtualizarSenhaTask;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarSenhaServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioAtualizarPerfilEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioAtualizarSenhaEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Essa atividade é usada para informar os dados do usuário
 */
public class UsuarioPerfil extends ActivityComMenu implements DialogInterface.OnClickListener {
    //region Objetos

    private TextView tvContaEmail;
    private EditText txtNome;
    private EditText txtSobrenome;
    private TextView lknAlterarSenha;
    private TextView lknAlterarEmail;
    private Switch swAnuncios;
    private Button btnSalvar;
    private TextView lknExcluirConta;
    private View espacamentoItemAnuncio;

    //dialog
    private DialogFragment dlPerfil;
    private ExcluirContaDialog dlExcluirConta;

    /**
     * Request code of the dialog now open: 10 is the change-password dialog, and -1 means none.
     */
    private int dialogAtiva;
    private Calendar dataAniversario;

    //endregion Objetos

    //region Construtores

    /**
     * Essa atividade é usada para informar os dados do usuário
     */
    public UsuarioPerfil() {

    }

    //endregion Construtores

    //region Sobrecarga

    /**
     * Esse evento é chamado quando a tela inicializa
     *
     * @param savedInstanceState Estado da aplicação
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usuario_perfil);

        navigationView.setCheckedItem(R.id.nav_config_perfil);

        //define os objetos usados na tela
        tvContaEmail = findViewById(R.id.tvContaEmail);
        txtNome = findViewById(R.id.txtNome);
        txtSobrenome = findViewById(R.id.txtSobrenome);
        lknAlterarSenha = findViewById(R.id.lknAlterarSenha);
        lknAlterarEmail = findViewById(R.id.lknAlterarEmail);
        swAnuncios = findViewById(R.id.swAnuncios);
        btnSalvar = findViewById(R.id.btnSalvar);
        lknExcluirConta = findViewById(R.id.lknExcluirConta);
        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

        //responsável por remover a mensagem de erro do objeto
        txtNome.addTextChangedListener(new EditTextEvent(txtNome));
        txtSobrenome.addTextChangedListener(new EditTextEvent(txtSobrenome));

        dataAniversario = null;

        //carrega os dados do usuário atual do módulo de aplicação
        CarregarUsuario();

        lknAlterarSenha.setOnClickListener(new View.OnClickListener() {
            /**
             * Evento responsável por abrir o popup para alterar a senha do usuário
             *
             * @param v View
             */
            @Override
            public void onClick(View v) {
                // Connectivity is checked here before the popup opens, and again in
                // onActivityResult when its data is confirmed.
                if (!UtilitarioAplicacao.isConectado(UsuarioPerfil.this)) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfil.this);
                    return;
                }

                abrirPopupAlterarSenha(null);
            }
        });

        lknAlterarEmail.setOnClickListener(new View.OnClickListener() {
            /**
             * Evento responsável por pedir a confirmação para alterar o e-mail do usuário
             *
             * @param v View
             */
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UsuarioPerfil.this, R.style.DialogMaterialTheme);
                alertDialog.setMessage(getString(R.string.mensagem_perfil_alterar_email_confirmacao))
                        .setTitle(R.string.campo_atencao)
                        .setPositiveButton(R.string.botao_sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!UtilitarioAplicacao.isConectado(UsuarioPerfil.this)) {
                                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfil.this);
                                    return;
                                }

                                // Changing the e-mail is refused while an Atividade is running.
                                // The task is started only with a connection and no running
                                // Atividade.
                                Atividade atividade = AprovadoAplicacao.getInstance().getAtividadeAtiva(UsuarioPerfil.this);

                                if (atividade != null && atividade.getIsAtiva()) {
                                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_perfil_alterar_email_atividade_rodando), UsuarioPerfil.this);
                                    return;
                                }

                                new UsuarioAlterarEmailTask(UsuarioPerfil.this, true).execute("Android");
                            }
                        }).

                        setNegativeButton(R.string.botao_nao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nada acontece
                            }
                        });

                AlertDialog aviso = alertDialog.create();
                aviso.show();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            /**
             * Valida os dados informados e envia o perfil atualizado para o serviço web
             *
             * @param view View
             */
            @Override
            public void onClick(View view) {
                if (!UtilitarioAplicacao.isConectado(UsuarioPerfil.this)) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfil.this);
                    return;
                }

                //remove espaços em branco e enter do nome e sobrenome
                txtNome.setText(txtNome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                txtSobrenome.setText(txtSobrenome.getText().toString().trim().replace(System.getProperty("line.separator"), ""));

                //valida a entrada dos dados
                Boolean invalido = false;
                // Both empty fields get their error message, but focus goes only to the first one,
                // the name.
                if (txtNome.getText().toString().length() == 0) {
                    invalido = true;
                    txtNome.setError(getString(R.string.mensagem_usuario_nome_obrigatorio));
                    txtNome.requestFocus();
                }
                if (txtSobrenome.getText().toString().length() == 0) {
                    if (!invalido) {
                        txtSobrenome.requestFocus();
                    }

                    invalido = true;
                    txtSobrenome.setError(getString(R.string.mensagem_usuario_sobrenome_obrigatorio));
                }

                if (invalido) {
                    return;
                }

                //pega a classe que representa o usuário e atualiza as informações informadas pelo usuário
                Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
                usuario.setNome(txtNome.getText().toString());
                usuario.setSobrenome(txtSobrenome.getText().toString());
                usuario.setReceberEmail(swAnuncios.isChecked());

                //atualiza o usuário ativo no módulo de aplicação
                AprovadoAplicacao.getInstance().setUsuarioAtivo(usuario, UsuarioPerfil.this);

                //instancia a classe que será enviada para o serviço web
                UsuarioAtualizarServidor usuarioAtualizar = new UsuarioAtualizarServidor();
                // Values are read again from the fields, which were already trimmed above.
                usuarioAtualizar.Nome = txtNome.getText().toString();
                usuarioAtualizar.Sobrenome = txtSobrenome.getText().toString();
                usuarioAtualizar.ReceberEmail = swAnuncios.isChecked();

                new UsuarioAtualizarPerfilTask(UsuarioPerfil.this).execute(usuarioAtualizar);
            }
        });

        lknExcluirConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog instance is created on each click. Being cancelable, it closes with
                // back or an outside touch.
                dlExcluirConta = new ExcluirContaDialog();
                dlExcluirConta.setCancelable(true);
                dlExcluirConta.show(getSupportFragmentManager(), getString(R.string.perfil_dialog_excluir_conta));
            }
        });

        if (!AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            espacamentoItemAnuncio.setVisibility(View.VISIBLE);
        } else {
            espacamentoItemAnuncio.setVisibility(View.GONE);
        }

        this.setTitle(R.string.perfil_titulo);
    }

    /**
     * Evento executado quando o activity iniciar a execução
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Evento executado antes do activity ficar inativo
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    //endregion Sobrecarga

    //region Métodos

    /**
     * Abre o dialog para o usuário informar sua senha atual
     *
     * @param usuario Dados do usuário a ser informado
     */
    private void abrirPopupAlterarSenha(Usuario usuario) {
        // Dismisses any previous dialog so that only one change-password dialog is open.
        if (dlPerfil != null) {
            dlPerfil.dismiss();
        }

        dlPerfil = new UsuarioPerfilAlterarSenhaDialog();

        Bundle bundle = new Bundle();

        // With null, the dialog opens empty. A non-null user refills what was typed, which is used
        // when reopening after a validation error.
        if (usuario != null) {
            bundle.putString("SenhaAtualPerfilAlterarSenhaDialog", usuario.getSenhaAtual());
            bundle.putString("SenhaNovaPerfilAlterarSenhaDialog", usuario.getSenhaNova());
            bundle.putString("SenhaNovaConfirmacaoPerfilAlterarSenhaDialog", usuario.getSenhaNovaConfirmacao());
        }

        dlPerfil.setArguments(bundle);
        dlPerfil.setCancelable(true);

        //identificador do dialog de alteração de senha
        dialogAtiva = 10;

        // dialogAtiva is already 10 when the dialog shows, so its buttons reach onClick with the
        // code onActivityResult expects.
        dlPerfil.show(getSupportFragmentManager(), getString(R.string.perfil_botao_alterar_senha));
    }

    /**
     * Carrega os dados do usuário atual do módulo de aplicação no layout da aplicação para o usuário alterar
     */
    public void CarregarUsuario() {
        //carrega os dados do usuário atual do módulo de aplicação
        Usuario usuarioAtivo = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        // The views are filled from this new object, not from the active user directly.
        Usuario usuario = new Usuario();
        usuario.carregarUsuario(usuarioAtivo);

        tvContaEmail.setText(usuario.getEmail());

        txtNome.setText(usuario.getNome());
        txtSobrenome.setText(usuario.getSobrenome());
        swAnuncios.setChecked(usuario.getReceberEmail());
    }

    //endregion Métodos

    //region Eventos

    /**
     * Evento executado quando o usuário atualiza o perfil
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioAtualizado(UsuarioAtualizarPerfilEvent eventoArgs) {
        // Delivered on the main thread, so it can show UI. It always passes the same error text,
        // whatever the event holds.
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    /**
     * Evento executado quando o usuário atualiza a senha
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void senhaAtualizada(UsuarioAtualizarSenhaEvent eventoArgs) {
        UtilitarioAplicacao.getInstance().publicarMensagensErro(this, getString(R.string.mensagem_erro_notificar_equipe));
    }

    /**
     * Evento chamado quando o usuário clicar em algum botão do diálogo
     *
     * @param dialogInterface Diálogo que chamou o evento
     * @param i               Botão clicado pelo usuário
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // BUTTON_POSITIVE is -1, equal to Activity.RESULT_OK, and Activity.RESULT_CANCELED is 0.
        // Any other value calls nothing but still resets dialogAtiva.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE: //confirmar
                onActivityResult(dialogAtiva, Activity.RESULT_OK, getIntent());
                break;
            case Activity.RESULT_CANCELED: //cancelar
                onActivityResult(dialogAtiva, Activity.RESULT_CANCELED, getIntent());
                break;
        }

        //limpa a variável para identificar o evento do próximo dialog
        dialogAtiva = -1;
    }

    /**
     * Evento chamado quando o activity finaliza sem ter a necessidade de comunicação com o chamador
     *
     * @param requestCode Identificador do dialog
     * @param resultCode  Tipo de botão clicado pelo usuário
     * @param data        Dados passado para o método onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10, the change-password dialog, is handled. data must carry the
        // Usuario under "UsuarioSelecionadoPerfilAlterarSenhaDialog".
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                Usuario usuario = (Usuario) data.getSerializableExtra("UsuarioSelecionadoPerfilAlterarSenhaDialog");

                String mensagem = "";

                //valida os dados e gera a mensagem caso esteja incorreto algum dado
                if (!UtilitarioAplicacao.isConectado(this)) {
                    mensagem = getString(R.string.mensagem_conexao_nao_encontrada);
                } else if (usuario.getSenhaAtual().length() == 0) {
                    mensagem = getString(R.string.mensagem_usuario_senha_obrigatorio);
                } else if (usuario.getSenhaNova().length() == 0) {
                    mensagem = getString(R.string.mensagem_usuario_nova_senha_obrigatorio);
                } else if (usuario.getSenhaNova().length() < 6) {
                    mensagem = getString(R.string.mensagem_usuario_nova_senha_minimo);
                } else if (usuario.getSenhaNovaConfirmacao().length() == 0) {
                    mensagem = getString(R.string.mensagem_usuario_confirmar_senha_obrigatorio);
                } else if (!usuario.getSenhaNova().equals(usuario.getSenhaNovaConfirmacao())) {
                    mensagem = getString(R.string.mensagem_usuario_confirmar_senha_diferente);
                }

                //quando ocorrer algum erro ele será informado e liberará o dialog novamente
                if (mensagem.length() > 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogMaterialTheme);
                    alertDialog.setMessage(mensagem)
                            .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing the error reopens the popup with the values already
                                    // typed.
                                    abrirPopupAlterarSenha(usuario);
                                }
                            });

                    AlertDialog aviso = alertDialog.create();
                    aviso.show();
                    return;
                }

                // Only the current and new passwords are sent. The confirmation is checked only
                // here.
                UsuarioAtualizarSenhaServidor confirmarSenha = new UsuarioAtualizarSenhaServidor();
                confirmarSenha.SenhaAntiga = usuario.getSenhaAtual();
                confirmarSenha.SenhaNova = usuario.getSenhaNova();

                new UsuarioAtualizarSenhaTask(this).execute(confirmarSenha);
            }
        }
    }

    //endregion Eventos
}
