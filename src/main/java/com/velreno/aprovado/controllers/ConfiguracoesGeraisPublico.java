/*
 * Shows the general settings screen, where a spinner picks the app theme. onCreate fills the
 * spinner from a string-array resource, preselects the stored theme and listens for changes. A
 * change applies the light or dark mode, stores the choice through salvarConfiguracoes and
 * restarts at AprovadoInicio. Edits go to a ConfiguracoesGerais held by this screen, loaded from
 * the application's values, and reach the application only when salvarConfiguracoes hands it over.
 * onResume hides the inherited ad footer.
 */
package com.velreno.aprovado.controllers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.velreno.aprovado.AprovadoInicio;
import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.UtilitarioAplicacao;
import com.velreno.aprovado.controllers.extras.ActivityComMenu;
import com.velreno.aprovado.models.entities.ConfiguracoesGerais;

public class ConfiguracoesGeraisPublico extends ActivityComMenu {

    private Spinner spTema;
    /**
     * Settings edited by this screen; built in onCreate and passed to the application on each
     * save.
     */
    private ConfiguracoesGerais configuracao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuracoes_gerais_publico);
        navigationView.setCheckedItem(R.id.nav_config_geral);

        Button.OnClickListener btSalvar_Click = new Button.OnClickListener() {
            public void onClick(View v) {
                salvarConfiguracoes();
            }
        };

        spTema =  findViewById(R.id.spTema);

        ConfiguracoesGerais configuracoes = AprovadoAplicacao.getInstance().getConfiguracoesGerais();
        configuracao = new ConfiguracoesGerais();
        configuracao.carregarValores(configuracoes);

        // Cria um ArrayAdapter utilizando um array de string e um layout padrão do spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.configuracoes_gerais_temas, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spTema.setAdapter(adapter);

        // A negative stored theme, such as an unset one, falls back to the first entry, matching
        // the Math.max check in the listener.
        if(configuracoes.getTema() >= 0)
            spTema.setSelection(configuracoes.getTema());
        else
            spTema.setSelection(0);

        spTema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Runs on every selection, including the one the spinner reports for its initial
                // position, so the mode shown always follows the selected entry.
                UtilitarioAplicacao.getInstance().carregarModoClaroEscuro(ConfiguracoesGeraisPublico.this, i);

                // Only a change from the stored theme (a negative one counts as the first item shown)
                // saves and restarts, so selecting the already shown theme never triggers a reload loop.
                if(Math.max(configuracao.getTema(), 0) != i) {
                    configuracao.setTema(i);
                    salvarConfiguracoes();

                    UtilitarioAplicacao.recarregarPagina(ConfiguracoesGeraisPublico.this, AprovadoInicio.class);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        setTitle(R.string.configuracoes_gerais_titulo);
    }

    public void salvarConfiguracoes(){
        // Reads the theme from the spinner, so the saved value is whatever entry is selected at
        // the moment of the call.
        configuracao.setTema(spTema.getSelectedItemPosition());
        AprovadoAplicacao.getInstance().setConfiguracoesGerais(configuracao, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the footer exists, it is hidden and the content's bottom margin is set to 0, so no
        // empty gap is left where it stood.
        if(lnRodapeAnuncio != null){

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) abaConteudo.getLayoutParams();

            lnRodapeAnuncio.setVisibility(View.GONE);
            params.bottomMargin = 0;

            abaConteudo.setLayoutParams(params);
        }
    }
}
