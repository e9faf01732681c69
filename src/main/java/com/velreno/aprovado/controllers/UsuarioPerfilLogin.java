/*
 * Login screen that checks an email and password, sends them with device identifiers to a login
 * task, and offers a forgot-password flow. A login click first requires connectivity and non-empty
 * fields. It then builds a UsuarioServidor, creating and storing a device key when none exists,
 * and starts UsuarioLoginTask. Results arrive through main-thread EventBus subscribers:
 * usarioLogado closes the screen once an active user with a positive id exists, and onResume calls
 * it with null so the screen closes at once if the user is already logged in. The forgot-password
 * dialog sets dialogAtiva to 11, and onClick replays a button press through onActivityResult with
 * that code, which validates the email and either reopens the dialog after an error message or
 * starts UsuarioEsqueciSenhaTask.
 */
package com.velreno.aprovado.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityBase;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;
import com.velreno.aprovado.models.entities.EditTextEvent;
import com.velreno.aprovado.models.entities.Usuario;
import com.velreno.aprovado.service.ws.UsuarioEsqueciSenhaTask;
import com.velreno.aprovado.service.ws.UsuarioLoginTask;
import com.velreno.aprovado.service.ws.entities.UsuarioServidor;
import com.velreno.aprovado.service.ws.eventos.UsuarioDeslogadoEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioEsqueciSenhaEvent;
import com.velreno.aprovado.service.ws.eventos.UsuarioLoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsuarioPerfilLogin extends ActivityBase implements DialogInterface.OnClickListener {

    /**
     * Forgot-password dialog currently shown, or null; abrirPopupEsqueciSenha dismisses any
     * existing one before creating a new one, so only one is open.
     */
    private DialogFragment dlPerfil;
    private EditText txtEmail;
    private EditText txtSenha;
    private Button btnLogin;
    private TextView btnEsqueciSenha;
    /**
     * Request code that onClick passes to onActivityResult: 11 while the forgot-password dialog is
     * open, reset to -1 after any button click, and 0 before any dialog is opened.
     */
    private int dialogAtiva;

    //region Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usuario_perfil_login);

        // Setup our custom action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setElevation(0);

        getSupportActionBar().setTitle(getString(R.string.aplicativo_titulo));

        //obtendo a referencia de todos os elementos para utilizacao posterior
        aplicarMargemEdge(findViewById(R.id.raizPagina));
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtSenha = (EditText) findViewById(R.id.txtSenha);

        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnEsqueciSenha = (TextView) findViewById(R.id.btnEsqueciSenha);

        //adicionando tratamento ao evento para remover o erro quando o usuario modificar o texto
        txtEmail.addTextChangedListener(new EditTextEvent(txtEmail));
        txtSenha.addTextChangedListener(new EditTextEvent(txtSenha));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The connectivity check runs before any trimming or validation, so when offline
                // the fields are left untouched and only the message is shown.
                if (!UtilitarioAplicacao.isConectado(UsuarioPerfilLogin.this)) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfilLogin.this);
                    return;
                }

                // The trimmed text, with line separators removed, is written back before the
                // checks, so a field holding only spaces or a line break counts as empty, and the
                // values read below are the cleaned ones.
                txtEmail.setText(txtEmail.getText().toString().trim().replace(System.getProperty("line.separator"), ""));
                txtSenha.setText(txtSenha.getText().toString().trim().replace(System.getProperty("line.separator"), ""));

                Boolean temErro = false;

                if (txtEmail.getText().toString().length() == 0) {
                    temErro = true;
                    txtEmail.setError(getString(R.string.mensagem_usuario_email_obrigatorio));
                    txtEmail.requestFocus();
                }

                // Focus goes only to the first empty field: with both fields empty, both show
                // errors but focus stays on the email, because temErro is already true here.
                if (txtSenha.getText().toString().length() == 0) {
                    if (!temErro)
                        txtSenha.requestFocus();
                    temErro = true;
                    txtSenha.setError(getString(R.string.mensagem_usuario_senha_obrigatorio));
                }

                // Both checks run before this return, so every empty field gets its error in a
                // single click.
                if (temErro)
                    return;

                ConfiguracoesGerais configuracoesGerais = AprovadoAplicacao.getInstance().getConfiguracoesGerais();


                UsuarioServidor usuario = new UsuarioServidor();
                usuario.Email = txtEmail.getText().toString().trim();
                // The password is read after the trim above, so surrounding spaces are not part of
                // it.
                usuario.Senha = txtSenha.getText().toString();

                //obtendo chave do dispositivo e do aparelho para enviar para o login
                usuario.ChaveMobile = configuracoesGerais.getChaveDispositivo();
                usuario.ChaveAndroid = AprovadoAplicacao.getInstance().getGCMRegistrationId(UsuarioPerfilLogin.this);

                //caso ainda não tenhamos nenhuma chave para o dispositivo, geramo-la aqui para que possa
                //ser salva no registro do aparelho
                if (usuario.ChaveMobile == null || usuario.ChaveMobile.length() == 0) {
                    usuario.ChaveMobile = UtilitarioAplicacao.gerarChave();
                    AprovadoAplicacao.getInstance().setChaveDispositivo(usuario.ChaveMobile, UsuarioPerfilLogin.this);
                }

                // The handler ends after starting the task; the screen only closes later, when
                // usarioLogado finds an active user.
                UsuarioLoginTask atualizarUsuarioTask = new UsuarioLoginTask(UsuarioPerfilLogin.this);
                atualizarUsuarioTask.execute(usuario);

            }
        });

        btnEsqueciSenha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!UtilitarioAplicacao.isConectado(UsuarioPerfilLogin.this)) {
                    UtilitarioAplicacao.getInstance().publicarMensagem(getString(R.string.mensagem_conexao_nao_encontrada), UsuarioPerfilLogin.this);
                    return;
                }

                abrirPopupEsqueciSenha(null);
            }
        });
    }


    /**
     * Passes the email under the key EmailUsuarioPerfilEsqueciSenhaDialog only when it is
     * non-empty; the button click passes null, so no argument is set in that case.
     */
    private void abrirPopupEsqueciSenha(String email){

        if (dlPerfil != null) {
            dlPerfil.dismiss();
            dlPerfil = null;
        }

        dlPerfil = new UsuarioPerfilEsqueciSenhaDialog();

        Bundle arguments = new Bundle();
        if (email != null && email.length() > 0)
            arguments.putString("EmailUsuarioPerfilEsqueciSenhaDialog",email);

        dlPerfil.setArguments(arguments);
        dlPerfil.setCancelable(true);
        // This value must match the request code checked in onActivityResult, or the result of the
        // dialog's button is ignored there.
        dialogAtiva = 11;
        dlPerfil.show(getSupportFragmentManager(), getString(R.string.perfil_botao_alterar_senha));
    }


    /**
     * Passing null skips the error branch of usarioLogado, so returning to this screen while
     * logged out shows nothing, and while logged in it closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //verificando se o usuário já está logado
        usarioLogado(null);
    }

    /**
     * Closes the screen only when an active user with a positive id exists; otherwise, for a real
     * login event, it shows the error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usarioLogado(UsuarioLoginEvent e){

        Usuario usuario = AprovadoAplicacao.getInstance().getUsuarioAtivo();
        if (usuario != null && usuario.getId() > 0) {
            finish();
        } else if (e != null) {
            UtilitarioAplicacao.getInstance().publicarMensagensErro(UsuarioPerfilLogin.this, getString(R.string.mensagem_erro_notificar_equipe));
        }
    }

    /**
     * The event's contents are not read, so each UsuarioEsqueciSenhaEvent delivered here shows the
     * same error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usarioEsqueciSenha(UsuarioEsqueciSenhaEvent e){

        UtilitarioAplicacao.getInstance().publicarMensagensErro(UsuarioPerfilLogin.this, getString(R.string.mensagem_erro_notificar_equipe));
    }


    /**
     * Only request code 11 with RESULT_OK is handled. The checks run in the order connectivity,
     * empty email, email format, and the first one that fails sets msg; for example, offline with
     * an empty email shows only the connection message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 11 && resultCode == RESULT_OK) {

            // The extra must be present in the given intent, since toString is called on it
            // directly; onClick passes the activity's own intent here.
            final String email = intent.getSerializableExtra("EmailUsuarioPerfilEsqueciSenhaDialog").toString();

            String msg = "";
            if (!UtilitarioAplicacao.isConectado(UsuarioPerfilLogin.this))
                msg = getString(R.string.mensagem_conexao_nao_encontrada);
            else if (email == null || email.length() == 0)
                msg = getString(R.string.mensagem_usuario_email_obrigatorio);
            else if (!UtilitarioAplicacao.getInstance().validarEmail(email))
                msg = getResources().getString(R.string.mensagem_usuario_email_invalido);


            // On any error, closing the message reopens the forgot-password dialog and passes it
            // the same email.
            if (msg.length() > 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(UsuarioPerfilLogin.this, R.style.DialogMaterialTheme);
                builder.setMessage(msg)
                        .setPositiveButton(R.string.botao_fechar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                abrirPopupEsqueciSenha(email);
                            }
                        });
                builder.create().show();
                return;
            }

            // Reached only when all three checks have passed.
            UsuarioEsqueciSenhaTask usuarioEsqueciSenhaTask = new UsuarioEsqueciSenhaTask(UsuarioPerfilLogin.this);
            usuarioEsqueciSenhaTask.execute(email);
        }
    }


    //endregion

    //region Eventos
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen; every item, including unknown ones, returns true,
        // so super is never consulted.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Maps the positive button to RESULT_OK and a which of 0 to RESULT_CANCELED, replaying them
     * through onActivityResult with dialogAtiva as the request code; other buttons do nothing.
     * Resetting dialogAtiva to -1 afterwards means a repeated click arrives as -1 and is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                onActivityResult(dialogAtiva, RESULT_OK, getIntent());
                break;
            case 0:
                onActivityResult(dialogAtiva, RESULT_CANCELED, getIntent());
                break;
        }
        dialogAtiva = -1;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes this screen first, then has the application load the logged-out screen using this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void usuarioDeslogou(UsuarioDeslogadoEvent e) {

        finish();

        //Modificando a tela caso não possamos mais encontrar o usuário nos objetos dos parâmetros
        AprovadoAplicacao.getInstance().carregarTelaUsuarioDeslogado(this);
    }
    //endregion

}
