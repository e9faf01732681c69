package com.velreno.aprovado.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;

public class Sobre extends ActivityComMenu {
    //region Objetos

    private TextView tvVersao;
    private TextView tvCopyright;
    private LinearLayout lySite;
    private LinearLayout lyEmail;
    private LinearLayout lyFacebook;
    private LinearLayout lyTwitter;
    private TextView lknPoliticasPrivacidade;
    private TextView lknTermosUso;
    private TextView lknLicencasCodigoAberto;
    private ImageView imgVelreNo;
    private View espacamentoItemAnuncio;

    //endregion Objetos

    //region Construtores

    /**
     * Essa atividade é responsável pelo mostrar todos os atrbitutos sobre o aplicativo
     */
    public Sobre() {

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

        // The layout must be set before the findViewById calls below, since those look up views in
        // the inflated content and would return null without it.
        setContentView(R.layout.sobre);

        // navigationView is inherited from ActivityComMenu; this marks the About entry as the
        // selected item in the side menu.
        navigationView.setCheckedItem(R.id.nav_sobre);

        tvVersao = findViewById(R.id.tvVersao);
        tvCopyright = findViewById(R.id.tvCopyright);
        lySite = findViewById(R.id.lySite);
        lyEmail = findViewById(R.id.lyEmail);
        lyFacebook = findViewById(R.id.lyFacebook);
        lyTwitter = findViewById(R.id.lyTwitter);
        lknPoliticasPrivacidade = findViewById(R.id.lknPoliticasPrivacidade);
        lknTermosUso = findViewById(R.id.lknTermosUso);
        lknLicencasCodigoAberto = findViewById(R.id.lknLicencasCodigoAberto);
        imgVelreNo = findViewById(R.id.imgVelreNo);
        espacamentoItemAnuncio = findViewById(R.id.espacamentoItemAnuncio);

        tvVersao.setText(AprovadoAplicacao.getInstance().VERSAO);
        // The year is appended directly to the resource text, so any space or separator between
        // them must already be part of the string resource.
        tvCopyright.setText(getString(R.string.sobre_copyright) + AprovadoConfiguracao.ANO_ATUAL);

        lySite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no installed app can handle the URL; the exception is
                // caught here, so the tap then simply does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site)));
                    startActivity(intent);
                } catch (Exception exc) {
                }
            }
        });

        lyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site_contato)));
                    startActivity(intent);
                } catch (Exception exc) {
                }
            }
        });

        // Outside Portuguese, the social rows are set to GONE and never get listeners, so they
        // neither take space nor respond to taps.
        if (AprovadoConfiguracao.getInstance().isPortugues(this)) {
            lyFacebook.setVisibility(View.VISIBLE);
            lyTwitter.setVisibility(View.VISIBLE);
            lyFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook)));
                        startActivity(intent);
                    } catch (Exception exc) {
                    }
                }
            });
            lyTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_twitter)));
                        startActivity(intent);
                    } catch (Exception exc) {
                    }
                }
            });
        } else {
            lyFacebook.setVisibility(View.GONE);
            lyTwitter.setVisibility(View.GONE);
        }

        lknPoliticasPrivacidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_politica_privacidade)));
                    startActivity(intent);
                } catch (Exception exc) {
                    // If no app can open the link, the address is shown in a long toast, so the
                    // user can still read it.
                    Toast.makeText(Sobre.this, getString(R.string.url_politica_privacidade), Toast.LENGTH_LONG).show();
                }
            }
        });

        lknTermosUso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_termos_uso)));
                    startActivity(intent);
                } catch (Exception exc) {
                    Toast.makeText(Sobre.this, getString(R.string.url_termos_uso), Toast.LENGTH_LONG).show();
                }
            }
        });

        lknLicencasCodigoAberto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An explicit intent opens the app's own licenses activity instead of an
                    // external browser.
                    Intent intent = new Intent(Sobre.this, SobreLicencasCodigoAberto.class);
                    startActivity(intent);
                } catch (Exception exc) {
                }
            }
        });

        // The spacer view is shown only for users without the PRO upgrade and is removed from the
        // layout for PRO users.
        if (AprovadoAplicacao.getInstance().isPossuiAtualizacaoPRO()) {
            espacamentoItemAnuncio.setVisibility(View.GONE);
        } else {
            espacamentoItemAnuncio.setVisibility(View.VISIBLE);
        }

        setTitle(R.string.sobre_titulo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // lnRodapeAnuncio may be null when the parent did not create a footer. Otherwise it is
        // hidden on every resume, whatever the PRO status. The cast assumes abaConteudo's layout
        // params are MarginLayoutParams and would throw ClassCastException otherwise.
        if (lnRodapeAnuncio != null) {
            //desloca o container para ocupar o espaço antes utilizado pelo anúncio
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)abaConteudo.getLayoutParams();
            lnRodapeAnuncio.setVisibility(View.GONE);
            // Setting the bottom margin to zero lets the content fill the space the footer
            // occupied. Calling setLayoutParams again is what makes the view apply the changed
            // margin.
            params.bottomMargin = 0;
            abaConteudo.setLayoutParams(params);
        }
    }

    //endregion Sobrecarga
}
